/*
 * Checks three smaller pieces. The record settings screen stores its choices in CacheUtils and
 * shows them again when reopened. FolderListActivity returns the chosen folder to a caller that
 * started it for a result. InputPopup renames or deletes a row, and handles the copy passed with
 * it. Each setting is chosen through a bottom-list popup, and a freshly built
 * SettingRecordActivity reads back what was stored.
 */
package com.talralor.audiouapp.legacy;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.entity.FolderEntity;
import com.talralor.audiouapp.view.activity.FolderListActivity;
import com.talralor.audiouapp.view.activity.SettingRecordActivity;
import com.talralor.audiouapp.view.weiget.InputPopup;
import com.talralor.library.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingRecordActivity, FolderListActivity and InputPopup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OtherScreensTest {

    /**
     * Builds a fully set-up screen and idles so its views show the stored values.
     */
    private static SettingRecordActivity settings() {
        SettingRecordActivity screen = Robolectric.buildActivity(SettingRecordActivity.class).setup().get();
        Rows.idle();
        return screen;
    }

    /**
     * The list is taken from the latest popup window, so it must be the one this button just
     * opened.
     */
    private static void choose(SettingRecordActivity screen, int button, int position) {
        screen.findViewById(button).performClick();
        Rows.idle();
        RecyclerView list = Rows.popup().findViewById(R.id.bottomList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Rows.idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsStoreAndShowRecordTypeAndChannel() {
        // Positions 0 to 3 store these RecordType strings; after the last choice getString returns
        // null, and a new screen must show the matching label.
        String[] stored = {"2", "3", "8", null};
        String[] shown = {"CNS", "DSP", "AINS", "关闭"};
        for (int p = 0; p < 4; p++) {
            choose(settings(), R.id.btnRecordDenoise, p);
            assertEquals(stored[p], CacheUtils.getInstance().getString("RecordType"));
            // The label is read from a freshly built screen, so it must come from storage, not
            // from the screen that was tapped.
            assertEquals(shown[p], text(settings(), R.id.tvRecordDenoise));
        }
        SettingRecordActivity screen = settings();
        choose(screen, R.id.btnRecordChannel, 0);
        assertEquals("1", CacheUtils.getInstance().getString("RecordChannel"));
        // This time the tapped screen itself is read, so its label must update in place.
        assertEquals("单声道", text(screen, R.id.tvRecordChannel));
        choose(screen, R.id.btnRecordChannel, 1);
        assertEquals("2", CacheUtils.getInstance().getString("RecordChannel"));
        assertEquals("双声道", text(settings(), R.id.tvRecordChannel));
    }

    @Test
    public void folderListReturnsTheChosenFolder() {
        SettingRecordActivity caller = settings();
        FolderListActivity.start(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // start launches the picker for a result with request code 201.
        assertEquals(201, request.requestCode);
        FolderListActivity folders = Robolectric.buildActivity(FolderListActivity.class, request.intent).setup().get();
        Rows.idle();
        RecyclerView list = folders.findViewById(R.id.recyclerView);
        // The test expects the second entry to be the Download folder.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Rows.idle();
        // Choosing a folder finishes the picker with RESULT_OK and the folder in the folder extra.
        assertTrue(folders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        FolderEntity folder = (FolderEntity) shadowOf(folders).getResultIntent().getSerializableExtra("folder");
        assertEquals("Download", folder.getName());
        assertTrue(folder.getPath().endsWith("/Download"));
    }

    @Test
    public void inputPopupRenamesAndDeletes() throws Exception {
        Activity screen = settings();
        AudioInfoTable row = Rows.row("alpha", 0, 1);
        AudioInfoTable copy = Rows.row("alpha_优化", 1, 1);
        String[] renamed = new String[1];
        // The copy, saved with denoise 1, is passed as the popup's second argument alongside the
        // row.
        InputPopup rename = new InputPopup(screen, row, copy);
        // resetName registers a callback that receives the typed name when saving.
        rename.resetName(name -> renamed[0] = name);
        rename.showPopupWindow();
        Rows.idle();
        ((EditText) rename.findViewById(R.id.etName)).setText("talk");
        rename.findViewById(R.id.btnSave).performClick();
        Rows.idle();
        assertEquals("talk", renamed[0]);
        List<AudioInfoTable> rows = LitePal.findAll(AudioInfoTable.class);
        // Both rows are renamed: the row takes the typed name, and the copy takes it with a suffix
        // different from the one it was saved under.
        assertEquals(Arrays.asList("talk", "talk_降噪"), Arrays.asList(rows.get(0).getName(), rows.get(1).getName()));

        // With no copy passed, delete removes only this row and its file; the copy's row and file
        // must remain.
        InputPopup delete = new InputPopup(screen, rows.get(0), null);
        delete.showPopupWindow();
        Rows.idle();
        delete.findViewById(R.id.btnDelete).performClick();
        Rows.idle();
        rows = LitePal.findAll(AudioInfoTable.class);
        assertEquals(1, rows.size());
        assertEquals("talk_降噪", rows.get(0).getName());
        assertFalse(new File(row.getPath()).exists());
        assertTrue(new File(copy.getPath()).exists());
    }
}
