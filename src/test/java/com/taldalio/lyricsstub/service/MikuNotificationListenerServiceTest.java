/*
 * Checks that the notification listener service answers onStartCommand with START_STICKY only
 * while the boolean preference named by R.string.sticky_key is true, and otherwise passes on the
 * base Service answer. One instance is kept while the flag goes false, true, false, so the service
 * must read the preference on every call.
 */
package com.taldalio.lyricsstub.service;

import static org.junit.Assert.assertEquals;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.taldalio.lyricsstub.R;

import app.util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MikuNotificationListenerServiceTest {
    @Test
    public void onStartCommandIsStickyOnlyWhenTheStickyFlagIsSet() {
        // Only create() runs here, so onStartCommand is called by hand with a null intent, flags 0
        // and rising start ids, and the service has to accept a null intent.
        MikuNotificationListenerService service = Robolectric.buildService(MikuNotificationListenerService.class).create().get();
        // The base class returns START_STICKY too unless it runs in start compatibility mode;
        // that mode makes its answer (START_STICKY_COMPATIBILITY) tell the two branches apart.
        ReflectionHelpers.setField(Service.class, service, "mStartCompatibility", true);
        String key = service.getString(R.string.sticky_key);

        // No value has been written yet, so a missing key must count as false.
        assertEquals(Service.START_STICKY_COMPATIBILITY, service.onStartCommand(null, 0, 1));
        AppContext.getPreferences().edit().putBoolean(key, true).commit();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        // Setting the flag back to false shows it is not latched once it has been true.
        AppContext.getPreferences().edit().putBoolean(key, false).commit();
        assertEquals(Service.START_STICKY_COMPATIBILITY, service.onStartCommand(null, 0, 3));
    }
}
