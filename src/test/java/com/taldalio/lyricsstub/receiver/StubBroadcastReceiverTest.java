/*
 * Checks which services and activities the boot and package-replaced broadcasts start, depending
 * on four boolean preferences. Each test clears preferences first, so an unset key falls back to
 * the receiver's default. The results show start-on-boot and start-after-update acting as on and
 * the remote service as off when unset. receive calls onReceive directly and returns the class
 * names of services started since the last read.
 */
package com.taldalio.lyricsstub.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import com.taldalio.lyricsstub.MainActivity;
import com.taldalio.lyricsstub.R;
import com.taldalio.lyricsstub.service.MikuNotificationListenerService;
import com.taldalio.lyricsstub.service.RemoteLyricService;

import app.util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class StubBroadcastReceiverTest {
    private static final String BOOT = Intent.ACTION_BOOT_COMPLETED, UPDATE = Intent.ACTION_MY_PACKAGE_REPLACED;
    private static final List<String> MIKU = List.of(MikuNotificationListenerService.class.getName());
    private static final List<String> BOTH = List.of(MIKU.get(0), RemoteLyricService.class.getName());
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearPreferences() {
        AppContext.getPreferences().edit().clear().commit();
    }

    private void set(int key, boolean value) {
        AppContext.getPreferences().edit().putBoolean(app.getString(key), value).commit();
    }

    /**
     * Reads then clears the record of started services, so each call sees only the starts made
     * since the previous one.
     */
    private List<String> started() {
        List<String> names = shadowOf(app).getAllStartedServices().stream()
                .map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
        shadowOf(app).clearStartedServices();
        return names;
    }

    private List<String> receive(String action) {
        new StubBroadcastReceiver().onReceive(app, new Intent(action));
        return started();
    }

    @Test
    public void bootBroadcastStartsListenerServiceInForegroundAndRemoteServiceWhenSet() {
        set(R.string.remote_service_key, true);
        // Sent as a real broadcast rather than by a direct onReceive call, then the main looper is
        // idled so it is delivered.
        app.sendBroadcast(new Intent(BOOT));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = shadowOf(app).getAllStartedServices();
        assertEquals(BOTH, started());
        // intents.get(0), the listener service's start intent, is used to create the service and
        // check that it went to the foreground with notification 3939.
        MikuNotificationListenerService service = Robolectric.buildService(MikuNotificationListenerService.class, intents.get(0)).create().get();
        assertEquals(3939, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void bootRules() {
        // With cleared preferences, boot starts only the listener service, and switching off
        // start-after-update does not change that.
        assertEquals(MIKU, receive(BOOT));
        set(R.string.start_after_update_key, false);
        assertEquals(MIKU, receive(BOOT));
        set(R.string.remote_service_key, true);
        set(R.string.start_on_boot_key, false);
        // With start-on-boot off nothing starts, even with the remote service switched on.
        assertEquals(List.of(), receive(BOOT));
        set(R.string.start_on_boot_key, true);
        // Only BOOT_COMPLETED itself counts: the locked-boot action starts nothing even with
        // start-on-boot on.
        assertEquals(List.of(), receive("android.intent.action.LOCKED_BOOT_COMPLETED"));
        // Same hash code as BOOT_COMPLETED, which the receiver switches on.
        assertEquals(List.of(), receive("android.intent.action.BOP5_COMPLETED"));
    }

    @Test
    public void updateOpensMainActivityOnceWhenAskedElseRestartsServices() {
        set(R.string.open_after_update_key, true);
        // With open-after-update set, an update starts no service, sets the flag back to false so
        // the activity opens once, and starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
        assertEquals(List.of(), receive(UPDATE));
        assertFalse(AppContext.getPreferences().getBoolean(app.getString(R.string.open_after_update_key), true));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        set(R.string.start_on_boot_key, false);
        // After an update the services restart whatever start-on-boot says; the remote service
        // joins when set, and nothing starts once start-after-update is off.
        assertEquals(MIKU, receive(UPDATE));
        assertNull(shadowOf(app).getNextStartedActivity());
        set(R.string.remote_service_key, true);
        assertEquals(BOTH, receive(UPDATE));
        set(R.string.start_after_update_key, false);
        assertEquals(List.of(), receive(UPDATE));
    }
}
