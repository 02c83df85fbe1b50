/*
 * Checks the three ways a city gets chosen: accepting the located city the home offers, picking
 * from the letter-indexed list, and finding one by search. Each path must store the city code and
 * make the home name the city and reload its local news. Articles and cities are seeded through
 * HomeRoutes on the shared TestFund backend before the home launches, and a test location is set
 * on the location client and cleared after every test so it cannot leak into the next. The list
 * path hands its result back through receiveResult, the search path through a new intent delivered
 * to the home controller.
 */
package com.lormevio.funds;

import static com.lormevio.funds.HomeTest.click;
import static com.lormevio.funds.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lormevio.data.SupportCity;
import com.lormevio.stubs.HomeRoutes;
import com.lormevio.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** City choice: the located city, the city list with its letter index, the search; the home reloads. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    /**
     * The context whose stored preferences Utility reads the chosen city from.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final HomeRoutes backend = HomeRoutes.of(TestFund.backend);

    @After
    public void noLocation() {
        LocationClient.clearTestLocation();
    }

    @Test
    public void theHomeOffersToSwitchToTheLocatedCityAndReloadsForIt() throws Exception {
        // Seeds local news for code 029 so the reload after switching has a distinct item to wait
        // for.
        backend.article("0", "029", "西安本地资讯", "2026-12-02");
        LocationClient.setTestLocation(34.26, 108.94, "西安市");
        FundHomeActivity home = HomeTest.launch();
        // The home offers the located city in an alert dialog, and its positive button accepts it.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);

        assertEquals("029", Utility.getCityCode(app));
        assertHomeShowsCity(home, "西安市", "西安本地资讯");
    }

    @Test
    public void aCityChosenFromTheLetterIndexedListIsStoredAndTheHomeReloads() throws Exception {
        backend.article("0", "0910", "咸阳本地资讯", "2026-12-02");
        LocationClient.setTestLocation(34.26, 108.94, "西安市");
        FundHomeActivity home = HomeTest.launch();
        home.findViewById(R.id.toolbar_city).performClick();
        // Peeked before followTo takes the chooser, so it can be passed to receiveResult at the
        // end.
        Intent open = shadowOf(home).peekNextStartedActivityForResult().intent;
        CityChooseActivity choose = StartTest.followTo(home, CityChooseActivity.class);

        TextView located = choose.findViewById(R.id.city_name);
        Wait.until(() -> "西安市".equals(located.getText().toString()));
        RecyclerView hot = choose.findViewById(R.id.city_grid);
        // The hot-city grid loading is the sign the chooser has its data.
        Wait.until(() -> hot.getAdapter().getItemCount() == 2);
        ListView list = choose.findViewById(R.id.list);
        assertEquals(List.of("北京市", "宝鸡市", "上海市", "西安市"), texts(list, R.id.city_choose_group_item)); // the rows on screen

        // the side bar holds the hot mark and the letters; touching X brings its group up
        View side = choose.findViewById(R.id.side_bar);
        assertEquals(View.VISIBLE, side.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The touch is 5 pixels in, at five-sixths of the side bar's height, where this list's X
        // entry sits; the list then selects the first city in that group.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 5 / 6f, 0));
        Wait.until(() -> true);
        assertEquals("西安市", ((SupportCity.ListEntity) list.getSelectedItem()).getCcityname());

        click(list, "咸阳市");
        // The chooser finishes and stores the code itself, before the home receives the result.
        assertTrue(choose.isFinishing());
        assertEquals("0910", Utility.getCityCode(app));
        shadowOf(home).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertHomeShowsCity(home, "咸阳市", "咸阳本地资讯");
    }

    @Test
    public void aCityFoundBySearchIsStoredAndTheHomeReloads() throws Exception {
        backend.article("0", "0917", "宝鸡本地资讯", "2026-12-02");
        ActivityController<FundHomeActivity> home = HomeTest.launchController();
        SearchCityActivity search = openSearch(home.get());
        type(search, "宝");
        ListView results = search.findViewById(R.id.lv_search_result);
        assertEquals(List.of("宝鸡市"), texts(results, 0));

        click(results, "宝鸡市");
        Intent back = shadowOf(search).getNextStartedActivity();
        // The search returns its choice by starting the home again, so that intent is delivered to
        // the running home through newIntent.
        home.newIntent(back);
        assertEquals("0917", Utility.getCityCode(app));
        assertHomeShowsCity(home.get(), "宝鸡市", "宝鸡本地资讯");
    }

    @Test
    public void aCityWithNoCodeOrNameIsNotStored() throws Exception {
        // Seeds a city whose code is empty so a search can reach it.
        backend.city("", "新区", "xinqu", false);
        ActivityController<FundHomeActivity> home = HomeTest.launchController();
        SearchCityActivity search = openSearch(home.get());
        type(search, "新区");
        click(search.findViewById(R.id.lv_search_result), "新区");
        home.newIntent(shadowOf(search).getNextStartedActivity());
        Wait.until(() -> true);

        assertEquals("", Utility.getCity(app));
        // Nothing was stored, so the toolbar keeps its 选择城市 prompt.
        assertEquals("选择城市", ((TextView) home.get().findViewById(R.id.toolbar_city)).getText().toString());
    }

    @Test
    public void aSearchWithoutMatchSaysSoAndAnEmptiedSearchShowsNothing() throws Exception {
        SearchCityActivity search = openSearch(HomeTest.launch());
        View none = search.findViewById(R.id.tv_search_city_empty);
        ListView results = search.findViewById(R.id.lv_search_result);
        type(search, "深圳");
        assertEquals(0, results.getAdapter().getCount());
        // No match empties the list and shows the empty-result view.
        assertEquals(View.VISIBLE, none.getVisibility());

        type(search, "宝");
        type(search, "");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, none.getVisibility());
        // Emptying the box after a match clears the results and hides both the empty-result view
        // and the clear button.
        assertEquals(View.GONE, search.findViewById(R.id.iv_clear_text).getVisibility());
    }

    /** Home toolbar → city list → its search box. */
    private static SearchCityActivity openSearch(FundHomeActivity home) {
        home.findViewById(R.id.toolbar_city).performClick();
        CityChooseActivity choose = StartTest.followTo(home, CityChooseActivity.class);
        RecyclerView hot = choose.findViewById(R.id.city_grid);
        // The search box is opened only after the chooser has loaded its hot cities.
        Wait.until(() -> hot.getAdapter().getItemCount() > 0);
        choose.findViewById(R.id.tv_search_city).performClick();
        return StartTest.followTo(choose, SearchCityActivity.class);
    }

    private static void type(SearchCityActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search_city)).setText(text);
        // Lets the filtering run so the results are in place when the caller reads them.
        Wait.until(() -> true);
    }

    /** The toolbar names the city and the news were loaded again for it. */
    private static void assertHomeShowsCity(FundHomeActivity home, String city, String localNews) {
        TextView toolbarCity = home.findViewById(R.id.toolbar_city);
        // Both waits poll, because the home updates the toolbar and reloads the news
        // asynchronously after the city changes.
        Wait.until(() -> city.equals(toolbarCity.getText().toString()));
        ViewGroup news = home.findViewById(R.id.news_list);
        Wait.until(() -> texts(news, R.id.notice_subtitle).contains(localNews));
    }
}
