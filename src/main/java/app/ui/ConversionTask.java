/*
 * Starts one FFmpeg conversion, unless a cancel was requested; in that case it hands off to the
 * activity's cancel routine instead. Otherwise it resets the progress bar and builds a session
 * wired to a completion callback, a log callback and a statistics callback. The session is
 * submitted to FFmpegKit's async executor and stored as the activity's running session, so the
 * cancel button can reach it.
 */
package app.ui;

import com.arthenica.ffmpegkit.AsyncFFmpegExecuteTask;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.brirorio.convertisseuraudio.MainActivity;

import ffmpeg.FFmpegTask;

import java.io.File;

/**
 * Runnable that starts a single FFmpeg conversion.
 */
public final class ConversionTask implements Runnable {

    public final MainActivity activity;
    public final String[] commandArgs;
    public final File outputFile;
    public final SourceFile source;
    public final ConversionOptions options;
    public final long durationMs;

    public ConversionTask(MainActivity activity, String[] commandArgs, File outputFile,
                          SourceFile source, ConversionOptions options, long durationMs) {
        this.activity = activity;
        this.commandArgs = commandArgs;
        this.outputFile = outputFile;
        this.source = source;
        this.options = options;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        if (activity.cancelRequested) {
            activity.cancelConversion();
            return;
        }
        OutputFormat selectedFormat = options.format;
        // With a duration of 0 or less no percent can be computed, so the bar starts indeterminate
        // and the statistics callback makes no updates.
        boolean determinate = durationMs > 0;
        activity.setProgress(0, activity.progressMessage(source, 0, determinate), durationMs <= 0);
        ConversionParams parameters = new ConversionParams(activity, outputFile, source, selectedFormat);
        // kind 3 serves as the session's log callback (apply); the completion goes to parameters.
        MainResultCallback callback = new MainResultCallback(activity, 3);
        ProgressArgs progressArgs = new ProgressArgs(activity, durationMs, source);
        FFmpegTask session = new FFmpegTask(
                commandArgs,
                parameters,
                callback,
                progressArgs,
                FFmpegKitConfig.logLevel
        );
        AsyncFFmpegExecuteTask workItem = new AsyncFFmpegExecuteTask(session);
        FFmpegKitConfig.asyncExecutorService.submit(workItem);
        // The cancel button reads this field to pass the session id to the native cancel, and
        // ConversionCompleteTask clears it.
        activity.ffmpegSession = session;
    }
}
