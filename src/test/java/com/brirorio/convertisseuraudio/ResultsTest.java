/*
 * Checks what the activity does with converted results: open, share, save one, save all, the
 * history list, clearing it and the two links. Each test writes real files into the app's music
 * folder and stores matching JSON entries under the history key of converter_prefs, then
 * refreshHistory() rebuilds the rows from them. Clicking a row makes it the current result for the
 * action buttons. Started intents and pending requests are read through Robolectric's shadow of
 * the activity, and document results are fed back with answer.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ResultsTest extends AppTestCase {
    /**
     * The content Uri the app's file provider is expected to give song.mp3; opening and sharing
     * must both carry it.
     */
    private static final String SHARED_URI =
            "content://com.brirorio.convertisseuraudio.fileprovider/music/SoundSwap/song.mp3";

    /** FileProvider keeps its roots in a static cache, and Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so it is made accessible before its map is cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A result file in the app's output folder and its history entry, in the app's format. */
    private JSONObject entry(String name, String bytes) throws Exception {
        // Files go under SoundSwap in the app's external music folder; size is the written length,
        // so "abc" gives 3, and every entry has the same MP3 format, mime type and date.
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "SoundSwap");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes.getBytes());
        return new JSONObject().put("name", name).put("path", file.getPath()).put("format", "MP3")
                .put("mime", "audio/mpeg").put("size", file.length()).put("date", 1700000000000L);
    }

    private void history(Object... entries) {
        // commit() writes at once, so refreshHistory() reads the new list; entries may be any JSON
        // value, which lets a test store a plain string as a malformed entry.
        activity.getSharedPreferences("converter_prefs", Context.MODE_PRIVATE).edit()
                .putString("history", new JSONArray(java.util.Arrays.asList(entries)).toString()).commit();
        activity.refreshHistory();
    }

    private ViewGroup row(int index) {
        return (ViewGroup) activity.historyList.getChildAt(index);
    }

    private View saveButtonOf(int index) {
        // The save button is the second child of the row's first child group.
        return ((ViewGroup) row(index).getChildAt(0)).getChildAt(1);
    }

    private Intent started() {
        // Robolectric removes the intent it returns here, so each call gives the next started
        // activity and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String read(String path) throws Exception {
        // Paths are relative to root, where the documents made by file and the picked tree end up,
        // as the tests' reads show.
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    @Test
    public void openNeedsAResultAndGrantsTheFileProviderUri() throws Exception {
        // With no history, open only shows a toast and starts nothing.
        activity.openButton.performClick();
        assertEquals("No converted file yet", toast());
        assertNull(started());

        history(entry("song.mp3", "abc"));
        row(0).performClick();
        activity.openButton.performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(SHARED_URI, open.getData().toString());
        assertEquals("audio/mpeg", open.getType());
        // The read grant lets the viewing app open a content Uri it does not own.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSendsTheSameUriInAChooser() throws Exception {
        history(entry("song.mp3", "abc"));
        row(0).performClick();
        activity.shareButton.performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps its send Intent in a chooser, so the stream Uri is read from the inner
        // Intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARED_URI, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveCopiesTheChosenFileIntoTheDocument() throws Exception {
        JSONObject first = entry("first.mp3", "first bytes");
        history(first, entry("second.mp3", "second bytes"));
        row(0).performClick();
        activity.exportButton.performClick();
        // answer replies to the pending create-document request with this result and returns that
        // request; the app then copies the selected row's bytes into the chosen document.
        Intent request = answer(new Intent().setData(file("saved.mp3", new byte[0])));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("first.mp3", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("first bytes", read("saved.mp3"));
        assertEquals("File saved", toast());

        // A row's own save button saves that row, second.mp3 here, although row 0 is the selected
        // result.
        saveButtonOf(1).performClick();
        assertEquals("second.mp3", answer(new Intent().setData(file("row.mp3", new byte[0])))
                .getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("second bytes", read("row.mp3"));

        // Once the source file is gone, saving shows a toast and starts no create-document
        // request.
        new File(first.getString("path")).delete();
        saveButtonOf(0).performClick();
        assertEquals("The file no longer exists", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void historyRowsShowResultsNewestFirst() throws Exception {
        JSONObject[] entries = new JSONObject[8];
        // Eight 1536-byte entries fill the history; after one conversion it still holds eight, the
        // new result (name starting new_) is first, old7 is dropped and old6 becomes last.
        for (int i = 0; i < 8; i++) entries[i] = entry("old" + i + ".mp3", "x".repeat(1536));
        history((Object[]) entries);
        pick(audio("new.wav", 1));
        convert();
        assertEquals(8, activity.historyList.getChildCount());
        assertTrue(activity.loadHistory().getJSONObject(0).getString("name").startsWith("new_"));
        assertEquals("old6.mp3", activity.loadHistory().getJSONObject(7).getString("name"));

        JSONObject gone = entry("gone.mp3", "x");
        new File(gone.getString("path")).delete();
        // The malformed string gets no row, but the entry whose file was deleted still does, so
        // row 0 is gone.mp3 and row 1 is old1.
        history(gone, "malformed", entries[1]);
        assertEquals(2, activity.historyList.getChildCount());
        row(1).performClick();
        assertEquals("old1.mp3", activity.resultNameText.getText().toString());
        // 1536 bytes show as 1.5 KB, since 1536 / 1024 = 1.5, after the format and a middle dot.
        assertEquals("MP3 · 1.5 KB", activity.resultInfoText.getText().toString());
        // Selecting the row of the missing file only shows a toast, and old1 stays the current
        // result.
        row(0).performClick();
        assertEquals("The file no longer exists", toast());
        assertEquals("old1.mp3", activity.resultNameText.getText().toString());
    }

    @Test
    public void saveAllWritesTheHistoryIntoThePickedFolder() throws Exception {
        // With no history, save all only shows a toast and asks for no folder.
        activity.saveAllButton.performClick();
        assertEquals("No converted file yet", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        JSONObject gone = entry("gone.mp3", "x");
        history(entry("a.mp3", "aaa"), gone, entry("b.mp3", "bbb"));
        new File(gone.getString("path")).delete();
        activity.saveAllButton.performClick();
        // The folder comes back as a tree document Uri with a read grant; the copying finishes
        // later, so the test waits for the summary toast, where the deleted file counts as the one
        // failure and a and b are copied.
        Intent request = answer(new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.files", "picked"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        waitUntil(() -> toast() != null && toast().contains("failed"));
        assertEquals("2 saved, 1 failed", toast());
        assertEquals("aaa", read("picked/a.mp3"));
        assertEquals("bbb", read("picked/b.mp3"));
    }

    @Test
    public void clearHistoryEmptiesTheList() throws Exception {
        history(entry("song.mp3", "abc"));
        activity.clearHistoryButton.performClick();
        assertEquals(0, activity.historyList.getChildCount());
        assertEquals(View.VISIBLE, activity.emptyHistoryText.getVisibility());
        assertFalse(activity.saveAllButton.isEnabled());
        assertFalse(activity.clearHistoryButton.isEnabled());
    }

    @Test
    public void linksOpenTheirPages() {
        // Each link starts a view intent for its page, read in click order from the started
        // activities.
        activity.websiteLinkText.performClick();
        assertEquals(Uri.parse("https://example.com/"), started().getData());
        activity.privacyPolicyText.performClick();
        Intent policy = started();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://example.com/privacy"), policy.getData());
    }
}
