package app.ui;

/**
 * Conversion options of one batch, snapshotted when convert is pressed.
 */
public final class ConversionOptions {

    public final OutputFormat format;
    /**
     * Quality in kb/s.
     */
    public final int qualityKbps;
    /**
     * Loudness normalisation.
     */
    public final boolean normalize;
    /**
     * Keep the source's metadata.
     */
    public final boolean keepMetadata;

    public ConversionOptions(OutputFormat format, int qualityKbps, boolean normalize, boolean keepMetadata) {
        this.format = format;
        this.qualityKbps = qualityKbps;
        this.normalize = normalize;
        this.keepMetadata = keepMetadata;
    }
}
