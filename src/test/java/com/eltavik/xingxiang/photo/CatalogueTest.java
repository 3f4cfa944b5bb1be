/*
 * Exercises the spec catalogue held in LitePal: the first run's import of the JSON assets, Home's
 * hot list, MoreActivity's tabs, pinyin search in SearchActivity, and the permission steps a tap
 * on a spec passes before PhotographActivity starts. The helpers poll RecyclerViews until rows
 * exist, because the import and the list loads finish off the main thread. setUp hides ads and
 * gives the shadowed system external storage and a default all-files app-op, so access depends
 * only on the granted permissions.
 */
package com.eltavik.xingxiang.photo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.activity.MainActivity;
import com.eltavik.xingxiang.photo.activity.MoreActivity;
import com.eltavik.xingxiang.photo.activity.PhotographActivity;
import com.eltavik.xingxiang.photo.activity.SearchActivity;
import com.eltavik.xingxiang.photo.adapter.MoreAdapter;
import com.eltavik.xingxiang.photo.adapter.PhotoPagerAdapter;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.util.AssetUtils;
import com.eltavik.xingxiang.photo.util.PinyinSearchUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** The spec catalogue: Home's import and hot list, More's tabs, search, and a tap on a spec. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdConfig.adsHidden = true;
        // All-files access follows the MANAGE_EXTERNAL_STORAGE grant, as with no app-op set on a device.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** Home's first hot row, there once the first run's import ends. */
    private static View startHome(MainActivity[] main) {
        // main is a one-element array so the caller gets the activity back as well as the row.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        return firstRow(() -> main[0].findViewById(ViewIds.recycler_home_hot));
    }

    private static View firstRow(Supplier<View> list) {
        // list.get() is asked again on every poll because the view may not exist yet; once any row
        // is laid out, the first child is returned.
        TestSupport.waitFor(() -> list.get() != null && ((RecyclerView) list.get()).getChildCount() > 0);
        return ((RecyclerView) list.get()).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertTapOpensPhotograph(Activity activity, View row, String title) {
        // Granting both permissions first lets the tap go straight to PhotographActivity.
        shadowOf(app).grantPermissions(CAMERA, MANAGE_EXTERNAL_STORAGE);
        row.performClick();
        Intent photograph = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotographActivity.class.getName(), photograph.getComponent().getClassName());
        assertEquals(title, photograph.<IdPhotoModel>getParcelableExtra("IdPhotoModel").getTitle());
    }

    @Test
    public void homeImportsOnceShowsHotSizesAndOpensMoreTabsAndPhotograph() throws Exception {
        // Leaving Home while the first run's import waits for the database: all 33 specs are stored, nothing crashes.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads reach the default handler, so catching them here turns
        // a crash into a failed assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Home is created and destroyed while this thread holds the LitePal class monitor, so
        // import work that locks on it can only go on after Home is gone.
        synchronized (LitePal.class) {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        // Stops at the first crash or once all 33 specs are stored.
        TestSupport.waitFor(() -> crash[0] != null || LitePal.findAll(IdPhotoModel.class).size() == 33);
        // The short sleep and the idle let work posted after the last insert run, so a late crash
        // is still caught before the old handler is restored.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
        // Empties the table so the next Home start imports again and the counts below come from a
        // single import.
        LitePal.getDatabase().delete("idphotomodel", null, null);
        MainActivity[] main = new MainActivity[1];
        startHome(main);
        int rows = 0;
        // Types 0 to 4 each come from json/idphoto<type>.json; every stored list matches its file
        // in length and first title, and the lengths add up to the whole table.
        for (int type = 0; type <= 4; type++) {
            JSONArray file = new JSONArray(AssetUtils.readAsset(app, "json/idphoto" + type + ".json"));
            List<IdPhotoModel> stored = PinyinSearchUtils.queryByType(type);
            assertEquals(file.length(), stored.size());
            assertEquals(file.getJSONObject(0).getString("title"), stored.get(0).getTitle());
            rows += file.length();
        }
        // A second Home start must not import again, so the table still holds exactly the sum of
        // the files.
        View hot = startHome(main);
        assertEquals(rows, LitePal.findAll(IdPhotoModel.class).size());
        assertEquals("295x413px", text(hot, R.id.tv_item2));
        assertEquals("25x35mm", text(hot, R.id.tv_item3));

        // Each pair is a Home button id and the tab index MoreActivity should open on.
        int[][] buttons = {{ViewIds.btn_more_tab_one, 1}, {ViewIds.btn_more_tab_three, 3}, {ViewIds.btn_more_first, 0}};
        for (int[] button : buttons) {
            main[0].findViewById(button[0]).performClick();
            Intent more = shadowOf(main[0]).getNextStartedActivity();
            QMUIViewPager pager = Robolectric.buildActivity(MoreActivity.class, more).setup().get().findViewById(ViewIds.qvpMore);
            assertEquals(button[1], pager.getCurrentItem());
        }
        assertTapOpensPhotograph(main[0], hot, "一寸");
    }

    @Test
    public void moreListsEachTypeUnderItsTitleOpensSearchAndGoesBack() {
        startHome(new MainActivity[1]);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        QMUIViewPager pager = more.findViewById(ViewIds.qvpMore);
        SlidingTabLayout tabs = more.findViewById(ViewIds.tabLayout);
        // Each tab's title and the first spec listed under it.
        String[][] tabAndFirstSpec = {{"常用尺寸", "一寸"}, {"护照签证", "护照"}, {"考试证件照", "国家公务员考试"}, {"生活其他", "身份证"}};
        View row = null;
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            Fragment page = ((PhotoPagerAdapter) pager.getAdapter()).getItem(i);
            // firstRow polls because the page's view can be null until the pager has laid it out.
            row = firstRow(() -> page.getView() == null ? null : page.getView().findViewById(ViewIds.recycler_more));
            assertEquals(tabAndFirstSpec[i][0], tabs.getTitleView(i).getText().toString());
            assertEquals(tabAndFirstSpec[i][1], text(row, R.id.tv_item1));
        }
        // row is the first spec of the last tab.
        assertTapOpensPhotograph(more, row, "身份证");

        more.findViewById(ViewIds.searchButton).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(ViewIds.backButton).performClick();
        assertTrue(more.isFinishing());
    }

    private static List<String> search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(ViewIds.et_search)).setText(text);
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(ViewIds.recycler_search);
        for (IdPhotoModel spec : ((MoreAdapter) list.getAdapter()).getData()) {
            titles.add(spec.getTitle());
        }
        return titles;
    }

    /** Taps the row and answers the camera request it starts, as the system's dialog would. */
    private void tapAndAnswer(SearchActivity search, View row, int result) {
        row.performClick();
        // Robolectric records a runtime permission request as a started activity whose extras
        // carry the requested names and, on return, the results.
        Intent dialog = shadowOf(search).getNextStartedActivity();
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(asked));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting before the result arrives keeps the permission check in step with the
            // result reported.
            shadowOf(app).grantPermissions(CAMERA);
        }
        shadowOf(search).receiveResult(dialog, Activity.RESULT_OK,
                dialog.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void searchMatchesTextPinyinAndInitialsAndTapWaitsForPermissions() {
        startHome(new MainActivity[1]);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Plain text matches in list order; "MeiGuo" matches full pinyin and "rbqz" matches
        // initials.
        assertEquals(Arrays.asList("美国签证", "日本签证", "韩国签证"), search(search, "签证"));
        assertEquals(Arrays.asList("美国签证"), search(search, "MeiGuo"));
        assertEquals(Arrays.asList("日本签证"), search(search, "rbqz"));
        assertEquals(Arrays.asList("教师资格证", "驾驶证"), search(search, "jsz")); // hot list left out
        // Empty text gives an empty list, not the whole catalogue.
        assertEquals(Arrays.asList(), search(search, ""));

        search(search, "护照");
        View row = firstRow(() -> search.findViewById(ViewIds.recycler_search));
        tapAndAnswer(search, row, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝，无法使用该功能", ShadowToast.getTextOfLatestToast());
        // A denied camera shows the refusal toast and starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());

        tapAndAnswer(search, row, PackageManager.PERMISSION_GRANTED);
        // The all-files screen answers through onActivityResult(1025): refused, then granted.
        Intent allFiles = shadowOf(search).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.getAction());
        // Cancelled with the permission still not granted, the all-files step shows the same toast
        // and goes no further.
        shadowOf(search).receiveResult(allFiles, Activity.RESULT_CANCELED, null);
        assertEquals("权限被拒绝，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // The camera is granted now, so a second tap goes straight to the all-files screen;
        // granting before answering lets PhotographActivity start.
        row.performClick();
        shadowOf(app).grantPermissions(MANAGE_EXTERNAL_STORAGE);
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent photograph = shadowOf(search).getNextStartedActivity();
        assertEquals("护照", photograph.<IdPhotoModel>getParcelableExtra("IdPhotoModel").getTitle());
    }
}
