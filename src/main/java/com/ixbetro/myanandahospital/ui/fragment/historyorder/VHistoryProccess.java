/*
 * Shows a paged list of orders for one status code in an XRecyclerView, fed by PHistoryOrder
 * through the IHistoryOrder.View callbacks. Each load builds a header map holding the login token,
 * the page number and status(), and passes it to the presenter. The presenter then calls
 * onGetHistoryOrder or onError. The pull-to-refresh and load-more listeners share currentPage,
 * lastPage and shownPage with those callbacks, so page 1 replaces the list and each later page is
 * appended. A subclass overrides type() and status() to reuse the screen for another filter.
 */
package com.ixbetro.myanandahospital.ui.fragment.historyorder;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.adapter.AdapterHistoryOrder;
import com.ixbetro.myanandahospital.base.BaseFragment;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;
import com.ixbetro.myanandahospital.support.xrecyclerview.XRecyclerView;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VHistoryProccess extends BaseFragment implements IHistoryOrder.View {

    /**
     * Attached in setupView and detached in detachScreen, so replies only reach this view between
     * those two calls.
     */
    private final PHistoryOrder mPresenter = new PHistoryOrder();

    private ProgressDialog dialog;
    private AdapterHistoryOrder adapter;

    /**
     * Holds the page last asked for, or the page the server reported once a reply arrives. Page 1
     * decides whether the dialog shows and whether the list is cleared.
     */
    private int currentPage = 1;
    /**
     * Read from each reply's pagination. Because it starts at 1, load-more asks for no second page
     * before the first reply arrives.
     */
    private int lastPage = 1;
    /** The last page the list holds; a failed request puts currentPage back to it. */
    private int shownPage = 1;

    /**
     * The adapter holds these three lists by reference, so filling them in place and calling
     * notifyDataSetChanged updates the rows without building a new adapter.
     */
    private ArrayList<DataHistoryOrder.Response> listHistory = new ArrayList<>();
    private ArrayList<DataHistoryOrder.Status> listStatus = new ArrayList<>();
    private ArrayList<DataHistoryOrder.Status> listTerlayani = new ArrayList<>();

    /**
     * One map reused for every request; getHistory clears it before refilling, so no key from an
     * earlier request is sent again.
     */
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_screen;
    }

    @Override
    protected void myCodeHere() {
        setupView();
    }

    @Override
    protected void detachScreen() {
        mPresenter.detachView();
    }

    @Override
    public void setupView() {
        mPresenter.attachView(this);

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).setHasFixedSize(true);
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).setArrowImageView(R.drawable.ic_arrow_downward);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).setLayoutManager(mLayoutManager);
        // Built with the still-empty lists; rows appear as the replies fill them.
        adapter = new AdapterHistoryOrder(listHistory, listStatus, listTerlayani, type());
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).setAdapter(adapter);

        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply clear the list and show the first-page
                // dialog.
                currentPage = 1;
                getHistory(currentPage);
            }

            @Override
            public void onLoadMore() {

                // The counter moves before the check. With lastPage 3 and currentPage 3 it becomes
                // 4, nothing is requested and only the footer spinner stops.
                currentPage++;
                if (currentPage <= lastPage) {
                    getHistory(currentPage);
                } else {
                    ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).loadMoreComplete();
                }

            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Each time the fragment becomes visible to the user, it reloads from page 1.
        if (this.getUserVisibleHint()) {
            headers.clear();
            currentPage = 1;
            getHistory(currentPage);
        }
    }

    @Override
    public void onDialog(boolean visibility) {
        // Only first-page loads show the blocking dialog; later pages rely on the list's own
        // footer spinner.
        if (currentPage == 1) {
            if (visibility) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onExpireToken() {
        Global.INSTANCE.logout(getActivity());
    }

    @Override
    public void onError(String message) {
        CustomToastView.INSTANCE.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        // Nothing was loaded: the dialog goes while currentPage is still the page asked for, the
        // counter goes back to the page the list holds, so the failed page is asked for again, and
        // both spinners stop.
        onDialog(false);
        currentPage = shownPage;
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).refreshComplete();
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).loadMoreComplete();
    }

    private void getHistory(int page) {
        headers.clear();
        // The header name comes from Global.getAuth(), and its value is the stored login token.
        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        headers.put("currentPage", String.valueOf(page));
        headers.put("status", status());
        mPresenter.getHistoryOrder(headers);
    }

    @Override
    public void onGetHistoryOrder(DataHistoryOrder dataHistoryOrder) {
        // The empty-state text shows only when the first page is empty. An empty later page keeps
        // the existing rows visible.
        if (dataHistoryOrder.getResponse().isEmpty() && currentPage == 1) {
            getView().findViewById(R.id.rv_history_order).setVisibility(android.view.View.GONE);
            getView().findViewById(R.id.tv_no_data).setVisibility(android.view.View.VISIBLE);
        } else {
            getView().findViewById(R.id.rv_history_order).setVisibility(android.view.View.VISIBLE);
            getView().findViewById(R.id.tv_no_data).setVisibility(android.view.View.GONE);
        }

        // The list is cleared before appending, so a refresh replaces the rows instead of doubling
        // them.
        if (currentPage == 1) {
            listHistory.clear();
        }

        DataHistoryOrder.Pagination pagination = dataHistoryOrder.getPagination();
        // When pagination or its page number is missing, this throws before anything is appended
        // or the spinners are stopped.
        if (pagination == null || pagination.getCurrent_page() == null) {
            throw sneakyThrow(new Exception());
        }
        // The server's page number replaces the local counter, so the next load-more counts from
        // it.
        currentPage = pagination.getCurrent_page();
        Integer last = dataHistoryOrder.getPagination().getLast_page();
        if (last == null) {
            throw sneakyThrow(new Exception());
        }
        lastPage = last;

        listHistory.addAll(dataHistoryOrder.getResponse());
        // Records the page now in the list, which is where onError falls back to.
        shownPage = currentPage;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Filled only while empty, so the lists come from the first reply that has entries, and
        // later pages do not add them again.
        if (listTerlayani.isEmpty()) {
            List<DataHistoryOrder.Status> terlayani = dataHistoryOrder.getTerlayani();
            if (terlayani == null) {
                throw sneakyThrow(new Exception());
            }
            listTerlayani.addAll(terlayani);
        }

        if (listStatus.isEmpty()) {
            List<DataHistoryOrder.Status> status = dataHistoryOrder.getStatus();
            if (status == null) {
                throw sneakyThrow(new Exception());
            }
            listStatus.addAll(status);
        }

        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).refreshComplete();
        ((XRecyclerView) getView().findViewById(R.id.rv_history_order)).loadMoreComplete();
    }

    /** The adapter type: 0 badges rows by fl_status (VHistoryDone: 1, by fl_terlayani). */
    protected int type() {
        return 0;
    }

    /** The status filter sent with every request (VHistoryDone sends its own). */
    protected String status() {
        return "D";
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the given Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
