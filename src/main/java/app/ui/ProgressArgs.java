package app.ui;

import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Holds the activity, duration and source of one conversion.
 */
public final class ProgressArgs {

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
}
