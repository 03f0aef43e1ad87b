package app.ui;

import com.google.android.gms.internal.consent_sdk.w_2;
import com.brirorio.convertisseuraudio.MainActivity;

import java.io.File;

/**
 * Holds the activity, output file, source and format of one conversion.
 */
public final class ConversionParams {

    /**
     * All fields are final; one instance is built for each conversion in ConversionTask.run.
     */
    public final MainActivity activity;
    public final File outputFile;
    public final SourceFile source;
    public final w_2 format;

    public ConversionParams(MainActivity activity, File outputFile, SourceFile source, w_2 format) {
        this.activity = activity;
        this.outputFile = outputFile;
        this.source = source;
        this.format = format;
    }
}
