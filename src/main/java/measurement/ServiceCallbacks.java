package measurement;

import android.content.Intent;

/** What the measurement service does for its helper; the caller's service implements it. */
public interface ServiceCallbacks {
    /** Stops the service if {@code startId} is its last start; returns whether it stopped. */
    boolean stopForStartId(int startId);

    void completeWakefulIntent(Intent intent);
}
