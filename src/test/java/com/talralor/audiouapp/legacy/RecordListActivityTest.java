/*
 * Exercises RecordListActivity over three saved rows, alpha and gamma with denoise 0 and beta with
 * denoise 1, built fresh before each test. Tests read the list back through the adapter's data and
 * drive it by clicks on the activity's views, its rows and its popups, idling the main looper
 * after each step. They cover: newest-first order with a count in the title, search run only on
 * the keyboard action, filtering by denoise flag, inline playback with seek and pause, a missing
 * file, batch delete, navigation buttons, and importing files returned by FileListActivity.
 */
package com.talralor.audiouapp.legacy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.view.activity.FileListActivity;
import com.talralor.audiouapp.view.activity.SettingRecordActivity;
import com.talralor.audiouapp.view.activity.RecordListActivity;
import com.talralor.audiouapp.view.adapter.RecordListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RecordListActivity, started by intent on AudioInfoTable rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RecordListActivityTest {

    private RecordListActivity screen;
    /**
     * a and c are kept to reach their files later; beta is only needed in the table.
     */
    private AudioInfoTable a, c;

    @Before
    public void start() throws Exception {
        // Made in this order, each a little later than the last, so the list shows gamma, beta,
        // alpha.
        a = Rows.row("alpha", 0, 2);
        Rows.row("beta", 1, 2);
        c = Rows.row("gamma", 0, 2);
        screen = Robolectric.buildActivity(RecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordListActivity.class)).setup().get();
        Rows.idle();
    }

    private RecordListAdapter adapter() {
        return (RecordListAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    private String names() {
        return Rows.names(adapter().getData());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Rows.idle();
    }

    @Test
    public void listsNewestFirst() {
        assertEquals("[gamma, beta, alpha]", names());
        // The title shows the total row count.
        assertEquals("录音文件(3)", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void searchesOnTheKeyboardSearchAction() {
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("et");
        Rows.idle();
        // Typing alone filters nothing; the list only changes on the search action below.
        assertEquals("[gamma, beta, alpha]", names());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Rows.idle();
        // Of the three names, only beta contains "et".
        assertEquals("[beta]", names());
    }

    @Test
    public void filtersDenoisedOriginalAndAll() {
        int[] buttons = {R.id.btnType1, R.id.btnType2, R.id.btnTypeAll};
        // Type1 shows the denoise 1 row, Type2 the denoise 0 rows, and All restores everything;
        // the filter popup is reopened before each choice.
        String[] expected = {"[beta]", "[gamma, alpha]", "[gamma, beta, alpha]"};
        for (int i = 0; i < 3; i++) {
            click(R.id.btnFilter);
            Rows.popup().findViewById(buttons[i]).performClick();
            Rows.idle();
            assertEquals(expected[i], names());
        }
    }

    @Test
    public void playsInlineSeeksAndPauses() {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Position 0 is gamma, the newest row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlayAudio).performClick();
        Rows.idle();
        AudioInfoTable row = adapter().getItem(0);
        // Play status 1 means playing; total is the two-second file in ms, and current has moved
        // past zero after 300 ms of idling.
        assertEquals(1, row.getPlayStatus());
        assertEquals(2000, row.getTotal());
        assertTrue(row.getCurrent() > 0);
        RecordListAdapter.RecordListItemViewHolder holder =
                (RecordListAdapter.RecordListItemViewHolder) list.findViewHolderForAdapterPosition(0);
        SeekBar seekBar = holder.itemView.findViewById(R.id.seekBar);
        // The holder's listener methods are called directly in start, set, stop order, as a drag
        // would call them.
        holder.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1500);
        holder.onStopTrackingTouch(seekBar);
        Rows.idle();
        // After the seek, playback continues from at least 1500 ms.
        assertTrue(row.getCurrent() >= 1500);
        // A second tap pauses: status becomes 2 and current stays fixed across another idle.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlayAudio).performClick();
        Rows.idle();
        int paused = row.getCurrent();
        Rows.idle();
        assertEquals(2, row.getPlayStatus());
        assertEquals(paused, row.getCurrent());
        // After playing, the stored row's isNew must read 1.
        assertEquals(1, LitePal.findAll(AudioInfoTable.class, row.getId()).get(0).getIsNew());
    }

    @Test
    public void aMissingFileIsNotPlayed() throws Exception {
        // c is gamma, at position 0, so its play button is the one tapped below.
        new File(c.getPath()).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(c.getPath()), new FileNotFoundException(c.getPath()));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlayAudio).performClick();
        Rows.idle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // A failed load leaves play status at 0, not playing.
        assertEquals(0, adapter().getItem(0).getPlayStatus());
    }

    @Test
    public void deleteModeDeletesSelectedRowsAndFilesOrCancels() {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A long press on any row enters delete mode.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Rows.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteView).getVisibility());
        click(R.id.btnDeleteCancel);
        // Cancel hides the delete button bar and removes nothing from the table.
        assertEquals(View.GONE, screen.findViewById(R.id.btnDeleteView).getVisibility());
        assertEquals(3, LitePal.findAll(AudioInfoTable.class).size());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Rows.idle();
        // Select all, then delete, removes every row and its file.
        click(R.id.btnSelectAll);
        click(R.id.btnDelete);
        assertEquals(0, LitePal.findAll(AudioInfoTable.class).size());
        assertEquals("[]", names());
        assertFalse(new File(a.getPath()).exists() || new File(c.getPath()).exists());
    }

    @Test
    public void settingsAndRecordButtonsOpenTheirScreens() {
        click(R.id.btnSetting);
        assertEquals(SettingRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btnGoRecord);
        assertTrue(Rows.popup().findViewById(R.id.btnRecord).isShown());
    }

    @Test
    public void importsChosenFilesAsRows() throws Exception {
        click(R.id.btnImportAudio);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Import asks FileListActivity for a result with request code 1000.
        assertEquals(1000, request.requestCode);
        assertEquals(FileListActivity.class.getName(), request.intent.getComponent().getClassName());
        File mp3 = new File(screen.getCacheDir(), "song.mp3");
        // The file named song.mp3 holds alpha's WAV bytes.
        Files.copy(new File(a.getPath()).toPath(), mp3.toPath());
        ArrayList<FileEntity> chosen = new ArrayList<>();
        chosen.add(new FileEntity("song.mp3", mp3.getPath(), "", "MP3", 2000));
        // receiveResult delivers the chosen list to the activity's result handler as the picker
        // would.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("list", chosen));
        // The import runs in the background, and the new row is named with a .wav extension.
        TestSteps.until(() -> names().contains("song.wav"), 15000);
        AudioInfoTable imported = adapter().getItem(0);
        assertEquals("song.wav", imported.getName());
        // The imported row is the newest, at position 0, and has type 1.
        assertEquals(1, imported.getType());
        assertTrue(new File(imported.getPath()).exists());
    }
}
