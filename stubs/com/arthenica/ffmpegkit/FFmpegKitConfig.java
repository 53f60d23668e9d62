// Stand-in for FFmpegKit's configuration entry point: the native media engine is not served by
// any registry here and could not load under Robolectric, so running a session does nothing.
package com.arthenica.ffmpegkit;

import session.ExecutionSession;

public final class FFmpegKitConfig {
    private FFmpegKitConfig() {
    }

    /** Runs the session, waiting at most {@code waitTimeout}; this stand-in runs no FFmpeg. */
    public static void i(ExecutionSession session, int waitTimeout) {
    }
}
