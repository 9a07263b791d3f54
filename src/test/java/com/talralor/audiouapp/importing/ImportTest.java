/*
 * Tests importing audio: the @Before step opens the Files tab from MainActivity, taps import and
 * keeps the intent for FileListActivity, and start builds that activity from the same intent so
 * its result can be handed back with receiveResult. Test media are real files under external
 * storage: wav writes samples through TestSteps.wav and mp3 calls TestSteps.ffmpeg, and both then
 * register the duration and set the modification time that the list sorts and groups by. The tall
 * screen qualifier matters because row looks up view holders without forcing a layout.
 */
package com.talralor.audiouapp.importing;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.entity.FileAdapterEntity;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.view.activity.FileListActivity;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.talralor.audiouapp.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing audio files: Files tab "import" → FileListActivity → back to the Files tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ImportTest {

    /**
     * Started once per test; it receives the import result at the end.
     */
    private MainActivity main;
    /**
     * Reused both to build FileListActivity and to match the result in receiveResult.
     */
    private Intent request;
    private FileListActivity screen;
    /**
     * The folder shown at chooser position 0.
     */
    private File music;

    @Before
    public void openImportScreen() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        main = TestSteps.startMain();
        main.findViewById(R.id.bottom_iv2).performClick();
        idle();
        main.findViewById(R.id.btnImportAudio).performClick();
        idle();
        // The import button must start FileListActivity for a result; the intent is kept for start
        // and receiveResult.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FileListActivity.class.getName(), request.getComponent().getClassName());
    }

    private void start() {
        // setup drives the activity through create, start and resume.
        screen = Robolectric.buildActivity(FileListActivity.class, request).setup().get();
        idle();
    }

    /** Taps a folder of the chooser (0 Music, 1 bluetooth, 2 Download) and waits for its list. */
    private List<FileAdapterEntity> openFolder(int position, int files) throws Exception {
        RecyclerView folders = screen.findViewById(R.id.folderList);
        folders.findViewHolderForAdapterPosition(position).itemView.performClick();
        TextView label = screen.findViewById(R.id.text1);
        // The label ends with a full-width bracketed file count, e.g. "（3）"; it is polled because
        // the list fills in later.
        until(() -> label.getText().toString().endsWith("（" + files + "）"), 20000);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_list).getVisibility());
        return adapter().getData();
    }

    private FileListAdapter adapter() {
        return (FileListAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    private View row(int position, int id) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsAudioUnderFolderGroupedByMonth() throws Exception {
        // A file two folders deep is still listed; notes.txt holds WAV data but is left out, so
        // three files are counted.
        File a = wav(new File(music, "a/b"), "one.wav", 3000, 1600000000000L);
        File b = mp3(music, "two.mp3", 1000, 1600000500000L);
        wav(music, "notes.txt", 1000, 1600000000000L);
        File c = wav(music, "three.wav", 65000, 1700000000000L);
        start();
        List<FileAdapterEntity> rows = openFolder(0, 3);
        // Two month headers plus three files; within a month the newer modification time comes
        // first, so b precedes a.
        assertEquals(5, rows.size());
        assertEquals("2023年11月", rows.get(0).getTimeTitle());
        assertEquals(c.getPath(), rows.get(1).getFileEntity().getPath());
        assertEquals("2020年09月", rows.get(2).getTimeTitle());
        assertEquals(b.getPath(), rows.get(3).getFileEntity().getPath());
        assertEquals(a.getPath(), rows.get(4).getFileEntity().getPath());
        // 65000 ms is shown as minutes and seconds, "01:05".
        assertEquals("01:05", ((TextView) row(1, R.id.tv_duration)).getText().toString());
        assertEquals("WAV", ((TextView) row(1, R.id.tv_type)).getText().toString());
        assertEquals("MP3", ((TextView) row(3, R.id.tv_type)).getText().toString());
        // 65000 ms at 8 kHz mono 16-bit is 1040000 data bytes; with a 44-byte header that is
        // 1040044 bytes, /1024 = 1015.67 KB.
        assertEquals("1015.67KB", ((TextView) row(1, R.id.tv_size)).getText().toString());
    }

    @Test
    public void listsFolderWhoseFilesShareModifiedTimes() throws Exception {
        for (int i = 0; i < 120; i++) {
            // i % 3 gives only three distinct modification times, so most files tie on their sort
            // key.
            wav(music, "clip" + i + ".wav", 1, 1600000000000L + i % 3 * 1000);
        }
        start();
        List<FileAdapterEntity> rows = openFolder(0, 120);
        // All 120 files fall in one month: one header plus 120 rows, newest time first and oldest
        // last.
        assertEquals(121, rows.size());
        assertEquals(1600000002000L, rows.get(1).getFileEntity().getCreateTime());
        assertEquals(1600000000000L, rows.get(120).getFileEntity().getCreateTime());
    }

    @Test
    public void qqTabListsNestedFiles_missingWeChatFolderIsEmpty() throws Exception {
        // A file nested one level below the folder that tab btn3 lists.
        File qq = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/x");
        File a = wav(qq, "qq.wav", 1000, 1600000000000L);
        start();
        screen.findViewById(R.id.btn3).performClick();
        // One header row plus the single file.
        until(() -> adapter().getData().size() == 2, 20000);
        assertEquals(a.getPath(), adapter().getData().get(1).getFileEntity().getPath());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSearch).getVisibility());
        // Tab btn2's folder does not exist: the list is empty, search is hidden and the count
        // reads "（0）".
        screen.findViewById(R.id.btn2).performClick();
        until(() -> adapter().getData().isEmpty(), 20000);
        assertEquals(View.GONE, screen.findViewById(R.id.btnSearch).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.text2)).getText().toString().endsWith("（0）"));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        wav(music, "meeting one.wav", 1000, 1600000000000L);
        mp3(music, "song.mp3", 1000, 1600000000000L);
        wav(music, "meeting two.wav", 1000, 1700000000000L);
        start();
        openFolder(0, 3);
        screen.findViewById(R.id.btnSearch).performClick();
        idle();
        EditText search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.et_search);
        search.setText("meeting");
        idle();
        List<String> names = new ArrayList<>();
        for (FileAdapterEntity row : adapter().getData()) {
            names.add(row.getItemType() == 1 ? row.getTimeTitle() : row.getFileEntity().getName());
        }
        // Headers are rebuilt from the matching rows only, and each match keeps its own month
        // header.
        assertEquals("[2023年11月, meeting two.wav, 2020年09月, meeting one.wav]", names.toString());
    }

    @Test
    public void previewPlaysTappedRowAndPauses() throws Exception {
        File c = wav(music, "three.wav", 65000, 1700000000000L);
        File b = mp3(music, "two.mp3", 2000, 1600000000000L);
        start();
        List<FileAdapterEntity> rows = openFolder(0, 2);
        FileEntity first = rows.get(1).getFileEntity();
        FileEntity second = rows.get(3).getFileEntity();
        // Rows 1 and 3 are the two files, each under its own header.
        row(1, R.id.btn_play).performClick();
        idle();
        assertEquals(1, first.getPlayStatus());
        // The total comes from the registered duration.
        assertEquals(65000, first.getTotal());
        row(1, R.id.btn_play).performClick();
        idle();
        assertEquals(2, first.getPlayStatus());
        row(3, R.id.btn_play).performClick();
        idle();
        // Starting another file resets the first to 0 rather than leaving it paused.
        assertEquals(0, first.getPlayStatus());
        assertEquals(1, second.getPlayStatus());
        assertEquals(2000, second.getTotal());
    }

    @Test
    public void importConvertsAndSavesSelectedFiles() throws Exception {
        wav(music, "three.wav", 1000, 1700000000000L);
        mp3(music, "mp3 two.mp3", 1000, 1600000000000L); // only the extension at the end changes
        wav(music, "skip.wav", 1000, 1500000000000L);
        start();
        openFolder(0, 3);
        // Rows 1 and 3 are three.wav and the MP3; skip.wav, in a third month, is left unselected.
        row(1, R.id.btnSelect).performClick();
        idle();
        row(3, R.id.btnSelect).performClick();
        idle();
        // The import button's label carries the selection count.
        assertTrue(((TextView) screen.findViewById(R.id.btnImportAudio)).getText().toString().endsWith("(2)"));
        screen.findViewById(R.id.btnImportAudio).performClick();
        // Importing finishes the screen at once and returns the selection as "list".
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("list")).size());
        int before = LitePal.findAll(RecordEntity.class).size();
        // Hands the result to MainActivity as if the screen returned; the saves are polled because
        // they land later.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        until(() -> LitePal.findAll(RecordEntity.class).size() == before + 2, 20000);
        List<String> names = new ArrayList<>();
        for (RecordEntity e : LitePal.where("name = ? or name = ?", "three", "mp3 two").find(RecordEntity.class)) {
            // Each imported row stores the same value as path and origin path.
            assertEquals(e.getPath(), e.getOriginPath());
            byte[] header = new byte[44];
            try (RandomAccessFile in = new RandomAccessFile(e.getPath(), "r")) {
                in.readFully(header);
            }
            // In the WAV header, byte 22 is the channel count (1 = mono) and bytes 24–26 the
            // little-endian sample rate, so 8 kHz input is stored at 16000 Hz.
            assertEquals(1, header[22]);
            assertEquals(16000, (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16);
            names.add(e.getName());
        }
        assertEquals(2, names.size());
        // The Files tab list must then show both imported names.
        RecyclerView files = main.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab2)
                .getView().findViewById(R.id.recyclerView);
        until(() -> {
            List<String> shown = new ArrayList<>();
            for (Object row : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) files.getAdapter()).getData()) {
                RecordAdapterEntity r = (RecordAdapterEntity) row;
                if (r.getItemType() == 2) shown.add(r.getRecordEntity().getName());
            }
            return shown.containsAll(names);
        }, 20000);
    }

    @Test
    public void importWithNothingSelectedShowsToast() throws Exception {
        start();
        screen.findViewById(R.id.btnImportAudio).performClick();
        idle();
        // With nothing selected a toast is shown and the screen stays open.
        assertEquals(screen.getString(R.string.no_select_file), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    // helpers

    private static void idle() {
        // Advances the main looper 100 ms per call.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A mono 8 kHz 16-bit WAV written by Java, registered with the retriever and the player. */
    private static File wav(File dir, String name, int ms, long modified) throws Exception {
        dir.mkdirs();
        // 8 samples per millisecond at 8000 Hz; the sine has amplitude 8000 and a period of about
        // 31 samples.
        short[] samples = new short[8 * ms];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (8000 * Math.sin(i / 5.0));
        return media(TestSteps.wav(new File(dir, name), samples, 1, 8000), ms, modified);
    }

    private static File mp3(File dir, String name, int ms, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Asks for a generated sine tone lasting ms/1000 seconds, written to the given path.
        TestSteps.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + ms / 1000.0, file.getPath());
        return media(file, ms, modified);
    }

    private static File media(File file, int ms, long modified) {
        // The retriever shadow gives the listed duration and TestMedia the player's; the
        // modification time is set after the file is written.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        TestMedia.register(file.getPath(), ms);
        file.setLastModified(modified);
        return file;
    }
}
