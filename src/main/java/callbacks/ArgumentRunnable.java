/*
 * Wraps an error reply for a method-call result so it can be run later, such as when posted to
 * another thread. Only type 3 calls error with the stored code and message; any other type does
 * nothing when run.
 */
package callbacks;

import channel.MethodResult;

public final class ArgumentRunnable implements Runnable {
    public final MethodResult callback;
    public final String code;
    public final String message;
    public final int type;

    public ArgumentRunnable(MethodResult callback, String code, String message, int type) {
        this.callback = callback;
        this.code = code;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 3:
                callback.error(code, message);
                break;
        }
    }
}
