/*
 * Drives DispatchRunnable through each kind that it runs. The last argument of each constructor
 * picks the kind: 1 hands a network result to a task's callback, 2 finishes a service request, and
 * 3 turns a document-scan activity result into a ScanResult. The four-argument constructor runs a
 * StreamRecorder's read loop on the test thread. The recording tests feed the shadow AudioRecord
 * scripted buffers, idle the main looper, and then inspect what the listener heard, the output
 * file, and the recorder's counters.
 */
package worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import appservice.ServiceHelper;

import audio.StreamRecorder;

import completion.ResultCompleter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import measurement.MeasurementLogger;
import measurement.NetworkTask;
import measurement.ServiceCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import scan.ScanResult;

import scanning.ScanSessionManager;

@RunWith(RobolectricTestRunner.class)
public final class DispatchRunnableTest {

    @Test
    public void networkResultReachesTheTaskCallback() {
        List<Object> got = new ArrayList<>();
        // The lambda keeps code, error and body in the order received, so the list comparison also
        // checks argument order.
        NetworkTask task = new NetworkTask((code, error, body) -> got.addAll(List.of(code, error, body)));
        IOException error = new IOException("timed out");
        byte[] body = {7};

        new DispatchRunnable(task, 504, error, body, 1).run();

        // List equality compares the byte array by identity, so this proves that the same body
        // instance was passed on.
        assertEquals(List.of(504, error, body), got);
    }

    /**
     * A service whose stopForStartId answers with lastRequest, and which records the intent it is
     * asked to complete.
     */
    public static final class UploadService extends Service implements ServiceCallbacks {
        boolean lastRequest;
        Intent completed;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public boolean stopForStartId(int startId) {
            return lastRequest;
        }

        @Override
        public void completeWakefulIntent(Intent intent) {
            completed = intent;
        }
    }

    @Test
    public void serviceCompletesTheWakefulIntentOnlyAfterItsLastRequest() {
        UploadService service = new UploadService();
        ServiceHelper helper = new ServiceHelper(service);
        Intent intent = new Intent("upload");

        // With lastRequest false, stopForStartId returns false, so the runnable completes nothing
        // and writes no log line.
        new DispatchRunnable(helper, 4, new MeasurementLogger(), intent, 2).run();
        assertNull(service.completed);
        assertTrue(ShadowLog.getLogsForTag("Measurement").isEmpty());

        service.lastRequest = true;
        // Start id 5 now counts as the last request, so the intent is completed and both messages
        // are logged; the logger is a fresh instance, but every instance logs under the same fixed
        // tag.
        new DispatchRunnable(helper, 5, new MeasurementLogger(), intent, 2).run();
        assertSame(intent, service.completed);
        // Type 2 is Log.VERBOSE, the level of the logger's verbose channel; the start id appears
        // in the first message.
        assertEquals(List.of(
                        "2 Local AppMeasurementService processed last upload request. StartId: 5",
                        "2 Completed wakeful intent."),
                ShadowLog.getLogsForTag("Measurement").stream()
                        .map(log -> log.type + " " + log.msg).collect(Collectors.toList()));
    }

    /** Keeps what a scan job completes or fails with. */
    private static final class Completer implements ResultCompleter {
        Object result;
        Exception error;

        @Override
        public void complete(Object result) {
            this.result = result;
        }

        @Override
        public void fail(Exception error) {
            this.error = error;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The scratch folder is named by the session id under the cache folder, which is the folder
     * that endSession deletes.
     */
    private final File session = new File(context.getCacheDir(), "session-1");

    /**
     * Writes a scan output inside the session folder, so it disappears once the session ends.
     */
    private Uri scanned(String name, byte[] content) throws IOException {
        session.mkdirs();
        return Uri.fromFile(Files.write(new File(session, name).toPath(), content).toFile());
    }

    private Completer scan(int resultCode, Uri pdf, Uri... images) {
        // The intent carries the image Uris, the PDF Uri, a page count equal to the number of
        // images, and the session id.
        Intent data = new Intent()
                .putParcelableArrayListExtra("uri_array_extra_result_image_uris", new ArrayList<>(List.of(images)))
                .putExtra("uri_extra_result_pdf_uri", pdf)
                .putExtra("int_extra_result_page_count", images.length)
                .putExtra("string_extra_session_id", session.getName());
        Completer completer = new Completer();
        // Kind 3 runs synchronously, so the completer already holds the outcome when this returns.
        new DispatchRunnable(new ScanSessionManager(context), resultCode, data, completer, 3).run();
        return completer;
    }

    private static byte[] read(Uri uri) throws IOException {
        return Files.readAllBytes(new File(uri.getPath()).toPath());
    }

    @Test
    public void scanResultIsCopiedIntoPagesAndAPdf() throws IOException {
        // The sources end in .jpeg, but the copies are expected to end in .jpg.
        Completer completer = scan(Activity.RESULT_OK, scanned("doc.pdf", new byte[] {3}),
                scanned("1.jpeg", new byte[] {1}), scanned("2.jpeg", new byte[] {2}));

        // Each page is read back after the session folder is gone, which shows that the copies
        // live outside it; the PDF's page count 2 comes from the count extra.
        ScanResult result = (ScanResult) completer.result;
        assertEquals(2, result.pages.size());
        for (int i = 0; i < 2; i++) {
            Uri page = result.pages.get(i).imageUri;
            assertTrue(page.getPath().endsWith(".jpg"));
            assertArrayEquals(new byte[] {(byte) (i + 1)}, read(page));
        }
        assertTrue(result.pdf.uri.getPath().endsWith(".pdf"));
        assertArrayEquals(new byte[] {3}, read(result.pdf.uri));
        assertEquals(2, result.pdf.pageCount);
        assertFalse(session.exists());
    }

    @Test
    public void scanFailsWhenCancelledOrAnImageCantBeRead() throws IOException {
        // A cancelled result fails with this message and still deletes the session folder.
        Completer cancelled = scan(Activity.RESULT_CANCELED, scanned("doc.pdf", new byte[] {3}));
        assertEquals("Failed to handle result", cancelled.error.getMessage());
        assertFalse(session.exists());

        // The PDF is null and the only image names no file, so the copy cannot be made and the
        // whole result fails with the same message.
        Completer unreadable = scan(Activity.RESULT_OK, null, Uri.fromFile(new File(session, "missing.jpeg")));
        assertEquals("Failed to handle result", unreadable.error.getMessage());
    }

    /**
     * Gives the AudioRecord these buffers, one a read, then nothing. None is ready when a read
     * begins, so a read that doesn't block gets nothing.
     */
    private static void feed(Object... buffers) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts the buffers handed out so far, so each read gets the next one.
            int given;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                return next(buffer, offset, blocking);
            }

