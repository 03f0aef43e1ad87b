/* Stand-in for FFmpegKit's FFmpegSession: one ffmpeg run with its arguments and callbacks. */
package ffmpeg;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.StatisticsCallback;

import execution.ExecutionResult;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Each session registers itself in FFmpegKitConfig.sessions when constructed, under an increasing
 * id. start and cancel hold the same lock, so a cancel either keeps the process from launching or
 * destroys the one already started.
 */
public final class FFmpegTask {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public final long sessionId = NEXT_ID.getAndIncrement();
    public final String[] arguments;
    public final FFmpegSessionCompleteCallback completeCallback;
    public final LogCallback logCallback;
    public final StatisticsCallback statisticsCallback;
    public final String logLevel;
    /** Null until the run ends. */
    public volatile ExecutionResult result;
    private Process process;
    private boolean cancelled;

    public FFmpegTask(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                      LogCallback logCallback, StatisticsCallback statisticsCallback, String logLevel) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
        this.logLevel = logLevel;
        FFmpegKitConfig.sessions.put(sessionId, this);
    }

    /** Starts the process unless the session was cancelled first (then null). */
    public synchronized Process start(ProcessBuilder builder) throws java.io.IOException {
        if (cancelled) return null;
        process = builder.start();
        return process;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (process != null) process.destroy();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
