/*
 * Covers HomeFragment's record list, hosted in a SettingRecordActivity, and RecordPlayActivity,
 * the player that list opens. Rows come from Rows.row, so each has a real WAV tone file. Playback
 * time is advanced by idling the main looper. The player tests check the seek bar and time labels
 * after each control. They also check the failure path for a missing file, and that the player's
 * denoise button drives the same popup audition as the list.
 */
package com.talralor.audiouapp.legacy;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.view.activity.RecordPlayActivity;
import com.talralor.audiouapp.view.activity.SettingRecordActivity;
import com.talralor.audiouapp.view.adapter.HomeRecordListAdapter;
import com.talralor.audiouapp.view.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment's list (hosted in a BaseActivity) and the RecordPlayActivity it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeAndPlayTest {

    @Test
    public void homeListsRowsDeletesOnLongPressAndOpensThePlayer() throws Exception {
        Rows.row("alpha", 0, 2);
        Rows.row("beta", 0, 2);
        SettingRecordActivity host = Robolectric.buildActivity(SettingRecordActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups below;
        // android.R.id.content is the host's root container.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Rows.idle();
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        HomeRecordListAdapter adapter = (HomeRecordListAdapter) list.getAdapter();
        // alpha was made first and comes first here, so this list is oldest first, unlike
        // RecordListActivity.
        assertEquals("[alpha, beta]", Rows.names(adapter.getData()));

        // A long press opens a popup whose delete button must remove the row from both the table
        // and the adapter.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Rows.idle();
        Rows.popup().findViewById(R.id.btnDelete).performClick();
        Rows.idle();
        List<AudioInfoTable> left = LitePal.findAll(AudioInfoTable.class);
        assertEquals(1, left.size());
        assertEquals(1, adapter.getData().size());

        // Tapping the remaining row starts the player with the row passed as a serializable extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Rows.idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RecordPlayActivity.class.getName(), open.getComponent().getClassName());
        String name = ((AudioInfoTable) open.getSerializableExtra("audioInfoTable")).getName();
        assertEquals(left.get(0).getName(), name);
        // After opening, the stored row's isNew must read 1.
        assertEquals(1, LitePal.findAll(AudioInfoTable.class).get(0).getIsNew());
    }

    @Test
    public void playerPlaysPausesSkipsAndSeeks() throws Exception {
        // Forty seconds leaves room for the 15-second jumps below without reaching either end.
        AudioInfoTable row = Rows.row("long", 0, 40);
        RecordPlayActivity player = player(row);
        Rows.idle();
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The seek bar's max is the duration in milliseconds.
        assertEquals(40000, seekBar.getMax());
        assertEquals("00:40", ((TextView) player.findViewById(R.id.tvTotal)).getText().toString());

        player.findViewById(R.id.btnPlay).performClick();
        tick(2);
        assertTrue(seekBar.getProgress() >= 2000);
        // Advance jumps about 15 s: from at least 2000 ms, progress must pass 17000 after one more
        // second.
        player.findViewById(R.id.btnAdvance).performClick();
        tick(1);
        assertTrue(seekBar.getProgress() > 17000);
        // Back jumps about 15 s the other way: from above 18000, progress must fall below 10000.
        player.findViewById(R.id.btnBack).performClick();
        tick(1);
        assertTrue(seekBar.getProgress() < 10000);
        seekBar.setProgress(30000);
        ((SeekBar.OnSeekBarChangeListener) player).onStopTrackingTouch(seekBar);
        tick(1);
        assertTrue(seekBar.getProgress() > 30000);

        // A second tap on play pauses, and progress must then hold still across two seconds.
        player.findViewById(R.id.btnPlay).performClick();
        int paused = seekBar.getProgress();
        tick(2);
        assertEquals(paused, seekBar.getProgress());
        // The pause falls a little after 30 s, so the current-time label reads 00:3x.
        assertTrue(((TextView) player.findViewById(R.id.tvCurrent)).getText().toString().startsWith("00:3"));
        player.findViewById(R.id.btnBack).performClick(); // while paused: plays on, and the progress follows
        tick(2);
        // Example: paused at 31200 ms, Back goes to about 16200, and after two seconds of play the
        // bar must be above 17200.
        assertTrue(seekBar.getProgress() > paused - 15000 + 1000);
    }

    @Test
    public void playerOfAMissingFileSaysSoAndCloses() throws Exception {
        AudioInfoTable row = Rows.row("gone", 0, 1);
        new File(row.getPath()).delete();
        // Deleting the file alone does not make the shadow player fail; registering a
        // FileNotFoundException for that data source makes setting the source throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(row.getPath()), new FileNotFoundException(row.getPath()));
        RecordPlayActivity player = player(row);
        Rows.idle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // A failed load shows the toast and finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerDenoiseButtonAuditionsThroughDenoisePopup() throws Exception {
        AudioInfoTable row = Rows.row("talk", 0, 1);
        RecordPlayActivity player = player(row);
        player.findViewById(R.id.btnDenoise).performClick();
        Rows.idle();
        View popup = Rows.popup();
        popup.findViewById(R.id.typeCns).performClick();
        Rows.idle();
        int[] played = {0};
        // Only byte counts are kept here; the test checks that an audition played, not what it
        // contains.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
        popup.findViewById(R.id.btnPlayDenoise).performClick();
        TestSteps.until(() -> played[0] > 0, 15000);
        // Over 16000 bytes must be played from this one-second row.
        assertTrue(played[0] > 16000);
    }

    /**
     * setup runs create, start and resume with the row in the extra the activity reads.
     */
    private static RecordPlayActivity player(AudioInfoTable row) {
        return Robolectric.buildActivity(RecordPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RecordPlayActivity.class).putExtra("audioInfoTable", row)).setup().get();
    }

    /**
     * The extra 50 ms lets work scheduled exactly on the last whole second run.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds * 1000 + 50, TimeUnit.MILLISECONDS);
    }
}
