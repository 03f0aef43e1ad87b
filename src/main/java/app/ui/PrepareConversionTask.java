package app.ui;

import android.media.MediaMetadataRetriever;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import java.io.File;
import java.io.IOException;

/**
 * Prepares one queued file on the worker: the input copy, the output path, the length and the
 * FFmpeg arguments, then hands them to ConversionTask on the main thread.
 */
public final class PrepareConversionTask implements Runnable {

    public final MainActivity activity;
    public final SourceFile item;
    public final ConversionOptions options;

    public PrepareConversionTask(MainActivity activity, SourceFile item, ConversionOptions options) {
        this.activity = activity;
        this.item = item;
        this.options = options;
    }

    @Override
    public final void run() {
        OutputFormat format = options.format;
        try {
            File inputFile = activity.copyInputToCache(item);
            File outputFile = inputFile == null ? null : activity.createOutputFile(item, format);
            if (outputFile == null) {
                throw new IOException(activity.getString(R.string.error_folder_unavailable));
            }
            long durationMs = readDurationMs(inputFile);
            String[] args = MainActivity.buildFfmpegArgs(inputFile, outputFile, options);
            activity.mainHandler.post(new ConversionTask(activity, args, outputFile, item, options, durationMs));
        } catch (IOException | RuntimeException error) {
            // Fails the item the way a failed conversion does: no session, statusNote as message
            // (empty gives the generic error).
            activity.statusNote = error.getMessage() == null ? "" : error.getMessage();
            activity.mainHandler.post(new ConversionCompleteTask(activity, null, null, item, format));
        }
    }

    /**
     * The source's length in ms, or 0 when it is unknown.
     */
    private static long readDurationMs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing is left to free.
            }
        }
    }
}
