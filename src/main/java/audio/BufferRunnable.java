package audio;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Hands a recorder's listener what its loop read: type 0 float samples, 1 PCM bytes. */
public final class BufferRunnable implements Runnable {
    public final StreamRecorder recorder;
    public final ByteBuffer buffer;
    public final int length;
    public final int type;

    public BufferRunnable(StreamRecorder recorder, ByteBuffer buffer, int length, int type) {
        this.recorder = recorder;
        // The loop reads into the same buffer again before this runs, so copy what it read.
        int bytes = type == 0 ? length * Float.BYTES : length;
        this.buffer = ByteBuffer.wrap(Arrays.copyOf(buffer.array(), bytes));
        this.length = length;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                float[] samples = new float[length];
                buffer.asFloatBuffer().get(samples);
                recorder.listener.accept(samples);
                break;

            default:
                recorder.listener.accept(buffer.array());
                break;
        }
    }
}
