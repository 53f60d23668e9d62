package measurement;

import java.io.IOException;

/** Receives the outcome of a {@link NetworkTask}. */
public interface NetworkCallback {
    void onComplete(int responseCode, IOException error, byte[] body);
}
