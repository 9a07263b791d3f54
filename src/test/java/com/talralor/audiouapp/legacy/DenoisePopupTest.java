/*
 * Drives the denoise popup opened from the first row of RecordListActivity. Setup saves one
 * two-second row and taps that row's denoise button. Each test then picks options, auditions or
 * saves. Audition output is captured from the shadow AudioTrack and compared with the WAV's PCM
 * body. Saves are checked through the LitePal table. Private fields are read by reflection to see
 * the popup's chosen parameters and the activity's progress dialog.
 */
package com.talralor.audiouapp.legacy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.view.activity.RecordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DenoisePopup, opened from a row of RecordListActivity: choose, audition, save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DenoisePopupTest {

    private RecordListActivity screen;
    private AudioInfoTable row;
    private View popup;

    @Before
    public void open() throws Exception {
        // The single row sits at adapter position 0, which the click below relies on.
        row = Rows.row("alpha", 0, 2);
        screen = Robolectric.buildActivity(RecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordListActivity.class)).setup().get();
        // Idling 300 ms of main-looper time lets the list bind its holders before one is looked up
        // by position.
        Rows.idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDenoise).performClick();
        Rows.idle();
        popup = Rows.popup();
    }

    private void tap(int id) {
        popup.findViewById(id).performClick();
        Rows.idle();
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses and throws NoSuchFieldException for an absent name.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void auditionPlaysTheChosenProcessing() throws Exception {
        // CNS is chosen and its level set to 25 before switching to BAM; the later assertion still
        // expects level 25, so the level survives the type switch.
        tap(R.id.typeCns);
        ((SeekBar) popup.findViewById(R.id.seekBar40)).setProgress(25);
        tap(R.id.typeBam);
        // Each toggle is tapped once from its default, and the flags assertion below expects all
        // three on afterwards.
        for (int id : new int[]{R.id.isOpenAgc, R.id.isOpenEmpty, R.id.isOpenReverb}) tap(id);
        ((Spinner) popup.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) popup.findViewById(R.id.spinner2)).setSelection(1);
        Rows.idle();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to any shadow AudioTrack is appended, so played ends up holding the
        // whole audition output.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        TextView play = popup.findViewById(R.id.btnPlayDenoise);
        tap(R.id.btnPlayDenoise);
        // Waits up to 15 s until some audio has arrived and the play button shows its idle label
        // again, meaning the audition has ended.
        TestSteps.until(() -> played.size() > 0 && "试听".contentEquals(play.getText()), 15000);

        // The parameters are reached through the activity's private denoisePopup field and then
        // the popup's params field, so renaming either breaks this test.
        DenoiseManager.Params params = (DenoiseManager.Params) field(field(screen, "denoisePopup"), "params");
        assertEquals(Arrays.asList(2, 25, 4, 2, 1), Arrays.asList(params.getModel(), params.getLevel(),
                params.getEffect(), params.getEffectLevel(), params.getReverbLevel()));
        assertTrue(params.isAgc() && params.isEmpty() && params.isOpenReverb() && params.isEnableDenoise());
        byte[] original = Files.readAllBytes(new File(row.getPath()).toPath());
        // Skips the 44-byte WAV header; a two-second 16 kHz mono file of 16-bit samples leaves
        // 64000 PCM bytes.
        byte[] pcm = Arrays.copyOfRange(original, 44, original.length);
        // More than half the input length must have been played, over 32000 bytes here, so a short
        // or empty audition fails.
        assertTrue(played.size() > pcm.length / 2);
        // Output identical to the input PCM would mean no processing was applied.
        assertFalse(Arrays.equals(pcm, played.toByteArray()));
    }

    @Test
    public void saveStoresTheDspResultAsANewRow() throws Exception {
        tap(R.id.typeDsp);
        tap(R.id.btnSaveDenoise);
        // The save runs in the background; the wait ends once the table holds a second row.
        TestSteps.until(() -> LitePal.findAll(AudioInfoTable.class).size() == 2, 15000);
        List<AudioInfoTable> rows = LitePal.where("name = ?", "alpha_优化").find(AudioInfoTable.class);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getDenoise());
        File saved = new File(rows.get(0).getPath());
        // More than the header plus 16000 bytes, which is half a second of 16-bit mono audio at 16
        // kHz.
        assertTrue(saved.length() > 44 + 16000);
        assertFalse(saved.getPath().equals(row.getPath()));
    }

    @Test
    public void leavingTheListDuringASaveStopsItAndClosesItsDialog() throws Exception {
        // A 300-second row keeps the save running long enough to still be under way at destroy
        // time; being newer than setup's row, it sits at position 0.
        Rows.row("long", 0, 300);
        // A second activity kept as a controller so its lifecycle can be driven; popup is
        // reassigned to the one this activity opens.
        ActivityController<RecordListActivity> list = Robolectric.buildActivity(RecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordListActivity.class)).setup();
        Rows.idle();
        ((RecyclerView) list.get().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btnDenoise).performClick();
        Rows.idle();
        popup = Rows.popup();
        tap(R.id.typeDsp);
        tap(R.id.btnSaveDenoise);
        // Waits until the activity's private progressDialog field has been set.
        Dialog progress = TestSteps.until(() -> (Dialog) field(list.get(), "progressDialog"), 15000);
        assertTrue(progress.isShowing());
        list.pause().stop().destroy();
        // The dialog is checked right after destroy, so it must be dismissed synchronously during
        // teardown.
        assertFalse(progress.isShowing());
        TestSteps.run(3000);
        // The two rows are setup's alpha and this test's long row, so a count of 2 means no third
        // row was written.
        assertEquals(2, LitePal.findAll(AudioInfoTable.class).size()); // no saved result
    }

    @Test
    public void saveWithNothingChosenIsRefused() throws Exception {
        // No processing type has been tapped before saving.
        tap(R.id.btnSaveDenoise);
        Rows.idle();
        assertEquals("未选择任何优化", ShadowToast.getTextOfLatestToast());
        // The sleep and extra idle give any background save time to write a row, which must not
        // appear.
        Thread.sleep(300);
        Rows.idle();
        assertEquals(1, LitePal.findAll(AudioInfoTable.class).size());
    }
}
