/*
 * Posts replies for a MethodResult onto a Handler, by default one bound to the main looper, so the
 * callback runs on that handler's thread.
 */
package worker;

import callbacks.ArgumentRunnable;

import android.os.Handler;
import android.os.Looper;

import channel.MethodResult;

import java.io.Serializable;

import tasks.PayloadRunnable;

public final class MainThreadPoster {
    public final Handler handler;

    public MainThreadPoster() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the caller's handler, so replies run on its looper.
     */
    public MainThreadPoster(Handler handler) {
        this.handler = handler;
    }

    public void postResult(MethodResult callback, String code, String message) {
        handler.post(new ArgumentRunnable(callback, code, message, 3));
    }

    public void postData(MethodResult callback, Serializable data) {
        handler.post(new PayloadRunnable(callback, 21, data));
    }
}
