/*
 * Shows a patient's order history as two swipeable tabs, an in-process list and a done list, built
 * from a fragment pager wired to a tab strip. When the activity was started with a true
 * "notifIntent" extra, the second tab is selected at start. When that extra or a true "review"
 * extra is present, leaving by the up button or back press also starts the main screen in a
 * cleared task.
 */
package com.ixbetro.myanandahospital.ui.activity.historyorder;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.fragment.historyorder.VHistoryDone;
import com.ixbetro.myanandahospital.ui.fragment.historyorder.VHistoryProccess;

import java.util.ArrayList;

public final class VHistoryOrder extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_history_order_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.history_order));

        // The adapter's order sets the tab order: the in-process fragment is index 0 and the done
        // fragment is index 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new VHistoryProccess(), getString(R.string.procces));
        adapter.addFragment(new VHistoryDone(), getString(R.string.done));
        ((ViewPager) findViewById(R.id.vp_container)).setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tl_history_order))
                .setupWithViewPager((ViewPager) findViewById(R.id.vp_container));

        try {
            // If the intent carries no extras, getExtras() is null and the call throws; the empty
            // catch below then keeps the default first tab. A missing key reads as false.
            boolean notification = getIntent().getExtras().getBoolean("notifIntent");
            if (notification) {
                // Index 1 is the second fragment added above, the done list.
                TabLayout.Tab tab = ((TabLayout) findViewById(R.id.tl_history_order)).getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDetachScreen() {
    }

    private void home() {
        // NEW_TASK together with CLEAR_TASK drops the current task's activities, so the main
        // screen becomes the root of a fresh task.
        Intent intent = new Intent(getApplicationContext(), VMainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                try {
                    // Both extras are read again from the launch intent; with no extras the
                    // exception is swallowed and only the default handling below runs.
                    boolean notification = getIntent().getExtras().getBoolean("notifIntent");
                    boolean review = getIntent().getExtras().getBoolean("review");
                    if (notification || review) {
                        home();
                    }
                } catch (Exception ex) {
                }
            }
        }

        // The superclass is still called after home(), so its own up handling runs as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen first; the main screen is started afterwards
        // only for notification or review launches.
        super.onBackPressed();

        try {
            boolean notification = getIntent().getExtras().getBoolean("notifIntent");
            boolean review = getIntent().getExtras().getBoolean("review");
            if (notification || review) {
                home();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position i in one always matches
     * position i in the other because addFragment appends to both together.
     */
    private final class ViewPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragmentList = new ArrayList<>();
        private final ArrayList<String> titleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            Intrinsics.checkParameterIsNotNull(title, "title");

            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            // The count comes from the title list, which has the same size as the fragment list.
            return titleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

    }
}
