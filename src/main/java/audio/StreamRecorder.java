package audio;

import android.media.AudioRecord;
import android.os.Handler;

import java.io.FileOutputStream;
import java.util.function.Consumer;

/**
 * The state of one audio stream recording, read and written by its recording loop
 * ({@code worker.DispatchRunnable} of kind 4).
 */
public final class StreamRecorder {
    public final AudioRecord audioRecord;
    /** The format: 16 records float samples, 7 and 8 record 16-bit PCM. */
    public final int encoding;
    /** Where the loop posts the audio and {@link #endRunnable}. */
    public final Handler handler;
    /** Where the audio is written, or null to hand it to {@link #listener}. */
    public final FileOutputStream outputStream;
    /**
     * Gets the audio on the handler's thread: byte[] PCM, or float[] samples, channel after
     * channel when not in float mode.
     */
    public final Consumer<Object> listener;
    /** Posted when reading stops while still recording. */
    public final Runnable endRunnable;

    public volatile boolean recording;
    public long bytesRead;
    public double peak;
    public int measuredBuffers;

    public StreamRecorder(AudioRecord audioRecord, int encoding, Handler handler,
            FileOutputStream outputStream, Consumer<Object> listener, Runnable endRunnable) {
        this.audioRecord = audioRecord;
        this.encoding = encoding;
        this.handler = handler;
        this.outputStream = outputStream;
        this.listener = listener;
        this.endRunnable = endRunnable;
    }
}
