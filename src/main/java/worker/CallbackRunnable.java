/*
 * Sends a fixed reply to a ReplyHandler when run, chosen by type: 0 calls noResult and returns, 1
 * and 2 report success with null, and every other value reports success with a new empty string
 * map.
 */
package worker;

import reply.ReplyHandler;

import java.util.HashMap;

public final class CallbackRunnable implements Runnable {
    public final int type;
    public final ReplyHandler target;

    public CallbackRunnable(ReplyHandler target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        Object result = null;

        // type is final, so one instance always sends the same reply.
        switch (type) {
            case 0:
                target.noResult();
                return;

            case 1:
                result = null;
                break;

            case 2:
                result = null;
                break;

            case 3:
                result = new HashMap<String, String>();
                break;

            case 4:
                result = new HashMap<String, String>();
                break;

            default:
                result = new HashMap<String, String>();
                break;
        }

        target.success(result);
    }
}
