package app.ui;

import com.arthenica.ffmpegkit.StatisticsCallback;
import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Holds the activity, duration and source of one conversion; as the session's statistics callback
 * it shows the percent reached.
 */
public final class ProgressArgs implements StatisticsCallback {

    public final MainActivity activity;
    /**
     * A non-positive value marks an unknown length, as ConversionTask treats it.
     */
    public final long durationMs;
    public final SourceFile source;

    public ProgressArgs(MainActivity activity, long durationMs, SourceFile source) {
        this.activity = activity;
        this.durationMs = durationMs;
        this.source = source;
    }

    /**
     * With an unknown length the bar stays indeterminate; otherwise time / duration, clamped to
     * 0-100, is shown on the main thread.
     */
    @Override
    public final void apply(long timeMs) {
        if (durationMs <= 0) return;
        int percent = (int) Math.max(0L, Math.min(100L, timeMs * 100L / durationMs));
        activity.mainHandler.post(() -> activity.setProgress(percent,
                activity.progressMessage(source, percent, true), false));
    }
}
