/*
 * Shows news one page at a time in an XRecyclerView backed by listNews. The first request asks for
 * page 1, pull-to-refresh resets to page 1, and load-more asks for the next page only while it
 * does not pass lastPage. Each response either replaces or extends listNews, then takes
 * currentPage and lastPage from the server, notifies the adapter and ends both loading indicators.
 * The page number also decides whether the blocking dialog is used, and with the notifIntent extra
 * set, back and up restart the main screen as a new task.
 */
package com.ixbetro.myanandahospital.ui.activity.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.adapter.AdapterNews;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;
import com.ixbetro.myanandahospital.model.DataNewsList;
import com.ixbetro.myanandahospital.support.xrecyclerview.XRecyclerView;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paged news list. The page number goes out as a "page" header, and the server's pagination
 * overwrites currentPage and lastPage. Opened from a push message (extra notifIntent), back and
 * up lead to a fresh main screen.
 */
public final class VNews extends BaseActivity implements INews.View {
    private final PNews mPresenter = new PNews();
    private ProgressDialog dialog;
    private AdapterNews adapterNews;
    /**
     * Page last requested, overwritten by the server's current_page on each response; the value 1
     * makes the next response replace the list and enables the blocking dialog.
     */
    private int currentPage = 1;
    /**
     * Highest page the server reports; load-more stops requesting once currentPage would pass it.
     */
    private int lastPage = 1;
    private final ArrayList<DataNewsList.Response> listNews = new ArrayList<>();

    private void getNewsList(int page) {
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        // The page travels as a header, since the presenter's API call takes no arguments.
        headers.put("page", String.valueOf(page));
        mPresenter.getNewsList(headers);
    }

    private void home() {
        Intent intent = new Intent(getApplicationContext(), VMainScreen.class);
        // NEW_TASK with CLEAR_TASK empties the existing task first, so the main screen starts as
        // its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_news_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.tips_news));
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        mPresenter.detachView();
    }

    @Override
    public void setupView() {
        // Attaching before the first getNewsList lets the presenter reach this activity when the
        // response arrives.
        mPresenter.attachView(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        // The adapter keeps listNews, which is only changed in place.
        adapterNews = new AdapterNews(listNews);
        ((XRecyclerView) findViewById(R.id.rv_news)).setHasFixedSize(true);
        ((XRecyclerView) findViewById(R.id.rv_news)).setArrowImageView(R.drawable.ic_arrow_downward);
        ((XRecyclerView) findViewById(R.id.rv_news)).setLayoutManager(new LinearLayoutManager(this));
        ((XRecyclerView) findViewById(R.id.rv_news)).setAdapter(adapterNews);
        ((XRecyclerView) findViewById(R.id.rv_news)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 before the request makes onDialog show the blocking dialog and
                // onGetNewsList clear the list.
                currentPage = 1;
                getNewsList(currentPage);
            }

            @Override
            public void onLoadMore() {
                // Example: with currentPage 3 and lastPage 3 the increment gives 4, no request is
                // sent and the footer is closed; currentPage stays 4 until the next refresh.
                currentPage = currentPage + 1;
                if (currentPage <= lastPage) {
                    getNewsList(currentPage);
                } else {
                    ((XRecyclerView) findViewById(R.id.rv_news)).loadMoreComplete();
                }
            }
        });
        getNewsList(currentPage);
    }

    @Override
    public void onGetNewsList(DataNewsList dataNewsList) {
        List<DataNewsList.Response> response = dataNewsList.getResponse();
        if (response == null) {
            // Thrown into PNews's consumer, which ends at its onFailure() handler; the list and
            // the loading indicators are left as they were.
            throw rethrow(new Exception());
        }
        // The no-data text shows only when page 1 is empty.
        if (response.isEmpty() && currentPage == 1) {
            findViewById(R.id.rv_news).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_no_data)).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rv_news).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_no_data)).setVisibility(View.GONE);
        }
        // Page 1 replaces the list, later pages are appended.
        if (currentPage == 1) listNews.clear();
        DataHistoryOrder.Pagination pagination = dataNewsList.getPagination();
        if (pagination == null || pagination.getCurrent_page() == null || pagination.getLast_page() == null) {
            throw rethrow(new Exception());
        }
        // Both page checks above use the requested page; only now is it replaced by the server's
        // values.
        currentPage = pagination.getCurrent_page();
        lastPage = pagination.getLast_page();
        // New items go to the end, so page 2 follows page 1 without reordering.
        listNews.addAll(response);
        // The whole list is redrawn, and both indicators below are closed whichever of refresh or
        // load-more started the request.
        adapterNews.notifyDataSetChanged();
        ((XRecyclerView) findViewById(R.id.rv_news)).refreshComplete();
        ((XRecyclerView) findViewById(R.id.rv_news)).loadMoreComplete();
    }

    @Override
    public void onDialog(boolean visible) {
        // The blocking dialog shows only for page 1; later pages use the list's own footer.
        if (currentPage == 1) {
            if (visible) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onError(String error) {
        CustomToastView.INSTANCE.makeText(this, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {
        Global.INSTANCE.logout(this);
    }

    @Override
    public void onBackPressed() {
        // As in VQueue: this screen finishes, then the main screen starts when a push message
        // opened it. Missing extras leave the plain back behaviour.
        super.onBackPressed();
        try {
            // The screen is already finishing here; home() then replaces the whole task with a new
            // main screen.
            if (getIntent().getExtras().getBoolean("notifIntent")) {
                home();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; the main screen is started first and the item is
        // still passed to super.
        if (item != null && item.getItemId() == android.R.id.home) {
            try {
                if (getIntent().getExtras().getBoolean("notifIntent")) {
                    home();
                }
            } catch (Exception e) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Same unchecked-throw helper as in VMedicRecord: the checked Exception leaves unchanged
        // and callers write throw rethrow(...).
        throw (T) thrown;
    }
}
