/*
 * Serves as the app's home screen. At creation it sends users to onboarding or login when the
 * stored flags require it, and otherwise builds the screen. PMainScreen is attached in setupView
 * and asked for slider and profile data using an auth header built from the stored login token.
 * Results come back through the IMainScreen.View callbacks, which fill the slider, the drawer
 * header and the notification badge, or show errors and log out. Taps on the screen and on drawer
 * items open other activities, and logout goes through a confirmation dialog and the presenter.
 * The headers field is filled once in setupView and reused on every resume.
 */
package com.ixbetro.myanandahospital.ui.activity.mainscreen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseWebView;
import com.ixbetro.myanandahospital.model.DataImageSlider;
import com.ixbetro.myanandahospital.model.DataNotificationNew;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.services.ConnectionReceiver;
import com.ixbetro.myanandahospital.services.NoConnectionScreen;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.ixbetro.myanandahospital.ui.activity.choosedate.VChooseDate;
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.ui.activity.medicrecord.VMedicRecord;
import com.ixbetro.myanandahospital.ui.activity.navigation.VNavigation;
import com.ixbetro.myanandahospital.ui.activity.news.VNews;
import com.ixbetro.myanandahospital.ui.activity.notification.VNotification;
import com.ixbetro.myanandahospital.ui.activity.onboarding.OnBoardingScreen;
import com.ixbetro.myanandahospital.ui.activity.profile.VProfile;
import com.ixbetro.myanandahospital.ui.activity.queue.VQueue;
import com.ixbetro.myanandahospital.utils.AppController;
import com.ixbetro.myanandahospital.utils.CircleTransform;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.AutoResizeTextView;
import com.ixbetro.myanandahospital.widget.CustomToastView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the listener for three things: drawer menu selection, connectivity changes reported
 * through AppController, and presenter callbacks as its IMainScreen.View.
 */
public final class VMainScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectionReceiver.ConnectivityReceiverListener, IMainScreen.View {

    /**
     * Created with the activity but attached only in setupView. It is detached in onDestroy
     * whichever branch onCreate took.
     */
    private final PMainScreen mPresenter = new PMainScreen();

    /**
     * Stays null until setupView creates it, so onDialog depends on setupView having run first.
     */
    private ProgressDialog dialog;

    /**
     * Maps the header name from Global.getAuth() to the login token. It is sent with each slider
     * and profile request. ConcurrentHashMap rejects null keys and values, so the put in setupView
     * throws NullPointerException if either is null.
     */
    private final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap();

    /**
     * One listener is shared by every view registered in setupView, and it picks its action from
     * the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                // Both ids fall through to the same case, so the booking button and the outpatient
                // row open the same date-choosing screen.
                case R.id.btn_book:
                case R.id.rl_rawat_jalan:
                    startActivity(new Intent(getApplicationContext(), VChooseDate.class));
                    break;

                case R.id.iv_menu:
                    // Turns iv_menu into a toggle for the start-edge drawer: it closes the drawer
                    // when open and opens it otherwise.
                    if(((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)){
                        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                    }else {
                        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                    }
                    break;

                case R.id.iv_notification:
                    startActivity(new Intent(getApplicationContext(), VNotification.class));
                    break;

                case R.id.tv_navigation:
                    startActivity(new Intent(getApplicationContext(), VNavigation.class));
                    break;

                case R.id.tv_tips_news:
                    startActivity(new Intent(getApplicationContext(), VNews.class));
                    break;

                case R.id.tv_queue:
                    startActivity(new Intent(getApplicationContext(), VQueue.class));
                    break;

                // Any other id does nothing.
                default:
                    break;
            }
        }
    };

    /**
     * Back first goes to the drawer branch while isDrawerOpen(Gravity.START) holds. Only otherwise does the
     * default back handling run.
     */
    @Override
    public void onBackPressed() {
        if(((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)){
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_screen);

        // The toolbar is optional in the layout. When it is present, its title is cleared and the
        // up arrow is hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
            }
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

        }

        // The onboarding flag is checked before the login flag, so a stored login still leads to
        // onboarding while that flag is false. finish() removes this screen, so pressing back on
        // the next screen does not come back here. Only the logged-in branch builds the view and
        // attaches the presenter.
        if (!SharedPref.INSTANCE.getBol(SharedKey.INSTANCE.getOnBoarding())) {
            finish();
            startActivity(new Intent(getApplicationContext(), OnBoardingScreen.class));
        } else if (SharedPref.INSTANCE.getBol(SharedKey.INSTANCE.is_login())) {
            setupView();
        } else {
            finish();
            startActivity(new Intent(getApplicationContext(), VLogin.class));

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every path, including when onCreate routed away and the presenter was never
        // attached.
        mPresenter.detachView();
    }

