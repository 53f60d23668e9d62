/*
 * Wraps a serializable payload to be given to a method-call result when the runnable runs, such as
 * after being posted to another thread. Only type 21 calls success with the payload; any other
 * type leaves the callback unanswered.
 */
package tasks;

import channel.MethodResult;

import java.io.Serializable;

public final class PayloadRunnable implements Runnable {
    public final MethodResult callback;
    public final int type;
    public final Serializable data;

    public PayloadRunnable(MethodResult callback, int type, Serializable data) {
        this.callback = callback;
        this.type = type;
        this.data = data;
    }

    @Override
    public void run() {
        switch (type) {
            case 21:
                callback.success(data);
                break;
        }
    }
}
