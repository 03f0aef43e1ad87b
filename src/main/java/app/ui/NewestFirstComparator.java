package app.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first, so the files past a limit are the oldest ones.
 */
public final class NewestFirstComparator implements Comparator<File> {

    @Override
    public final int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
