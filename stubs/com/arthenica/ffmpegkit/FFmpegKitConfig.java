/* Stand-in for FFmpegKit's FFmpegKitConfig (FFmpegKit is not served here): sessions run Debian's ffmpeg program. */
package com.arthenica.ffmpegkit;

import ffmpeg.FFmpegTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FFmpegKitConfig {
    /** Runs submitted sessions. */
    public static final ExecutorService asyncExecutorService = Executors.newCachedThreadPool();
    /** Log level that each new session hands to ffmpeg's -loglevel. */
    public static String logLevel = "info";
    /** Sessions that have been created and have not finished, by session id. */
    public static final Map<Long, FFmpegTask> sessions = new ConcurrentHashMap<>();

    private FFmpegKitConfig() {}

    /** Stops the session's ffmpeg process; the session then ends with code 255. */
    public static void nativeFFmpegCancel(long sessionId) {
        FFmpegTask session = sessions.get(sessionId);
        if (session != null) session.cancel();
    }
}
