package app.ui;

import android.net.Uri;

/**
 * One picked audio file: its content URI and the name shown for it.
 */
public final class SourceFile {

    public final Uri uri;
    public final String displayName;

    public SourceFile(Uri uri, String displayName) {
        this.uri = uri;
        this.displayName = displayName;
    }
}
