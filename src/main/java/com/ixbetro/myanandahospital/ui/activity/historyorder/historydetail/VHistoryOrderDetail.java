/*
 * Shows the detail of one appointment. It builds auth and appointment-id headers and asks the
 * presenter to load the detail. When the result arrives, it fills a status badge, the date, the
 * room and the doctor line. It then builds three tabs that all receive the same response object.
 * The intent's "type" extra chooses which status field and which status-name list are used. A
 * touch listener on the pager divides gestures between horizontal paging and vertical scrolling of
 * the surrounding scroll view.
 */
package com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;
import com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail.VDataContact;
import com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail.VDataDesc;
import com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail.VDataPatient;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;
import com.ixbetro.myanandahospital.widget.CustomViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class VHistoryOrderDetail extends BaseActivity implements IHistoryOrderDetail.View {

    /**
     * Created with the activity; setupView attaches it, and onDetachScreen detaches it.
     */
    private final PHistoryOrderDetail mPresenter = new PHistoryOrderDetail();
    /**
     * Built in setupView, before the request starts, because the presenter calls onDialog(true) as
     * soon as it subscribes.
     */
    private ProgressDialog dialog;

    @Override
    public void setupView() {
        // Attaching first lets the presenter's mView() return this activity when the response
        // arrives.
        mPresenter.attachView(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        // The header name comes from Global, and the value is the login token kept in shared
        // preferences.
        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        // The appointment id must come in the launch intent; with no extras at all, this line
        // throws.
        headers.put("idjanji", getIntent().getExtras().getString("idjanji"));
        // The call returns at once; the data arrives later through onGetHistoryOrderDetail on the
        // main thread.
        mPresenter.getHistoryOrderDetail(headers);

        // Decides whether the pager or the surrounding scroll view handles the gesture
        ((CustomViewPager) findViewById(R.id.vp_container)).setOnTouchListener(new View.OnTouchListener() {
            // Where the gesture went down; each move is measured from there.
            private int initialx;
            private int initialy;

            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are relative to the screen, so scrolling the views does
                        // not shift the starting point.
                        initialx = (int) motionEvent.getRawX();
                        initialy = (int) motionEvent.getRawY();
                        break;

                    // On release both parents may intercept again, so the next gesture starts
                    // undecided.
                    case MotionEvent.ACTION_UP:
                        ((ScrollView) findViewById(R.id.sv_history_detail)).getParent()
                                .requestDisallowInterceptTouchEvent(false);
                        ((CustomViewPager) findViewById(R.id.vp_container)).getParent()
                                .requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // Example: down at (100, 200), then a move to (110, 250), gives diffx 10
                        // and diffy 50. The vertical branch is taken because 50 is more than 10
                        // and more than 30. If both differences are 30 or less, or they are equal,
                        // neither branch runs.
                        float diffx = Math.abs(motionEvent.getRawX() - initialx);
                        float diffy = Math.abs(motionEvent.getRawY() - initialy);

                        if (diffy > diffx && diffy > 30) {
                            ((CustomViewPager) findViewById(R.id.vp_container)).getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                            ((ScrollView) findViewById(R.id.sv_history_detail)).getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        } else if (diffx > diffy && diffx > 30) {
                            ((CustomViewPager) findViewById(R.id.vp_container)).getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                            ((ScrollView) findViewById(R.id.sv_history_detail)).getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                }

                // Returning false leaves the event unconsumed, so the pager still gets its normal
                // touch handling.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_history_order_detail_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.detail_order));

        // All the setup, including the network request, starts here once the title is set.
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        // Detaching clears the presenter's requests, so no late response touches this screen.
        mPresenter.detachView();
    }

    @Override
    public void onDialog(boolean show) {
        // Both paths use the same dialog instance built in setupView.
        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String error) {
        Intrinsics.checkParameterIsNotNull(error, "message");

        // The text is shown through the app's own toast widget for a short duration.
        CustomToastView.INSTANCE.makeText(this, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {
        // An expired token logs the user out through Global.
        Global.INSTANCE.logout(this);
    }

    @Override
    public void onGetHistoryOrderDetail(DataHistoryOrderDetail dataHistoryOrderDetail) throws ParseException {
        Intrinsics.checkParameterIsNotNull(dataHistoryOrderDetail, "dataHistoryOrderDetail");

        ((TextView) findViewById(R.id.tv_no_order)).setText("Janjian " + (dataHistoryOrderDetail.getResponse() != null ?
                dataHistoryOrderDetail.getResponse().getId() : null));

        // Zero means "no resource". A status value not listed below leaves both at zero, so the
        // badge ends up with no background and a text color of 0.
        int bg = 0;
        int color = 0;
        String status = "";

        // A missing "type" extra reads as 0, which selects fl_status and the "listStatus" list;
        // any other value selects fl_terlayani and "listTerlayani".
        if (getIntent().getExtras().getInt("type") == 0) {
            String currentStatus = dataHistoryOrderDetail.getResponse() != null ?
                    dataHistoryOrderDetail.getResponse().getFl_status() : null;
            if (currentStatus != null) {
                switch (currentStatus) {
                    case "0": {
                        bg = R.drawable.bg_round_red;
                        color = R.color.white;
                    }
                    break;

                    case "1": {
                        bg = R.drawable.bg_round_yellow;
                        color = R.color.black;
                    }
                    break;

                    case "2": {
                        bg = R.drawable.bg_round_green;
                        color = R.color.white;
                    }
                    break;

                    // Status "3" also shows a time range. For example, start "08:30:00" and end
                    // "10:00:00" become "08.30 - 10.00". An unparsable time throws ParseException
                    // out of this method.
                    case "3": {
                        bg = R.drawable.bg_round_yellow;
                        color = R.color.black;
                        ((LinearLayout) findViewById(R.id.ll_terbit)).setVisibility(View.VISIBLE);

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale("id", "ID"));
                        SimpleDateFormat sdf1 = new SimpleDateFormat("HH.mm", new Locale("id", "ID"));
                        Date mulai = sdf.parse(dataHistoryOrderDetail.getResponse().getWaktu_mulai());
                        Date selesai = sdf.parse(dataHistoryOrderDetail.getResponse().getWaktu_selesai());
                        ((TextView) findViewById(R.id.tv_time)).setText(sdf1.format(mulai) + " - " + sdf1.format(selesai));
                    }
                    break;
                }
            }

            // The status string is used as an index into the list passed by the caller. For
            // example, "2" selects list.get(2). A non-numeric value throws NumberFormatException,
            // and a value past the end of the list throws IndexOutOfBoundsException.
            List<DataHistoryOrder.Status> list = getIntent().getExtras().getParcelableArrayList("listStatus");
            String fl_status = dataHistoryOrderDetail.getResponse() != null ?
                    dataHistoryOrderDetail.getResponse().getFl_status() : null;
            if (fl_status == null) {
                // sneakyThrow never returns; the throw keyword only tells the compiler this path
                // ends.
                throw sneakyThrow(new Exception());
            }

            status = list.get(Integer.parseInt(fl_status)).getDeskripsi();
            if (status == null) {
                throw sneakyThrow(new Exception());
            }
        } else {
            String currentStatus = dataHistoryOrderDetail.getResponse() != null ?
                    dataHistoryOrderDetail.getResponse().getFl_terlayani() : null;
            if (currentStatus != null) {
                switch (currentStatus) {
                    case "0": {
                        bg = R.drawable.bg_round_yellow;
                        color = R.color.black;
                    }
                    break;

                    case "1": {
                        bg = R.drawable.bg_round_green;
                        color = R.color.white;
                    }
                    break;

                    case "2": {
                        bg = R.drawable.bg_round_red;
                        color = R.color.white;
                    }
                    break;
                }
            }

            List<DataHistoryOrder.Status> list = getIntent().getExtras().getParcelableArrayList("listTerlayani");
            String fl_status = dataHistoryOrderDetail.getResponse() != null ?
                    dataHistoryOrderDetail.getResponse().getFl_terlayani() : null;
            if (fl_status == null) {
                throw sneakyThrow(new Exception());
            }

            // Same index lookup as above, here into the served-status list.
            DataHistoryOrder.Status item = list.get(Integer.parseInt(fl_status));
            if (item == null || (status = item.getDeskripsi()) == null) {
                throw sneakyThrow(new Exception());
            }
        }

        ((TextView) findViewById(R.id.tv_status)).setText(status);

        ((TextView) findViewById(R.id.tv_status)).setBackground(bg != 0 ?
                android.support.v4.content.ContextCompat.getDrawable(this, bg) : null);

        ((TextView) findViewById(R.id.tv_status)).setTextColor(color != 0 ?
                android.support.v4.content.ContextCompat.getColor(this, color) : 0);

        DateFormatter dateFormatter = DateFormatter.INSTANCE;
        // A null appointment date stops filling the view before the date, room, doctor and tabs
        // are set.
        String tanggaljanjian = dataHistoryOrderDetail.getResponse().getTanggaljanjian();
        if (tanggaljanjian == null) {
            throw sneakyThrow(new Exception());
        }

        ((TextView) findViewById(R.id.tv_date_order)).setText(dateFormatter.format(tanggaljanjian, 2, 1));
        ((TextView) findViewById(R.id.tv_unit_doctor)).setText(dataHistoryOrderDetail.getResponse().getJADWAL() != null && dataHistoryOrderDetail.getResponse().getJADWAL().getRUANGAN() != null ? dataHistoryOrderDetail.getResponse().getJADWAL().getRUANGAN().getDESKRIPSI() : null);
        // A missing title, name or schedule shows as nothing, not as the word null.
        ((TextView) findViewById(R.id.tv_doctor_handle)).setText(("" + Objects.toString(dataHistoryOrderDetail.getResponse().getJADWAL() != null && dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER() != null ? dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER().getGELAR_DEPAN() : null, "") + " " +
                Objects.toString(dataHistoryOrderDetail.getResponse().getJADWAL() != null && dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER() != null ? dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER().getNAMA() : null, "") + " " +
                Objects.toString(dataHistoryOrderDetail.getResponse().getJADWAL() != null && dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER() != null ? dataHistoryOrderDetail.getResponse().getJADWAL().getDOKTER().getGELAR_BELAKANG() : null, "")).trim());

        // The tabs are built only after every field above is filled without an exception.
        setupTab(dataHistoryOrderDetail);
    }

    /**
     * One bundle under the key "datahistory" carries the same response object to all three
     * fragments.
     */
    private void setupTab(DataHistoryOrderDetail result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("datahistory", result.getResponse());

        VDataPatient patient = new VDataPatient();
        patient.setArguments(bundle);
        VDataDesc desc = new VDataDesc();
        desc.setArguments(bundle);
        VDataContact contact = new VDataContact();
        contact.setArguments(bundle);

        // A new adapter replaces any earlier one on each successful load; the order added sets the
        // tab order patient, description, contact.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(patient, getString(R.string.data_patient));
        adapter.addFragment(desc, getString(R.string.data_desc));
        adapter.addFragment(contact, getString(R.string.data_contact));
        ((CustomViewPager) findViewById(R.id.vp_container)).setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tl_history_order_detail))
                .setupWithViewPager((CustomViewPager) findViewById(R.id.vp_container));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                // Finishing here, with the shared-element transition if there is one, and
                // returning true stops the superclass from handling the up button as well.
                supportFinishAfterTransition();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast is not checked at run time, so a checked exception
        // leaves a method that does not declare it; callers write "throw sneakyThrow(...)" so the
        // compiler treats the path as ended.
        throw (T) thrown;
    }

    /**
     * Same parallel-list pager adapter as on the history list screen: each addFragment call
     * appends one fragment and its title at the same position.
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
