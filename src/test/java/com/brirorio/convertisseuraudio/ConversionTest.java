/*
 * End-to-end conversion tests of MainActivity that use real ffmpeg and ffprobe on the host. They
 * cover two batches with different formats and options, a batch where some files fail and the
 * queue carries on, and cancelling a long conversion. The last test calls the static helpers for
 * ffmpeg arguments, file names, sizes, trimming and progress directly. Outputs are found through
 * the saved history and checked with ffprobe.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.view.View;


import app.ui.ConversionOptions;
import app.ui.OutputFormat;
import app.ui.ProgressArgs;
import app.ui.SourceFile;

import ffmpeg.FFmpegTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class ConversionTest extends AppTestCase {

    /**
     * The folder the outputs are expected in: SoundSwap inside the app's external Music directory.
     */
    private File outputDir() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "SoundSwap");
    }

    private static String probe(File file, String entry) throws Exception {
        // nw=1:nk=1 drops section wrappers and keys, leaving bare values such as "mp3" or the
        // title text.
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath());
    }

    @Test
    public void convertsBatchesIntoTheirFormats() throws Exception {
        pick(audio("tagged.wav", 1, "-metadata", "title=Morning Song"), audio("plain.wav", 1));
        activity.normalizeSwitch.setChecked(true);
        activity.metadataSwitch.setChecked(true);
        activity.convertButton.performClick();
        // The arguments are read while the first session is still live. Normalize adds the
        // loudnorm filter, and keeping metadata adds -map_metadata 0.
        waitUntil(() -> activity.ffmpegSession != null);
        List<String> args = Arrays.asList(activity.ffmpegSession.arguments);
        assertTrue(args.contains("loudnorm=I=-16:TP=-1.5:LRA=11"));
        assertEquals("0", args.get(args.indexOf("-map_metadata") + 1));
        waitUntil(() -> !activity.isConverting);

        pick(audio("third.wav", 1));
        assertTrue(activity.convertButton.isEnabled());
        // Index 2 is the FLAC entry, as the codec list below shows. The first batch kept the
        // default format, which gives MP3 files.
        activity.formatSpinner.setSelection(2);
        convert();

        JSONArray history = activity.loadHistory();
        // History is newest first: index 0 is third.wav's FLAC output, and index 2 is
        // tagged.wav's, the first file converted.
        assertEquals(3, history.length());
        File flac = new File(history.getJSONObject(0).getString("path"));
        File tagged = new File(history.getJSONObject(2).getString("path"));
        assertTrue(flac.getName().startsWith("third_") && flac.getName().endsWith(".flac"));
        assertTrue(tagged.getName().startsWith("tagged_") && tagged.getName().endsWith(".mp3"));
        assertEquals(outputDir(), flac.getParentFile());
        assertEquals("flac", probe(flac, "format=format_name"));
        assertEquals("mp3", probe(tagged, "format=format_name"));
        assertEquals("Morning Song", probe(tagged, "format_tags=title"));
        assertEquals(View.VISIBLE, activity.resultCard.getVisibility());
        assertEquals(flac.getName(), activity.resultNameText.getText().toString());
        assertEquals("All files converted", activity.progressText.getText().toString());
        assertFalse(activity.isConverting);
    }

    @Test
    public void filesThatFailAreReportedAndTheQueueMovesOn() throws Exception {
        // Three items: a text file ffmpeg rejects, a valid tone, and a URI whose file does not
        // exist. All three count as completed, but only the tone reaches the history.
        pick(file("notes.txt", "not audio at all".getBytes()), audio("song.wav", 1), uri(new File(root, "gone.wav")));
        activity.convertButton.performClick();
        waitUntil(() -> activity.completedCount == 1);
        assertTrue(toast(), toast().matches("notes\\.txt: .*Invalid data found when processing input"));
        waitUntil(() -> !activity.isConverting);
        assertTrue(toast(), toast().matches("gone\\.wav: .*gone\\.wav.*"));
        assertEquals(3, activity.completedCount);
        assertEquals(1, activity.loadHistory().length());
        assertTrue(activity.lastResultFile.getName().startsWith("song_"));
    }

    @Test
    public void cancelStopsTheRunningConversion() throws Exception {
        pick(audio("long.wav", 600), audio("next.wav", 1));
        activity.normalizeSwitch.setChecked(true);
        activity.convertButton.performClick();
        // Waits until ffmpeg's progress text (time=) appears in statusNote, so the cancel hits a
        // running session. The 600 s tone with loudnorm runs long enough for that.
        waitUntil(() -> activity.statusNote.contains("time="));
        FFmpegTask session = activity.ffmpegSession;
        activity.cancelButton.performClick();
        waitUntil(() -> !activity.isConverting);
        // The cancelled session ends with code 255, and next.wav stays queued.
        assertEquals(255, session.result.code);
        assertEquals("Conversion canceled", activity.progressText.getText().toString());
        assertEquals(1, activity.queue.size());
        assertTrue(activity.convertButton.isEnabled());
    }

    @Test
    public void argumentsNamesSizesTrimmingAndProgress() throws Exception {
        // Codecs in formatOptions order. At 192 kb/s with both switches off, the output path comes
        // last and no -map_metadata or -af is added.
        String[] codecs = {"libmp3lame", "pcm_s16le", "flac", "libvorbis", "libopus", "aac", "pcm_s16be", "alac", "wavpack"};
        for (int i = 0; i < codecs.length; i++) {
            List<String> args = Arrays.asList(MainActivity.buildFfmpegArgs(new File("/in.wav"), new File("/out.x"),
                    new ConversionOptions(activity.formatOptions[i], 192, false, false)));
            assertEquals(codecs[i], args.get(args.indexOf("-c:a") + 1));
            assertEquals("/out.x", args.get(args.size() - 1));
            assertFalse(args.contains("-map_metadata") || args.contains("-af"));
        }
        // Vorbis kb/s mapped to -q:a: 128 to 4, 160 to 6, 256 to 8, 320 to 10.
        int[][] vorbis = {{128, 4}, {160, 6}, {256, 8}, {320, 10}};
        for (int[] pair : vorbis) {
            List<String> args = Arrays.asList(MainActivity.buildFfmpegArgs(new File("/in.wav"), new File("/out.ogg"),
                    new ConversionOptions(new OutputFormat("OGG Vorbis", "ogg", "audio/ogg"), pair[0], false, false)));
            assertEquals(String.valueOf(pair[1]), args.get(args.indexOf("-q:a") + 1));
        }

        // From the asserted results: " Été 2 " becomes "_t_2", a blank name becomes "audio", and
        // 80 characters are cut to 52.
        assertEquals("_t_2", MainActivity.sanitizeFileName(" Été 2 "));
        assertEquals("audio", MainActivity.sanitizeFileName("   "));
        assertEquals(52, MainActivity.sanitizeFileName("x".repeat(80)).length());
        // Below 1024 the size is shown in B. 1536 is 1.5 × 1024, giving "1.5 KB", and 5242880 is 5
        // × 1024², giving "5.0 MB".
        assertEquals("1023 B", MainActivity.formatSize(1023));
        assertEquals("1.5 KB", MainActivity.formatSize(1536));
        assertEquals("5.0 MB", MainActivity.formatSize(5242880));

        File dir = Files.createTempDirectory("trim").toFile();
        for (int i = 0; i < 5; i++) {
            File file = new File(dir, "f" + i);
            Files.write(file.toPath(), new byte[1]);
            // Modification times rise with i, so f4 is the newest. Keeping 3 deletes f0 and f1.
            file.setLastModified(1000000L * (i + 1));
        }
        MainActivity.trimOldFiles(dir, 3);
        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"f2", "f3", "f4"}, left);

        SourceFile item = new SourceFile(Uri.EMPTY, "song.wav");
        // A time past the end and then a known length of 0 are applied first. After these, the
        // text shows 100%, and 1000 of 4000 ms sets the indicator to 25.
        new ProgressArgs(activity, 4000, item).apply(9000);
        idle();
        new ProgressArgs(activity, 0, item).apply(1000);
        idle();
        assertEquals("Converting file 1 of 1: song.wav (100%)", activity.progressText.getText().toString());
        new ProgressArgs(activity, 4000, item).apply(1000);
        idle();
        assertEquals(25, activity.progressIndicator.getProgress());
    }
}
