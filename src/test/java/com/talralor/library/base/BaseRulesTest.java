/*
 * Checks the rules of the library's base list classes by driving the app's own screens under
 * Robolectric. It covers paging, end footer and empty view in an adapter's updateData, and token
 * and toast handling in RxObserver. It also checks that a failed load-more is requested again, and
 * that the error view's button reloads the list. Each test builds its own activity and runs
 * main-looper work explicitly, through idle or the TestSteps waits, before reading views.
 */
package com.talralor.library.base;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.entity.FolderEntity;
import com.talralor.audiouapp.view.activity.FileListActivity;
import com.talralor.audiouapp.view.activity.FolderListActivity;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.FolderAdapter;
import com.talralor.library.R;
import com.talralor.library.api.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the library base classes, through the app's own list screens and adapters. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    /**
     * Each folder's path is its name after a slash, so "a" gives the path "/a".
     */
    private static List<FolderEntity> folders(String... names) {
        List<FolderEntity> list = new ArrayList<>();
        for (String name : names) list.add(new FolderEntity(name, "/" + name));
        return list;
    }

    /**
     * Runs the tasks queued on the main looper, so posted work is done before the next assertion
     * reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDataReplacesAppendsShowsEmptyAndStopsAtTotal() {
        // setup() takes the activity through create, start and resume, so its RecyclerView and
        // adapter exist before the cast below.
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        FolderAdapter adapter = (FolderAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();

        // The arguments act here as total, page and rows: page 1 replaces the data, a later page
        // appends, and a load-more row follows while fewer rows than the total are held.
        adapter.updateData(activity, 5, 1, folders("a", "b"));
        // The last row's view type is kept so the end-of-list check below can tell a load-more row
        // from the end footer.
        int loadMoreType = adapter.getItemViewType(adapter.getItemCount() - 1);
        assertEquals(3, adapter.getItemCount()); // two items and the load-more row
        adapter.updateData(activity, 5, 2, folders("c", "d"));
        assertEquals(4, adapter.getData().size());
        // Page 1 again drops a, b, c and d and keeps only e.
        adapter.updateData(activity, 5, 1, folders("e"));
        assertEquals("e", adapter.getData().get(0).getName());
        assertEquals(1, adapter.getData().size());

        // e plus f and g makes 3 rows, equal to the total of 3, so the list counts as complete.
        adapter.updateData(activity, 3, 2, folders("f", "g"));
        assertEquals(4, adapter.getItemCount()); // three items and the end footer, no load-more row
        assertNotEquals(loadMoreType, adapter.getItemViewType(3));

        // A total of 0 with no rows leaves the data empty; the empty view is looked up only after
        // idle has run the pending main-looper work.
        adapter.updateData(activity, 0, 1, new ArrayList<FolderEntity>());
        idle();
        assertNotNull(activity.findViewById(R.id.view_empty_tv));
    }

    /** Records what RxObserver asks of its view. */
    public static class RecordingView extends FolderListActivity {
        /**
         * Counts tokenInvalid calls instead of acting on them, so the test can see whether
         * RxObserver asked for one.
         */
        int tokenInvalid;
        @Override
        public void tokenInvalid() {
            tokenInvalid++;
        }
    }

    @Test
    public void onErrorCallsTokenInvalidAndShowsMessageOnlyInDialogMode() {
        RecordingView view = Robolectric.buildActivity(RecordingView.class).setup().get();
        // Observable.error signals on subscribe, so onError has already run when the assertions
        // below execute; code 10001 with the message-showing constructor expects one tokenInvalid
        // call and the message as a toast.
        Observable.<String>error(new ApiException(10001, "token expired"))
                .subscribe(new RxObserver<String>(view, "loading", true) {
                    @Override
                    public void onSuccess(String data) {
                    }
                });
        assertEquals(1, view.tokenInvalid);
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());

        // Clears the toast record so the earlier toast can't satisfy the null check below.
        ShadowToast.reset();
        // Code 500 through the constructor without a message must neither call tokenInvalid again
        // nor show a toast.
        Observable.<String>error(new ApiException(500, "server down"))
                .subscribe(new RxObserver<String>(view, false) {
                    @Override
                    public void onSuccess(String data) {
                    }
                });
        assertEquals(1, view.tokenInvalid);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadMoreKeepsThePage() throws Exception {
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        // The first load-more asks for page 2, one past the starting page 1.
        activity.loadMore();
        assertEquals(2, activity.getPage());
        // After a failure the page is not advanced past the failed one, so the next load-more asks
        // for page 2 again.
        activity.listFailure("net error");
        activity.loadMore();
        assertEquals(2, activity.getPage());
        activity.loadMore(); // page 2 arrived this time
        assertEquals(3, activity.getPage());
        activity.listFailure("net error"); // page 3 fails, then a pull-to-refresh brings page 1
        activity.onRefresh();
        activity.loadMore();
        assertEquals(2, activity.getPage());

        // The same page rules are checked on the list fragment that the main screen shows as its
        // second tab.
        MainActivity main = TestSteps.startMain();
        main.findViewById(com.talralor.audiouapp.R.id.bottom_iv2).performClick();
        idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab2);
        BaseListViewFragment files = (BaseListViewFragment) tab;
        files.loadMore();
        assertEquals(2, files.getPage());
        files.listFailure("net error");
        files.loadMore();
        assertEquals(2, files.getPage());
        // Short sleeps alternating with idle give about 500 ms, 20 rounds of 25 ms, in which
        // background work can post back to the main looper and have that work run.
        for (int i = 0; i < 20; i++) { // lets the list queries started above finish
            Thread.sleep(25);
            idle();
        }
        files.listFailure("net error"); // page 2 fails, then a pull-to-refresh brings page 1
        // The current list object is kept so that the refresh can be detected below, by the
        // adapter holding a different list instance, compared by reference.
        List<?> shown = files.adapter.getData();
        files.onRefresh();
        TestSteps.until(() -> files.adapter.getData() != shown, 10000);
        files.loadMore();
        assertEquals(2, files.getPage());
        TestSteps.run(500); // lets the query started above finish
    }

    @Test
    public void tappingTheErrorViewLoadsTheListAgain() throws Exception {
        FileListActivity screen = Robolectric.buildActivity(FileListActivity.class).setup().get();
        idle();
        RecyclerView folders = screen.findViewById(com.talralor.audiouapp.R.id.folderList);
        // Opening the folder and waiting for its empty view confirms the list loaded with no rows
        // before a failure is simulated.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick(); // an empty folder
        TestSteps.until(() -> screen.findViewById(R.id.view_empty_tv), 10000);
        // The failure replaces the empty view with the error view, so the empty view is absent
        // until the retry button brings the list back.
        screen.listFailure("net error");
        idle();
        assertNull(screen.findViewById(R.id.view_empty_tv));
        screen.findViewById(R.id.error_btn).performClick();
        TestSteps.until(() -> screen.findViewById(R.id.view_empty_tv), 10000);
    }
}