    @Override
    public void onDialog(boolean show) {
        // Uses the single ProgressDialog built in setupView.
        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String error) {
        // Shows the presenter's error text as a short custom toast.
        CustomToastView.INSTANCE.makeText(VMainScreen.this, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {
        // Hands the whole expired-session handling to Global.logout with this activity.
        Global.INSTANCE.logout(this);
    }

    /**
     * The badge shows only a total other than 0; a null response or null total hides it.
     */
    @Override
    public void onGetNotificationNew(DataNotificationNew dataNotificationNew) {
        Integer total = dataNotificationNew.getResponse() != null ? dataNotificationNew.getResponse().getTotal() : null;
        // For example, a total of 3 shows the badge with "3", while a total of 0 hides the badge
        // even though its text is still set to "0".
        if (total != null && total.intValue() != 0) {
            ((TextView) findViewById(R.id.tv_notif_count)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_notif_count)).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_notif_count)).setText(String.valueOf(dataNotificationNew.getResponse() != null ? dataNotificationNew.getResponse().getTotal() : null));

    }


    @Override
    public void onGetProfile(DataProfile dataProfile) {
        // The photo URL becomes null when the response or profile is missing. RESULT caches the
        // transformed image on disk rather than the source.
        com.bumptech.glide.DrawableRequestBuilder<String> request = Glide.with(VMainScreen.this).load(dataProfile.getResponse() != null && dataProfile.getResponse().getProfile() != null ? dataProfile.getResponse().getProfile().getFoto() : null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        // The name is read before any view is touched, so a missing name leaves the header
        // unchanged.
        String namaLengkap = dataProfile.getResponse() != null && dataProfile.getResponse().getProfile() != null ? dataProfile.getResponse().getProfile().getNama_lengkap() : null;
        // A profile without a full name is treated as invalid data
        if (namaLengkap == null) {
            // rethrow passes on this checked Exception without a throws clause, so it propagates
            // out of onGetProfile to its caller.
            throw rethrow(new Exception());
        }
        // The full name is turned into a drawable and passed into the image request along with
        // CircleTransform before loading into iv_profile.
        // These views are in the drawer header, which the activity finds only after its first layout.
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        // The name drawable is shown while the photo loads. CircleTransform crops the loaded
        // bitmap before it goes into iv_profile.
        request.placeholder(Global.INSTANCE.textToDrawable(namaLengkap)).bitmapTransform(new Transformation[]{new CircleTransform(this)}).into((ImageView) header.findViewById(R.id.iv_profile));
        ((AutoResizeTextView) header.findViewById(R.id.tv_real_name)).setText(dataProfile.getResponse() != null && dataProfile.getResponse().getProfile() != null ? dataProfile.getResponse().getProfile().getNama_lengkap() : null);
        ((TextView) header.findViewById(R.id.tv_username)).setText(dataProfile.getResponse() != null && dataProfile.getResponse().getUser() != null ? dataProfile.getResponse().getUser().getUsername() : null);
        ((TextView) header.findViewById(R.id.tv_email)).setText(dataProfile.getResponse() != null && dataProfile.getResponse().getUser() != null ? dataProfile.getResponse().getUser().getEmail() : null);
    }


    /**
     * Clearing first keeps repeated calls, one per resume, from stacking duplicate slides.
     */
    @Override
    public void onGetSliders(DataImageSlider dataImageSlider) {
        ((SliderLayout) findViewById(R.id.sl_slider)).removeAllSliders();

        if (dataImageSlider.getResponse() != null) {
            // getIndices yields 0..size-1, so an empty list gives 0..-1, the loop body never runs,
            // and the slider is left empty.
            IntRange range = CollectionsKt.getIndices(dataImageSlider.getResponse());
            int first = range.getFirst();
            int last = range.getLast();
            if (first <= last) {
                // Takes one slide per index. For example, three images give indices 0, 1 and 2,
                // and the loop adds three slides, stopping once first equals last at 2.
                do {
                    TextSliderView textSliderView = new TextSliderView(VMainScreen.this);
                    // The click listener is empty, so tapping a slide has no effect.
                    textSliderView.image(dataImageSlider.getResponse().get(first).getImage_url()).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public final void onSliderClick(BaseSliderView it) {
                        }
                    });
                    ((SliderLayout) findViewById(R.id.sl_slider)).addSlider(textSliderView);
                    ((SliderLayout) findViewById(R.id.sl_slider)).setEnabled(false);

                    if (first == last) {
                        break;
                    } else {
                        first++;
                    }
                } while (true);
            }
        } else {
            // A null response list throws through rethrow, skipping the transformer, animation and
            // duration setup below.
            throw rethrow(new Exception());
        }