            @Override
            public int readInFloatArray(float[] buffer, int offset, int size, boolean blocking) {
                return next(buffer, offset, blocking);
            }

            private int next(Object to, int offset, boolean blocking) {
                // Once every buffer has been given, or whenever a read doesn't block, 0 is
                // returned.
                if (given == buffers.length || !blocking) {
                    return 0;
                }
                Object from = buffers[given++];
                // The returned count is elements, not bytes: 8 for the PCM byte array, 6 for the
                // stereo float array.
                System.arraycopy(from, 0, to, offset, Array.getLength(from));
                return Array.getLength(from);
            }
        });
    }

    /** Little-endian 16-bit samples 100, -300, 3000 and 20. */
    private static final byte[] PCM = {100, 0, (byte) 0xD4, (byte) 0xFE, (byte) 0xB8, 0x0B, 20, 0};

    /**
     * Collects each listener payload, plus "end" when the end runnable runs.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Builds a 16000 Hz AudioRecord with a 1024-byte buffer, then runs the read loop directly
     * until the fed buffers run out. Idling the main looper afterwards runs the handler posts in
     * order.
     */
    private StreamRecorder record(int format, int channelMask, int encoding, int channels,
            boolean floatMode, FileOutputStream outputStream) {
        AudioRecord audioRecord =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, channelMask, format, 1024);
        StreamRecorder recorder = new StreamRecorder(audioRecord, encoding,
                new Handler(Looper.getMainLooper()), outputStream, heard::add, () -> heard.add("end"));
        // The loop only works while recording is set, and the end runnable is posted only if
        // recording is still true when reading stops.
        recorder.recording = true;
        new DispatchRunnable(recorder, channels, floatMode, 1024).run();
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void pcmIsStreamedToTheListenerWithItsPeak() {
        feed(PCM);
        StreamRecorder recorder = record(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 7, 1, false, null);

        // One buffer and then "end": 8 bytes read, and a peak of 3000 because 3000 is the largest
        // magnitude among 100, -300, 3000 and 20.
        assertEquals(2, heard.size());
        assertArrayEquals(PCM, (byte[]) heard.get(0));
        assertEquals("end", heard.get(1));
        assertEquals(8, recorder.bytesRead);
        assertEquals(3000.0, recorder.peak, 0.0);
        assertEquals(1, recorder.measuredBuffers);
    }

    @Test
    public void pcmIsWrittenToTheOutputFile() throws IOException {
        feed(PCM);
        File file = new File(context.getFilesDir(), "recording.pcm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encoding 8 with a stream writes the bytes to the file instead of handing them to the
            // listener; the try closes the stream only after the loop has finished.
            record(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 8, 1, false, out);
        }

        assertEquals(List.of("end"), heard);
        assertArrayEquals(PCM, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void floatSamplesReachTheListenerSplitPerChannel() {
        // Stereo samples arrive interleaved as left and right pairs, and without float mode the
        // listener gets all left samples followed by all right ones.
        feed(new float[] {0.1f, -0.1f, 0.2f, -0.2f, 0.3f, -0.3f});
        record(AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.CHANNEL_IN_STEREO, 16, 2, false, null);

        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, -0.1f, -0.2f, -0.3f}, (float[]) heard.get(0), 0f);
        assertEquals("end", heard.get(1));
    }

    @Test
    public void floatSamplesAreWrittenToTheOutputFileBufferAfterBuffer() throws IOException {
        // Two reads of 2 floats and then 1 float must land in the file back to back.
        feed(new float[] {0.5f, -0.5f}, new float[] {0.25f});
        File file = new File(context.getFilesDir(), "recording.f32");
        try (FileOutputStream out = new FileOutputStream(file)) {
            record(AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.CHANNEL_IN_MONO, 16, 1, true, out);
        }

        assertEquals(List.of("end"), heard);
        // ByteBuffer defaults to big-endian, so three floats take 12 bytes in that order.
        byte[] expected = ByteBuffer.allocate(12).putFloat(0.5f).putFloat(-0.5f).putFloat(0.25f).array();
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }
}
