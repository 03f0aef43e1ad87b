package e0;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first, so the files past a limit are the oldest ones.
 */
public final class a_2 implements Comparator<File> {

    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
