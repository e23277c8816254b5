/*
 * Starts RemoteLyricService through ServiceManager and checks that it goes to the foreground,
 * registers a listener in ListenerRegistry, and sends each lyric line as a LYRIC broadcast to one
 * package until it is destroyed. sendLine feeds in a line and returns the LYRIC broadcasts
 * recorded so far.
 */
package com.taldalio.lyricsstub.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.stream.Collectors;

import app.lyric.service.ListenerRegistry;
import app.service.ServiceCallbacks;
import app.service.ServiceManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteLyricServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> sendLine(String line) {
        // Lines reach the service only through the registry's listeners, which are keyed by the
        // service's hashCode, so calling them stands in for a real lyric source.
        ListenerRegistry.instance.listeners.values().forEach(listener -> listener.onMessage(line));
        // Draining the main looper runs any work the listener posted before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps every broadcast sent in the test, so the list grows: after "Second
        // line" it holds two.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.taldalio.lyricsstub.action.LYRIC".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void startedServiceBroadcastsEachLyricLineUntilStopped() {
        ServiceManager.INSTANCE.startService(RemoteLyricService.class);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RemoteLyricService.class.getName(), start.getComponent().getClassName());
        // Under Robolectric, startService only records the intent, so the controller builds and
        // starts the service from that same intent.
        ServiceController<RemoteLyricService> controller = Robolectric.buildService(RemoteLyricService.class, start).create().startCommand(0, 1);
        RemoteLyricService service = controller.get();
        assertEquals(3940, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(1, ((ServiceCallbacks) ListenerRegistry.instance.listeners.get(service.hashCode())).type);

        sendLine("First line");
        List<Intent> sent = sendLine("Second line");
        assertEquals(2, sent.size());
        assertEquals("com.taldalio.audioforward", sent.get(0).getPackage());
        assertEquals("First line", sent.get(0).getStringExtra("widget_lyric_text"));
        assertEquals("Second line", sent.get(1).getStringExtra("widget_lyric_text"));

        ServiceManager.INSTANCE.stopLyricService();
        // Stopping only records the request; the service is torn down by controller.destroy().
        assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        controller.destroy();
        // The count stays at 2, not 3, so after destroy the listener no longer broadcasts.
        assertEquals(2, sendLine("After stop").size());
    }
}
