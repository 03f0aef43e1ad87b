package app.ui;

import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.brirorio.convertisseuraudio.MainActivity;

import ffmpeg.FFmpegTask;

import java.io.File;

/**
 * Holds the activity, output file, source and format of one conversion; as the session's complete
 * callback it hands the end of the conversion to the main thread.
 */
public final class ConversionParams implements FFmpegSessionCompleteCallback {

    /**
     * All fields are final; one instance is built for each conversion in ConversionTask.run.
     */
    public final MainActivity activity;
    public final File outputFile;
    public final SourceFile source;
    public final OutputFormat format;

    public ConversionParams(MainActivity activity, File outputFile, SourceFile source, OutputFormat format) {
        this.activity = activity;
        this.outputFile = outputFile;
        this.source = source;
        this.format = format;
    }

    @Override
    public final void apply(FFmpegTask session) {
        activity.mainHandler.post(new ConversionCompleteTask(activity, session, outputFile, source, format));
    }
}
