/*
 * Base of the app's Robolectric tests. Before each test it creates a fresh temporary folder,
 * registers FilesProvider over it under the authority test.files, and takes MainActivity through
 * setup to resumed. The helpers map files to content URIs and write raw bytes. They generate real
 * audio and run host commands with external tools. They answer the activity's started-for-result
 * intent as a file picker would, and they pump the main looper until worker threads have posted
 * their results. Subclasses drive the lifecycle through controller and read state through
 * activity.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as a launcher would, with a documents provider ("test.files") that stands
 * in for the device's: it serves files from a folder, names them (except names starting with
 * "unnamed") and creates documents in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so the provider instance created by Robolectric can reach the folder; it is replaced
     * before each test.
     */
    static File root;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    public static final class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            String name = uri.getLastPathSegment();
            // A name starting with "unnamed" yields an empty cursor, so the app finds no display
            // name for that document.
            if (!name.startsWith("unnamed")) cursor.addRow(new Object[]{name});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI path is read relative to root, the reverse of uri(), so both map the same
            // file.
            return ParcelFileDescriptor.open(new File(root, uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.createDocument reaches the provider through call. The new document
            // goes under picked/ with the requested display name, and the MIME type and parent URI
            // are ignored. Only the parent folder is made here, and the file itself appears when
            // the app writes to the returned URI.
            File file = new File(root, "picked/" + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            file.getParentFile().mkdirs();
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, uri(file));
            return out;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void startApp() throws IOException {
        root = Files.createTempDirectory("provider").toFile();
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static Uri uri(File file) {
        return Uri.parse("content://test.files" + file.getAbsolutePath().substring(root.getAbsolutePath().length()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads and ffmpeg post to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 60 s of wall time. Each round sleeps 10 ms so worker threads can run, then
        // idles the looper to run what they posted.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Writes a file into the provider's folder and gives its content URI. */
    static Uri file(String name, byte[] bytes) throws IOException {
        File file = new File(root, name);
        Files.write(file.toPath(), bytes);
        return uri(file);
    }

    /** Makes real audio with ffmpeg (a 440 Hz tone) in the provider's folder. */
    static Uri audio(String name, int seconds, String... options) throws Exception {
        // Uses ffmpeg's lavfi sine source for the given number of seconds. -y overwrites an
        // existing file.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds));
        // The extra options, such as -metadata, come before the output path so they apply to the
        // output.
        command.addAll(Arrays.asList(options));
        command.add(new File(root, name).getPath());
        // Fails the test when ffmpeg exits with a nonzero status.
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return uri(new File(root, name));
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout, so error text is returned along with the normal output,
        // trimmed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }

    /** The activity that the app started for a result, answered with data (null: cancelled). */
    Intent answer(Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // A null answer is delivered as RESULT_CANCELED, anything else as RESULT_OK.
        shadow.receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
        return request;
    }

    /** Picks files through the select button and the picker. */
    Intent pick(Uri... uris) {
        activity.selectButton.performClick();
        Intent data = new Intent();
        // The first URI seeds the ClipData and the rest are appended in order. At least one URI is
        // needed.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        data.setClipData(clip);
        return answer(data);
    }

    void convert() throws InterruptedException {
        activity.convertButton.performClick();
        waitUntil(() -> !activity.isConverting);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