        ((SliderLayout) findViewById(R.id.sl_slider)).setPresetTransformer(SliderLayout.Transformer.Default);
        ((SliderLayout) findViewById(R.id.sl_slider)).setCustomAnimation(new DescriptionAnimation());
        ((SliderLayout) findViewById(R.id.sl_slider)).setDuration(4000);

    }


    @Override
    public void onLogout() {
        // Wipes every stored preference and then restores only the onboarding flag. The next
        // onCreate therefore skips onboarding and goes straight to login.
        SharedPref.INSTANCE.clearAll();
        SharedPref.INSTANCE.saveBol(SharedKey.INSTANCE.getOnBoarding(), true);
        finish();
        startActivity(new Intent(getApplicationContext(), VLogin.class));
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;
        // Web pages open in BaseWebView with "title" and "url" extras, while the other items start
        // their own activities.
        switch (item.getItemId()) {
            case R.id.nav_about_application:
                intent = new Intent(getApplicationContext(), BaseWebView.class);
                intent.putExtra("title", getString(R.string.about_application));
                intent.putExtra("url", "https://api.clinic.example/informasi/tentangapp");
                startActivity(intent);
                break;
            case R.id.nav_change_profile:
                startActivity(new Intent(getApplicationContext(), VProfile.class));
                break;
            case R.id.nav_logout:
                // Logout is not immediate: the presenter is called only from the positive button
                // of this dialog.
                AlertDialog.Builder build = new AlertDialog.Builder(VMainScreen.this);
                build.setTitle(getString(R.string.logout));
                build.setMessage(getString(R.string.are_you_sure));
                build.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        // A fresh header map is built from the token stored at the moment of
                        // tapping, rather than reusing the headers field.
                        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap();
                        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
                        mPresenter.logout(headers);
                        dialog.dismiss();
                    }

                });
                build.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog and leaves the session untouched.
                        dialog.dismiss();
                    }
                });
                build.show();

                break;

            case R.id.nav_term:
                intent = new Intent(getApplicationContext(), BaseWebView.class);
                intent.putExtra("title", getString(R.string.term));
                intent.putExtra("url", "https://api.clinic.example/informasi/snk");
                startActivity(intent);
                break;

            case R.id.nav_record_medic:
                startActivity(new Intent(getApplicationContext(), VMedicRecord.class));
                break;

            case R.id.nav_history_order:
                startActivity(new Intent(getApplicationContext(), VHistoryOrder.class));
                break;

            default:
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is handled, and regaining it does nothing here.
        if (!isConnected) {
            NoConnectionScreen dialog = new NoConnectionScreen();
            dialog.setCancelable(false);
            // Each disconnect adds a new non-cancelable NoConnectionScreen under the tag
            // "Connection". commitAllowingStateLoss lets the add go through even after the
            // activity state has been saved.
            getSupportFragmentManager().beginTransaction().add(dialog, "Connection").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SliderLayout) findViewById(R.id.sl_slider)).stopAutoCycle();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() inside onCreate skips onResume, so this runs only after setupView has filled
        // the headers. On first launch it follows the request already made there.
        mPresenter.getSlidersProfileNew(headers);
        // The connectivity listener is registered here only when
        // AppController.Companion.getInstance() returns non-null.
        AppController appController = AppController.Companion.getInstance();
        // The connectivity listener is set only when the application instance exists.
        if (appController != null) {
            appController.setConnectionListener(this);
        }
        ((SliderLayout) findViewById(R.id.sl_slider)).startAutoCycle();

    }

    @Override
    public void setupView() {

        // Attaching before the first request gives the presenter a view to call back into.
        mPresenter.attachView(this);

        // The token is read once here, so the headers field keeps it for later resumes.
        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        mPresenter.getSlidersProfileNew(headers);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        ((ImageView) findViewById(R.id.iv_notification)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.iv_menu)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btn_book)).setOnClickListener(clickListener);
        ((RelativeLayout) findViewById(R.id.rl_rawat_jalan)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_queue)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_navigation)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_tips_news)).setOnClickListener(clickListener);


        // The toggle keeps the drawer state in step with the toolbar. Hiding its indicator after
        // syncState leaves iv_menu as the visible drawer button.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, ((DrawerLayout) findViewById(R.id.drawer_layout)), (Toolbar) findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerListener((DrawerLayout.DrawerListener) toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) this);
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable is thrown
        // unchanged. The RuntimeException return type exists only so callers can write "throw
        // rethrow(...)", because the method never returns normally.
        throw (T) thrown;
    }

}
