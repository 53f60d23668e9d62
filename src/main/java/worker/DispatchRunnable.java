/*
 * Runs one of five jobs chosen by kind, taking its inputs from four loosely typed fields whose
 * meaning changes per job. Kind 0 passes an execution session to FFmpegKitConfig and posts an
 * empty reply, 1 forwards a finished network request to its callback, and 2 asks a service to stop
 * for a start id. Kind 3 turns a scan activity result into a ScanResult, and any other kind,
 * including the 4 set by the audio constructor, runs a blocking audio read loop. Each field is
 * cast to what its job expects.
 */
package worker;

import session.ExecutionSession;

import measurement.MeasurementLogger;
import measurement.NetworkTask;
import measurement.ServiceCallbacks;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;

import appservice.ServiceHelper;

import audio.BufferRunnable;
import audio.StreamRecorder;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import completion.ResultCompleter;

import reply.ReplyHandler;

import scan.ScanResult;
import scan.ScannedPage;
import scan.ScannedPdf;

import scanning.ScanSessionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** Runs one of several tasks, selected by {@code kind}. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * Generic slots whose types depend on kind; the constructors list what each job stores in
     * them.
     */
    public Object payload;
    public int code;
    public Object extra;
    public Object source;

    /**
     * Leaves payload, code, extra and source at null and 0, so a caller assigns the public fields
     * before run.
     */
    public DispatchRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * In payload, code, extra, source order, kind 0 takes an ExecutionSession, a code, a
     * MainThreadPoster and a ReplyHandler. Kind 1 takes a NetworkTask, a code, an IOException and
     * a byte array. Kind 2 takes a ServiceHelper, a start id, a MeasurementLogger and an Intent.
     * Kind 3 takes a ScanSessionManager, a result code, the result Intent and a ResultCompleter.
     */
    public DispatchRunnable(Object payload, int code, Object extra, Object source, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.code = code;
        this.extra = extra;
        this.source = source;
    }

    /**
     * Audio job: the recorder goes in source, the channel count in payload, the float-mode flag in
     * extra and the buffer size in bytes in code.
     */
    public DispatchRunnable(StreamRecorder stream, Integer channels, Boolean floatMode, int bufferSize) {
        this.kind = 4;
        this.source = stream;
        this.payload = channels;
        this.extra = floatMode;
        this.code = bufferSize;
    }

    @Override
    public void run() {
        switch(this.kind)
        {
            default:
                StreamRecorder recorder = (StreamRecorder)source;
                // Nothing happens unless the recorder is already recording when the job starts.
                if(recorder.recording) {
                    int channels = (Integer)payload;
                    int bufferSize = code;
                    // Both buffers cover bufferSize bytes: for 4096, byteBuffer holds 4096 bytes
                    // and floatBuffer 1024 floats.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
                    FloatBuffer floatBuffer = FloatBuffer.allocate(bufferSize / Float.BYTES);
                    Handler handler;

                    while(true) {
                        // recording is checked before each blocking read, so clearing it ends the
                        // loop at the next pass without posting endRunnable.
                        handler = recorder.handler;
                        if (!recorder.recording) {
                            break;
                        }

                        int read;
                        int encoding;
                        try {
                            // read counts floats here; a failed read prints the exception and ends
                            // the loop.
                            read = recorder.audioRecord.read(floatBuffer.array(), 0, bufferSize / Float.BYTES, AudioRecord.READ_BLOCKING);
                            encoding = recorder.encoding;
                        } catch (Exception e) {
                            System.out.println(e);
                            break;
                        }

                        Boolean useFloat = (Boolean)extra;
                        try {
                            if (encoding == 16) {
                                // In float mode the float array is copied into byteBuffer through
                                // a float view in its default big-endian order, filling exactly
                                // bufferSize bytes.
                                if (useFloat)
                                    byteBuffer.asFloatBuffer().put(floatBuffer.array());
                            } else {
                                // Any other encoding takes its samples from a byte read instead,
                                // and read becomes a byte count.
                                read = recorder.audioRecord.read(byteBuffer.array(), 0, bufferSize, AudioRecord.READ_BLOCKING);
                            }

                            if (read > 0) {
                                recorder.bytesRead += read;
                                FileOutputStream outputStream = recorder.outputStream;
                                if (outputStream != null) {
                                    // With an open output stream the data goes to the file and
                                    // nothing is posted; for encoding 16 the float count becomes
                                    // bytes, so 1024 floats write 4096 bytes.
                                    outputStream.write(byteBuffer.array(), 0, encoding == 16 ? read * Float.BYTES : read);
                                } else if (recorder.encoding == 16) {
                                    if (!useFloat) {
                                        // The listener gets the samples split per channel.
                                        ArrayList<float[]> channelSamples = new ArrayList<>();

                                        // Splits interleaved frames into one run per channel and
                                        // writes the runs back in order: with 2 channels and read
                                        // 6, L0 R0 L1 R1 L2 R2 becomes L0 L1 L2 R0 R1 R2. read /
                                        // channels truncates, so samples past the last whole frame
                                        // are not copied.
                                        for (int channel = 0; channel < channels; channel++) {
                                            FloatBuffer channelBuffer = FloatBuffer.allocate(read / channels);

                                            for (int frame = 0; frame < read / channels; frame++) {
                                                channelBuffer.put(floatBuffer.get(channels * frame + channel));
                                            }

                                            channelSamples.add(channelBuffer.array());
                                        }

                                        ((Buffer) floatBuffer).clear();
                                        for (float[] samples : channelSamples) {
                                            floatBuffer.put(samples);
                                        }
                                    }

                                    // A fresh buffer each pass, so the posted runnable never
                                    // receives floatBuffer, which the next read overwrites; the
                                    // rewinds make the relative put copy from index 0.
                                    ByteBuffer floatBytes = ByteBuffer.allocate(bufferSize);
                                    ((Buffer) floatBuffer).rewind();
                                    ((Buffer) floatBytes).rewind();
                                    floatBytes.asFloatBuffer().put(floatBuffer);
                                    handler.post(new BufferRunnable(recorder, floatBytes, read, 0));
                                } else {
                                    // Byte data is posted in byteBuffer itself, which the next
                                    // pass reads into again.
                                    handler.post(new BufferRunnable(recorder, byteBuffer, read, 1));
                                }

                                // Track the highest sample seen, scaled to the 16-bit range.
                                if (recorder.encoding == 16 && useFloat) {
                                    // Only positive samples can raise the peak because the maximum
                                    // starts at 0.
                                    float maxSample = 0.0F;

                                    for (int i = 0; i < read; i++) {
                                        float sample = floatBuffer.get(i);
                                        if (sample > maxSample) {
                                            maxSample = sample;
                                        }
                                    }

                                    // Scaling by Short.MAX_VALUE puts float peaks in the 16-bit
                                    // range: 0.5 becomes 16383.5.
                                    double scaled = maxSample * Short.MAX_VALUE;
                                    if (scaled > recorder.peak) {
                                        recorder.peak = scaled;
                                    }

                                    ++recorder.measuredBuffers;
                                } else {
                                    int format = recorder.encoding;
                                    // Encodings 7 and 8 are read as 16-bit little-endian pairs;
                                    // other encodings leave peak and measuredBuffers unchanged.
                                    if (format == 7 || format == 8) {
                                        for (int i = 0; i < read / 2; i++) {
                                            // The shift keeps the high byte's sign: bytes 0x34,
                                            // 0x12 give 4660 and 0x00, 0x80 give -32768.
                                            double sample = (short) ((byteBuffer.array()[i * 2] & 0xFF) | byteBuffer.array()[i * 2 + 1] << 8);
                                            if (sample > recorder.peak) {
                                                recorder.peak = sample;
                                            }
                                        }

                                        ++recorder.measuredBuffers;
                                    }
                                }
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            System.out.println(e);
                            break;
                        }
                    }

                    // Still recording here means the loop stopped on an exception or a read of 0
                    // or less, so endRunnable is posted on the last handler read.
                    if (recorder.recording) {
                        handler.post(recorder.endRunnable);
                        return;
                    }
                }
                break;
            case 3:
                // A result is built only for RESULT_OK with non-null data; otherwise result stays
                // null and the completer fails.
                ScanSessionManager sessionManager = (ScanSessionManager)payload;
                int resultCode = code;
                Intent resultData = (Intent)extra;
                Object result = null;
                try {
                    parse:
                    if (resultCode == Activity.RESULT_OK && resultData != null) {
                        List<Uri> imageUris = resultData.getParcelableArrayListExtra("uri_array_extra_result_image_uris");
                        Uri pdfUri = resultData.getParcelableExtra("uri_extra_result_pdf_uri");
                        int pageCount = resultData.getIntExtra("int_extra_result_page_count", 0);
                        ArrayList<Uri> copiedImages = new ArrayList<>();
                        if (imageUris != null && !imageUris.isEmpty()) {
                            int size = imageUris.size();

                            for (int i = 0; i < size; i++) {
                                // Each image is copied with a .jpg extension; one null copy breaks
                                // out of parse and drops the whole result.
                                Uri copiedImage = sessionManager.copyWithExtension(imageUris.get(i), ".jpg");
                                if (copiedImage == null) {
                                    break parse;
                                }

                                copiedImages.add(copiedImage);
                            }
                        }

                        Uri copiedPdf;
                        // The PDF is optional, and pageCount defaults to 0 when the extra is
                        // absent.
                        if (pdfUri != null) {
                            copiedPdf = sessionManager.copyWithExtension(pdfUri, ".pdf");
                            if (copiedPdf == null) {
                                break parse;
                            }
                        } else {
                            copiedPdf = null;
                        }

                        ArrayList<ScannedPage> pages = new ArrayList<>();
                        for (Uri image : copiedImages) {
                            pages.add(new ScannedPage(image));
                        }

                        ScannedPdf pdf = null;
                        if (copiedPdf != null) {
                            pdf = new ScannedPdf(copiedPdf, pageCount);
                        }

                        // With no images and no PDF this is still a ScanResult with an empty page
                        // list, so the completer succeeds.
                        result = new ScanResult(pages, pdf);
                    }

                    ResultCompleter completer = (ResultCompleter)source;
                    if (result == null) {
                        completer.fail(new IllegalStateException("Failed to handle result"));
                    } else {
                        completer.complete(result);
                    }
                } finally {
                    // The session named in the intent ends whenever data came back, even after a
                    // failed copy or an exception.
                    if (resultData != null) {
                        sessionManager.endSession(resultData.getStringExtra("string_extra_session_id"));
                    }
                }

                return;
            case 2:
                ServiceHelper helper = (ServiceHelper)payload;
                Service service = helper.service;
                int startId = code;
                // Logging and completing the wakeful intent held in source happen only when
                // stopForStartId returns true.
                if (((ServiceCallbacks)service).stopForStartId(startId)) {
                    ((MeasurementLogger)extra).verbose.logWithValue(startId, "Local AppMeasurementService processed last upload request. StartId");
                    helper.getLogger().verbose.log("Completed wakeful intent.");
                    ((ServiceCallbacks)service).completeWakefulIntent((Intent)source);
                }
                break;
            case 1:
                ((NetworkTask)payload).callback.onComplete(code, (IOException)extra, (byte[])source);
                break;
            case 0:
                // The ReplyHandler in source then gets a null payload posted through the
                // MainThreadPoster's handler.
                FFmpegKitConfig.i((ExecutionSession)payload, code);
                ((MainThreadPoster)extra).postData((ReplyHandler)source, null);
        }
    }
}
