package measurement;

import android.util.Log;

/** Logs measurement messages to the Android log. */
public final class MeasurementLogger {
    private static final String TAG = "Measurement";

    public final Channel verbose = new Channel();

    /** Writes messages at one level; {@link #verbose} writes at VERBOSE. */
    public static final class Channel {
        public void log(String message) {
            Log.v(TAG, message);
        }

        public void logWithValue(Object value, String message) {
            Log.v(TAG, message + ": " + value);
        }
    }
}
