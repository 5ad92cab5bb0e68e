/*
 * Runs under Robolectric with the default adapter switched off, builds the BTSocket singleton, and
 * only then gives the shadow adapter one bonded device, checking that Connect succeeds for that
 * device's address and fails for an address that is not bonded.
 */
package lib.com.asus.socket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The Bluetooth socket against Robolectric's adapter: the device a connect picks. */
@RunWith(RobolectricTestRunner.class)
public class BTSocketTest {
    @Test
    public void connectPicksTheAddressGivenAmongTheDevicesBondedOnceTheAdapterIsOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting disabled means the first Connect's success cannot come from an adapter that was
        // already on when the socket was built.
        shadowOf(adapter).setEnabled(false);
        BTSocket socket = BTSocket.getInstance();
        // the bonded devices show once the adapter is on, after the socket was made
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        assertEquals(SocketBase.RESULT_CONNECT_SUCCESS, socket.Connect("00:11:22:33:44:55", 0));
        // A well-formed but unbonded address fails, so the success above rests on matching the
        // bonded address rather than on any address being accepted.
        assertEquals(SocketBase.RESULT_CONNECT_FAILED, socket.Connect("66:77:88:99:AA:BB", 0));
        socket.Destroy();
    }
}
