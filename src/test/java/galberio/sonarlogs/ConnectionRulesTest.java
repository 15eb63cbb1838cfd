/*
 * Tests drive ConnectionBroadcastReceiver directly through onOnlineChecked and a no-connectivity
 * broadcast, and record each listener callback as a word in a shared list so that order can be
 * asserted. OnlineCheckHandler is tested by posting ConnectionStatus ordinals to the main looper,
 * and TrackField by round-tripping its values.
 */
package galberio.sonarlogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17's connection rules: what listeners hear, how the online check's answer is decoded, and
 * the track field values. onReceive is only ever given "no connectivity", since with a
 * connection it starts the online check, which would reach the internet.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /**
     * Callback names in the order they arrive. JUnit builds a new instance for each test, so this
     * list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback appends a single word, so the asserted list reads as the exact sequence of
     * notifications.
     */
    private final ConnectionBroadcastReceiver.ConnectionChangeListener listener =
            new ConnectionBroadcastReceiver.ConnectionChangeListener() {
                @Override
                public void onConnectionGone() {
                    heard.add("gone");
                }

                @Override
                public void onConnectionActiveAndOnline() {
                    heard.add("online");
                }

                @Override
                public void onConnectionActiveAndOffline() {
                    heard.add("offline");
                }
            };

    private static ConnectionBroadcastReceiver receiver() {
        return new ConnectionBroadcastReceiver(new ConnectionManager(RuntimeEnvironment.getApplication()));
    }

    private static void disconnect(ConnectionBroadcastReceiver receiver) {
        // The extra EXTRA_NO_CONNECTIVITY set to true is what makes onReceive report "gone"
        // without starting an online check.
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    }

    @Test
    public void listenersHearTheStatusAndAnOnlineResultAfterADisconnectIsGone() {
        ConnectionBroadcastReceiver receiver = receiver();
        receiver.addListener(listener);
        receiver.onOnlineChecked(true);
        receiver.onOnlineChecked(false);
        disconnect(receiver);
        // A true result arriving after the disconnect is still reported as "gone", which accounts
        // for the second "gone" in the expected list.
        receiver.onOnlineChecked(true);
        assertEquals(List.of("online", "offline", "gone", "gone"), heard);
    }

    @Test
    public void aRemovedListenerHearsNothing() {
        ConnectionBroadcastReceiver receiver = receiver();
        receiver.addListener(listener);
        // removeListener returns true when the listener was registered.
        assertTrue(receiver.removeListener(listener));
        receiver.onOnlineChecked(true);
        disconnect(receiver);
        assertEquals(List.of(), heard);
    }

    @Test
    public void onlineCheckMessagesDecodeToOnlineOrOfflineOnly() {
        List<Boolean> results = new ArrayList<>();
        OnlineCheckHandler handler = new OnlineCheckHandler(results::add);
        // The ordinal travels as the message's what value. DISCONNECTED is expected to produce no
        // result at all.
        handler.sendEmptyMessage(ConnectionStatus.ONLINE.ordinal());
        handler.sendEmptyMessage(ConnectionStatus.OFFLINE.ordinal());
        handler.sendEmptyMessage(ConnectionStatus.DISCONNECTED.ordinal());
        // sendEmptyMessage only queues the message. Idling the Robolectric main looper runs the
        // queue; without this step results would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void trackFieldValuesMapBackAndUnknownValuesGiveUnknown() {
        for (TrackField field : TrackField.values()) {
            assertSame(field, TrackField.getByValue(field.getValue()));
        }
        // The values 9, -2 and Integer.MAX_VALUE are expected to match no field.
        assertSame(TrackField.UNKNOWN, TrackField.getByValue(9));
        assertSame(TrackField.UNKNOWN, TrackField.getByValue(-2));
        assertSame(TrackField.UNKNOWN, TrackField.getByValue(Integer.MAX_VALUE));
    }
}
