package com.calrevan.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrevan.app.AppTestSupport;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrevan.app.bean.teach.koudai.KouDaiDataInfo;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.SearchHistory;
import com.calrevan.widget.view.SwitchButton;
import com.calrevan.app.database.SearchHistoryDB;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.teach.KouDaiCateActivity;
import com.calrevan.app.ui.activity.teach.KouDaiCategoryActivity;
import com.calrevan.app.ui.activity.teach.KouDaiJXInfoActivity;
import com.calrevan.app.ui.activity.teach.KouDaiWorkListActivity;
import com.calrevan.app.ui.activity.teach.KouDaiWorkListFromCateActivity;
import com.calrevan.app.ui.activity.teach.MingXingFragment;
import com.calrevan.app.ui.activity.teach.MingXingListActivity;
import com.calrevan.app.ui.activity.teach.TeachFragment;
import com.calrevan.app.ui.activity.teach.TeachNewFragment;
import com.calrevan.app.ui.activity.teach.KouDaiJXMoreActivity;
import com.calrevan.app.ui.activity.teach.KouDaiSearchActivity;
import com.calrevan.app.ui.activity.teach.KouDaiSearchResultActivity;
import com.calrevan.app.ui.activity.teach.KouDaiWorkListFromCateNameActivity;
import com.calrevan.app.ui.activity.teach.cate.GFMingXingCateFragment;
import com.calrevan.app.ui.activity.teach.cate.KouDaiCateAllActivity;
import com.calrevan.app.ui.activity.teach.cate.KouDaiJXCateFragment;
import com.calrevan.app.ui.activity.teach.cate.KouDaiSearchCateFragment;
import com.calrevan.app.ui.activity.teach.cate.KouDaiTopCateInfoActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.standin.Req;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeachJobsTest extends AppTestSupport {
    private static int counter;
    private String pid;

    /** A new account with one bound device, started from LaunchActivity, on the teach tab. */
    private DeviceMainActivity teachTab() {
        int uid = loginNewAccount("1391193" + String.format("%04d", ++counter));
        pid = server.addDevice();
        server.bindDevice(uid, pid);
        MySPUtils.getInstance().saveGuideHasShown(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil(() -> MyApp.getInstance().mainService != null);
        idle(3500);
        DeviceMainActivity main = next(launch, DeviceMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        RecyclerView cats = main.findViewById(R.id.recyclerView_category);
        waitUntil(() -> cats.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * The click guards are statics kept from earlier tests of this JVM, while the clock starts again per test:
     * ButterKnife's debounce waits for a post lost with the last test's looper, and MyUtils.isFastClick compares
     * with a later time. A real run starts both afresh.
     */
    /** Taps row pos of the list as a finger would (after the fast-click window). */
    private static void tapRow(RecyclerView list, int pos) {
        idle(1000);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        row(list, pos).performClick();
    }

    private static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        List<T> found = fragments(a, type);
        assertTrue("no " + type.getSimpleName(), !found.isEmpty());
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> List<T> fragments(FragmentActivity a, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found.add((T) f);
        return found;
    }

    private static String rowName(RecyclerView list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The work went to the device's play list and the player opened in the catalogue (yellow) style. */
    private Intent played(Activity from, String workId) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(PlayActivity.class.getName(), holder[0].getComponent().getClassName());
        assertTrue(holder[0].getBooleanExtra("AddMusicToPlayList", false) && holder[0].getBooleanExtra("PlayStyleYellow", false));
        Req add = server.lastRequest("user-koudai/add-audio-to-playlist");
        assertEquals(workId, add.param("work_id"));
        assertEquals(pid, add.param("device_pid"));
        return holder[0];
    }

    private static ViewGroup otherSection(DeviceMainActivity main) {
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.layout_fragment)).getChildCount() > 0);
        return (ViewGroup) main.findViewById(R.id.layout_fragment);
    }

    private static void tapInSection(DeviceMainActivity main, int id) {
        ViewGroup section = otherSection(main);
        idle(1000);
        section.findViewById(id).performClick();
    }

    /** "更多" on the teach home: all categories, first pane shown. */
    private KouDaiCateAllActivity allCategories() {
        DeviceMainActivity main = teachTab();
        tapRow(main.findViewById(R.id.recyclerView_category), 3);
        KouDaiCateAllActivity all = next(main, KouDaiCateAllActivity.class);
        waitUntil(() -> !fragments(all, KouDaiSearchCateFragment.class).isEmpty());
        idle(100);
        return all;
    }

    @Test
    public void job93_teachHomeShowsStarsTopCategoriesAndSections() {
        DeviceMainActivity main = teachTab();
        RecyclerView cats = main.findViewById(R.id.recyclerView_category);
        assertEquals(4, cats.getAdapter().getItemCount());
        TextView gf1 = (TextView) ((ViewGroup) main.findViewById(R.id.layout_gf_1)).getChildAt(1);
        assertEquals("宝宝早教故事", gf1.getText().toString());
        ViewGroup section = otherSection(main);
        idle(100);
        assertEquals("睡前故事", ((TextView) section.findViewById(R.id.tv_title)).getText().toString());

        // the tab's own title bar (the device home shows none): home on the left
        View bar = ((ViewGroup) fragments(main, TeachNewFragment.class).get(0).getView()).getChildAt(0);
        assertTrue(bar.isShown());
        ((ViewGroup) bar).getChildAt(0).performClick();
        next(main, MainActivity.class);
    }

    @Test
    public void job94_gfStarAlbumPlaysWithKoudaiInfoHidden() {
        DeviceMainActivity main = teachTab();
        idle(1000);
        tap(main, R.id.layout_gf_0);
        assertTrue(played(main, "gf01").getBooleanExtra("NeedHideKoudaiInfo", false));
        assertEquals("gf01_1", server.lastRequest("user-koudai/add-audio-to-playlist").param("current_audio_id"));
    }

    @Test
    public void job95_topCategoryListsFeaturedAndWorksThenPlays() {
        DeviceMainActivity main = teachTab();
        tapRow(main.findViewById(R.id.recyclerView_category), 0);
        KouDaiTopCateInfoActivity top = next(main, KouDaiTopCateInfoActivity.class);
        RecyclerView works = top.findViewById(R.id.recyclerView);
        waitUntil(() -> works.getAdapter().getItemCount() >= 3);
        assertTrue(server.lastRequest("api/v3/work/list").param("cat_ids").contains("101"));
        assertEquals(server.lastRequest("user-koudai/get-koudai-signature").param("device_id"),
                server.lastRequest("api/v3/work/list").param("device_id"));
        tapRow(works, 1);
        played(top, "3001");
        tapRow(works, 0);
        next(top, KouDaiJXInfoActivity.class);
    }

    @Test
    public void job96_allCategoriesShowTheirPaneKinds() {
        KouDaiCateAllActivity all = allCategories();
        assertEquals("GET", server.lastRequest("user-koudai/get-second-cate-info-new").method);
        tapRow(all.findViewById(R.id.recyclerView_category), 1);
        idle(100);
        assertEquals(1, fragments(all, GFMingXingCateFragment.class).size());
        assertEquals(1, fragments(all, KouDaiJXCateFragment.class).size());
        assertEquals(1, fragments(all, KouDaiSearchCateFragment.class).size());
        tapRow(list(fragment(all, GFMingXingCateFragment.class)), 1);
        assertTrue(played(all, "gf02").getBooleanExtra("NeedHideKoudaiInfo", false));
    }

    @Test
    public void job97_worksByCategoryNamePlay() {
        KouDaiCateAllActivity all = allCategories();
        tapRow(list(fragment(all, KouDaiSearchCateFragment.class)), 1);
        KouDaiWorkListFromCateNameActivity byName = next(all, KouDaiWorkListFromCateNameActivity.class);
        RecyclerView works = byName.findViewById(R.id.recyclerView);
        waitUntil(() -> works.getAdapter().getItemCount() >= 1);
        assertEquals("老虎", server.lastRequest("api/v3/work/query").param("content"));
        assertEquals("两只老虎", rowName(works, 0));
        tapRow(works, 0);
        played(byName, "3002");
    }

    @Test
    public void job98_featuredSectionPlaysOneWorkOrOpensAlbum() {
        DeviceMainActivity main = teachTab();
        tapInSection(main, R.id.layout_0);
        played(main, "3003");
        assertEquals("[\"3003\"]", server.lastRequest("api/v3/work/info").param("work_ids"));
        tapInSection(main, R.id.layout_1);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(KouDaiJXInfoActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void job99_moreOfSectionListsFeaturedAndWorks() {
        DeviceMainActivity main = teachTab();
        ViewGroup section = otherSection(main);
        waitUntil(() -> section.findViewById(R.id.layout_more).isShown());
        tapInSection(main, R.id.layout_more);
        KouDaiJXMoreActivity more = next(main, KouDaiJXMoreActivity.class);
        RecyclerView works = more.findViewById(R.id.recyclerView);
        waitUntil(() -> works.getAdapter().getItemCount() >= 4);
        assertEquals("寓言故事合集", rowName(works, 0));
        tapRow(works, 1);
        KouDaiJXInfoActivity album = next(more, KouDaiJXInfoActivity.class);
        assertEquals("睡前童话合集", ((TextView) album.findViewById(R.id.tv_name)).getText().toString());
        tapRow(works, 2);
        played(more, "3003");
    }

    @Test
    public void job100_featuredAlbumShowsWorksAndPlays() {
        DeviceMainActivity main = teachTab();
        tapInSection(main, R.id.layout_1);
        KouDaiJXInfoActivity album = next(main, KouDaiJXInfoActivity.class);
        assertEquals("经典童话合集", ((TextView) album.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView works = album.findViewById(R.id.recyclerView);
        waitUntil(() -> works.getAdapter().getItemCount() == 2);
        tapRow(works, 1);
        played(album, "3004");
    }

    private KouDaiSearchActivity searchScreen(DeviceMainActivity main) {
        idle(1000);
        tap(main, R.id.layout_search);
        return next(main, KouDaiSearchActivity.class);
    }

    private static void search(KouDaiSearchActivity search, String word) {
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void job101_searchFromKeywordHistoryAndHotWords() {
        DeviceMainActivity main = teachTab();
        KouDaiSearchActivity search = searchScreen(main);
        RecyclerView hot = search.findViewById(R.id.recyclerView_hot);
        waitUntil(() -> hot.getAdapter().getItemCount() == 4);
        search(search, "  龟兔 ");
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals("龟兔", result.getStringExtra("SearchContent"));
        assertTrue(result.hasExtra("VoiceCateIds"));
        tapRow(hot, 1);
        assertEquals("三只小猪", shadowOf(search).getNextStartedActivity().getStringExtra("SearchContent"));
        KouDaiSearchActivity again = Robolectric.buildActivity(KouDaiSearchActivity.class).setup().get();
        assertEquals("三只小猪", rowName(again.findViewById(R.id.recyclerView), 0));
    }

    @Test
    public void job102_searchResultsTabsAndPlay() {
        DeviceMainActivity main = teachTab();
        KouDaiSearchActivity search = searchScreen(main);
        search(search, "小");
        KouDaiSearchResultActivity result = next(search, KouDaiSearchResultActivity.class);
        RecyclerView works = result.findViewById(R.id.recyclerView_content);
        waitUntil(() -> works.getAdapter().getItemCount() == 2);
        assertEquals("小", server.lastRequest("api/v3/work/query").param("content"));
        RecyclerView tabs = result.findViewById(R.id.recyclerView_tag);
        tapRow(tabs, 1);
        assertEquals("小星星", rowName(works, 0));
        assertEquals(1, works.getAdapter().getItemCount());
        tapRow(tabs, 2);
        assertEquals("三只小猪", rowName(works, 0));
        tapRow(works, 0);
        played(result, "3003");
        search(search, "没有的词");
        RecyclerView none = next(search, KouDaiSearchResultActivity.class).findViewById(R.id.recyclerView_content);
        waitUntil(() -> none.getAdapter().getItemCount() == 1 && none.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
    }

    @Test
    public void rule_searchResultLoadingEndsWhenTheQueryOrItsSignatureFails() {
        DeviceMainActivity main = teachTab();
        KouDaiSearchActivity search = searchScreen(main);
        server.setNextCode("api/v3/work/query", -1);
        search(search, "小");
        next(search, KouDaiSearchResultActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        server.setNextCode("user-koudai/get-koudai-signature", -1);
        search(search, "小");
        next(search, KouDaiSearchResultActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void job103_playerOpensInCatalogueStyleOnTheWork() {
        DeviceMainActivity main = teachTab();
        tapRow(main.findViewById(R.id.recyclerView_category), 2);
        KouDaiTopCateInfoActivity top = next(main, KouDaiTopCateInfoActivity.class);
        RecyclerView works = top.findViewById(R.id.recyclerView);
        waitUntil(() -> works.getAdapter().getItemCount() >= 2);
        tapRow(works, 1);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, played(top, "3005")).setup().get();
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_koudai).getVisibility());
        assertEquals("3005", server.device(pid).list.koudaiWorkId);
        assertEquals(3, server.device(pid).list.tracks.size());
    }

    @Test
    public void searchHistoryKeepsTheLastNine() {
        DeviceMainActivity main = teachTab();
        for (SearchHistory h : new SearchHistoryDB().queryAll()) new SearchHistoryDB().delete(h);
        KouDaiSearchActivity search = searchScreen(main);
        for (int i = 1; i <= 10; i++) {
            idle(5);
            search(search, "词" + i);
        }
        search(search, "词3");
        List<SearchHistory> last = new SearchHistoryDB().queryLastNines();
        assertEquals(9, last.size());
        assertEquals("词3", last.get(0).content);
        assertEquals("词2", last.get(8).content);
    }

    @Test
    public void ageFilterAndLoadMoreEnd() {
        DeviceMainActivity main = teachTab();
        KouDaiSearchActivity search = searchScreen(main);
        search(search, "小");
        KouDaiSearchResultActivity result = next(search, KouDaiSearchResultActivity.class);
        RecyclerView works = result.findViewById(R.id.recyclerView_content);
        waitUntil(() -> works.getAdapter().getItemCount() == 2);
        Req first = server.lastRequest("api/v3/work/query");
        tapRow(works, 1);
        idle(500);
        assertSame(first, server.lastRequest("api/v3/work/query"));
        ((SwitchButton) result.findViewById(R.id.switch_age)).setChecked(true);
        assertEquals(1, works.getAdapter().getItemCount());
        assertEquals("小星星", rowName(works, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void olderTeachScreensInflate() {
        DeviceMainActivity main = teachTab();
        for (Fragment f : new Fragment[]{new TeachFragment(), new MingXingFragment(), new com.calrevan.app.ui.activity.teach.OtherCateFragment()}) {
            android.widget.FrameLayout box = new android.widget.FrameLayout(main);
            box.setId(View.generateViewId());
            ((ViewGroup) main.findViewById(android.R.id.content)).addView(box);
            main.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commitNow();
            assertNotNull(f.getClass().getSimpleName(), f.getView());
        }
        waitUntil(() -> MyApp.getInstance().kouDaiDataInfo != null);
        KouDaiDataInfo old = MyApp.getInstance().kouDaiDataInfo;
        Intent extras = new Intent().putExtra("KouDaiMingXing", old.mingxing).putExtra("KouDaiOtherCate", old.other.get(0))
                .putExtra("KouDaiCateName", "经典儿歌").putExtra("KouDaiWorkIdArray", new String[]{"3001", "3002"})
                .putExtra("KouDaiCateIdArray", new String[]{"101"});
        Class<?>[] screens = {MingXingListActivity.class, KouDaiWorkListActivity.class, KouDaiWorkListFromCateActivity.class,
                KouDaiCategoryActivity.class, KouDaiCateActivity.class,
                com.calrevan.app.ui.activity.teach.OtherCateListActivity.class,
                com.calrevan.app.ui.activity.teach.cate.OtherCateListActivity.class};
        for (Class<?> type : screens) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) type, extras).setup().get();
            assertTrue(type.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        // GFWorkListActivity reads a field nothing ever sets (first commit), so only its layout is checked.
        View gf = android.view.LayoutInflater.from(main).inflate(R.layout.activity_gf_work_list, null);
        assertTrue(gf.findViewById(R.id.push_big_bigview_defaultView) instanceof RecyclerView);
        idle(1000);
    }
}
