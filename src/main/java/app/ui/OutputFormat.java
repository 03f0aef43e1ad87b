package app.ui;

/**
 * One output format: the label shown in the spinner, the file extension and the MIME type.
 */
public final class OutputFormat {

    public final String label;
    public final String extension;
    public final String mimeType;

    public OutputFormat(String label, String extension, String mimeType) {
        this.label = label;
        this.extension = extension;
        this.mimeType = mimeType;
    }
}
