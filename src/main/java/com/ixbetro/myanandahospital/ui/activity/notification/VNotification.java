/*
 * Shows the user's notifications as a paged list with pull-to-refresh. setupView attaches the
 * presenter, builds the blocking progress dialog and the XRecyclerView with its adapter, and then
 * requests page 1. After that, refresh and load-more request pages through getNotificationList,
 * which sends the login token and the page number as headers. Presenter callbacks replace or
 * append rows, remove a row, show errors, or log out on an expired token. currentPage, lastPage
 * and shownPage track the requested page, the server's last page and the last page actually
 * loaded.
 */
package com.ixbetro.myanandahospital.ui.activity.notification;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.adapter.AdapterNotificationList;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;
import com.ixbetro.myanandahospital.model.DataNotificationList;
import com.ixbetro.myanandahospital.support.xrecyclerview.XRecyclerView;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class VNotification extends BaseActivity implements INotification.View {
    /**
     * The presenter is created with the activity but only talks to it between attachView in
     * setupView and detachView in onDetachScreen.
     */
    private final PNotification mPresenter = new PNotification();
    private ProgressDialog dialog;
    private AdapterNotificationList adapterNotification;
    private int currentPage = 1;
    private int lastPage = 1;
    /** The last page the list holds; a failed request puts currentPage back to it. */
    private int shownPage = 1;
    private ArrayList<DataNotificationList.Response> listNotification = new ArrayList<>();

    /**
     * The parameter shadows the field, so each caller decides which page is requested; every call
     * builds fresh headers from the stored login token.
     */
    private void getNotificationList(int currentPage) {
        ConcurrentHashMap<String, String> mHeaders = new ConcurrentHashMap<>();
        mHeaders.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        mHeaders.put("page", String.valueOf(currentPage));
        mPresenter.getNotificationList(mHeaders);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notification_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.notification));
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        mPresenter.detachView();
    }

    @Override
    public void setupView() {
        mPresenter.attachView(VNotification.this);

        // Set dialog
        dialog = new ProgressDialog(VNotification.this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(VNotification.this);
        adapterNotification = new AdapterNotificationList(listNotification, mPresenter);

        // Set notification list to layout
        ((XRecyclerView) findViewById(R.id.rv_notification)).setHasFixedSize(true);
        ((XRecyclerView) findViewById(R.id.rv_notification)).setArrowImageView(R.drawable.ic_arrow_downward);
        ((XRecyclerView) findViewById(R.id.rv_notification)).setLayoutManager(layoutManager);
        ((XRecyclerView) findViewById(R.id.rv_notification)).setAdapter(adapterNotification);
        ((XRecyclerView) findViewById(R.id.rv_notification)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset page number
                currentPage = 1;
                // Request to server
                getNotificationList(currentPage);
            }

            // With lastPage 3 and currentPage 3, the counter moves to 4, fails the check, and only
            // the spinner is stopped; currentPage stays 4 until a refresh resets it to 1 or a
            // response overwrites it.
            @Override
            public void onLoadMore() {
                // Increase page number
                currentPage = currentPage + 1;
                // Request to server
                if (currentPage <= lastPage) {
                    getNotificationList(currentPage);
                } else {
                    ((XRecyclerView) findViewById(R.id.rv_notification)).loadMoreComplete();
                }
            }
        });
        // The first page is requested once the listener is in place; currentPage is still 1 here,
        // so onDialog shows the blocking dialog.
        getNotificationList(currentPage);
    }

    @Override
    public void onGetNotificationList(DataNotificationList dataNotificationList) {
        // currentPage still holds the requested page at this point, so the empty-state view
        // appears only when page 1 comes back empty; an empty later page keeps the list visible.
        if (dataNotificationList.getResponse().isEmpty() && currentPage == 1) {
            ((XRecyclerView) findViewById(R.id.rv_notification)).setVisibility(android.view.View.GONE);
            ((TextView) findViewById(R.id.tv_no_data)).setVisibility(android.view.View.VISIBLE);
        } else {
            ((XRecyclerView) findViewById(R.id.rv_notification)).setVisibility(android.view.View.VISIBLE);
            ((TextView) findViewById(R.id.tv_no_data)).setVisibility(android.view.View.GONE);
        }
        // Page 1, whether from the first load or a refresh, replaces the rows; later pages are
        // appended.
        if (currentPage == 1) listNotification.clear();
        DataHistoryOrder.Pagination pagination = dataNotificationList.getPagination();
        Integer currentPageValue = pagination != null ? pagination.getCurrent_page() : null;
        if (currentPageValue == null) {
            throw rethrow(new Exception());
        }
        // The server's page numbers overwrite the local counters, so load-more continues from what
        // was actually returned.
        currentPage = currentPageValue;
        Integer lastPageValue = pagination.getLast_page();
        if (lastPageValue == null) {
            throw rethrow(new Exception());
        }
        lastPage = lastPageValue;
        listNotification.addAll(dataNotificationList.getResponse());
        // shownPage changes only after the rows are added, so onError always returns to a page the
        // list really holds.
        shownPage = currentPage;
        if (adapterNotification != null) {
            adapterNotification.notifyDataSetChanged();
        }
        ((XRecyclerView) findViewById(R.id.rv_notification)).refreshComplete();
        ((XRecyclerView) findViewById(R.id.rv_notification)).loadMoreComplete();
    }

    @Override
    public void onPostRemoveNotification(int position) {
        // position indexes listNotification directly; remove(int) shifts later rows up, and an
        // index outside the list throws IndexOutOfBoundsException.
        listNotification.remove(position);
        if (adapterNotification != null) {
            adapterNotification.notifyDataSetChanged();
        }
        ((XRecyclerView) findViewById(R.id.rv_notification)).requestLayout();
    }

    @Override
    public void onDialog(boolean visible) {
        // Only page-1 requests show the modal dialog; load-more pages rely on the list's own
        // loading indicator.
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
        CustomToastView.INSTANCE.makeText(VNotification.this, error, Toast.LENGTH_SHORT);
        // Nothing was loaded: the dialog goes while currentPage is still the page asked for, the
        // counter goes back to the page the list holds, so the failed page is asked for again, and
        // both spinners stop.
        onDialog(false);
        // For example, a failed request for page 3 after page 2 loaded sets currentPage back to 2,
        // so the next load-more asks for 3 again.
        currentPage = shownPage;
        ((XRecyclerView) findViewById(R.id.rv_notification)).refreshComplete();
        ((XRecyclerView) findViewById(R.id.rv_notification)).loadMoreComplete();
    }

    @Override
    public void onExpireToken() {
        // Both 401 and 499 responses from either request end here, and Global handles the logout.
        Global.INSTANCE.logout(VNotification.this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so thrown leaves unchanged, while the declared
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
