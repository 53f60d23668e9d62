/*
 * Checks that replies reach a ReplyHandler on the main looper. CallbackRunnable is run directly
 * and answers by its type. MainThreadPoster is called from a worker thread and must defer each
 * reply to the main looper. DispatchRunnable of kind 0 is run on a worker thread with an
 * ExecutionSession and must reply through the poster. The handler records every reply together
 * with the thread it arrived on.
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reply.ReplyHandler;

import session.ExecutionSession;

@RunWith(RobolectricTestRunner.class)
public final class MainThreadRepliesTest {

    /** Writes down each reply, and whether it came on the main thread. */
    private final List<String> replies = new ArrayList<>();
    private final ReplyHandler handler = new ReplyHandler() {
        @Override
        public void success(Object result) {
            replies.add("success " + result + onMain());
        }

        @Override
        public void error(String code, String message) {
            replies.add("error " + code + " " + message + onMain());
        }

        @Override
        public void noResult() {
            replies.add("noResult" + onMain());
        }
    };

    private static String onMain() {
        // Under Robolectric the test thread is the main looper's thread, so replies made directly
        // by a test count as on main.
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere";
    }

    @Test
    public void callbackRunnableAnswersByItsType() {
        new CallbackRunnable(handler, 0).run();
        new CallbackRunnable(handler, 1).run();
        // Types 0, 1 and 3 answer with noResult, success with null, and success with an object
        // that prints as {}.
        new CallbackRunnable(handler, 3).run();

        assertEquals(List.of("noResult on main", "success null on main", "success {} on main"),
                replies);
    }

    @Test
    public void posterDeliversErrorsAndDataOnTheMainLooper() throws InterruptedException {
        MainThreadPoster poster = new MainThreadPoster();
        Thread worker = new Thread(() -> {
            poster.postResult(handler, "E_DENIED", "no access");
            poster.postData(handler, "data");
        });
        worker.start();
        // Posts to the main looper don't run until it is idled, so nothing has arrived even after
        // the worker has finished.
        worker.join();
        assertTrue(replies.isEmpty());

        // Idling runs the posts in the order they were made: the error first, then the data.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error E_DENIED no access on main", "success data on main"), replies);
    }

    @Test
    public void ffmpegSessionRepliesOnTheMainLooper() throws InterruptedException {
        // Kind 0 runs the session with the poster and handler, then answers success with null
        // through the main looper.
        Thread worker = new Thread(
                new DispatchRunnable(new ExecutionSession(), 100, new MainThreadPoster(), handler, 0));
        worker.start();
        worker.join();
        assertTrue(replies.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success null on main"), replies);
    }
}
