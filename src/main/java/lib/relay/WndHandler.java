package lib.relay;

import android.os.Handler;

/**
 * Gets the relay's init (1001) and deinit (1004) messages, obj the RelayInterface, on the thread
 * that built it; nothing acts on them yet. Its behaviour comes with the issue on the relay.
 */
public class WndHandler extends Handler {
}
