/*
 * Shows the queue list and keeps it current by polling. setupView attaches the presenter, builds
 * the progress dialog and sends an auth header carrying the stored login token. It then repeats
 * the same request on a timer, and each result rebuilds the list through onGetQueue. When the
 * screen was opened with the notifIntent extra set, leaving by back or the up arrow restarts the
 * main screen as a fresh task. onDetachScreen detaches the presenter and stops the timer.
 */
package com.ixbetro.myanandahospital.ui.activity.queue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.adapter.AdapterQueue;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataQueue;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Timed;

public final class VQueue extends BaseActivity implements IQueue.View {
  private final PQueue mPresenter = new PQueue();
  /**
   * Holds only the polling timer; the presenter's requests live in the presenter's own composite.
   */
  private final CompositeDisposable composite = new CompositeDisposable();
  private ProgressDialog dialog;

  private final void home() {
    Intent intent = new Intent(this.getApplicationContext(), VMainScreen.class);
    // Clearing the task makes the main screen the only activity left, so nothing remains beneath
    // it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    this.startActivity(intent);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_queue_screen;
  }

  @Override
  protected void myCodeHere() {
    this.setTitle(this.getString(R.string.info_queue));
    this.setupView();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    try {
      // super finishes this screen first. A missing extras bundle throws NullPointerException,
      // which the catch swallows, so home is started only when notifIntent is explicitly true.
      if (this.getIntent().getExtras().getBoolean("notifIntent")) {
        this.home();
      }
    }
    catch (Exception e) {
      ;
    }

  }

  @Override
  protected void onDetachScreen() {
    // Detaching the presenter disposes pending requests, and clearing composite stops the
    // 10-second polling.
    this.mPresenter.detachView();
    this.composite.clear();
  }

  @Override
  public void onDialog(boolean v) {
    // dialog is created in setupView, so this must not be reached before setupView runs.
    if (v) {
      this.dialog.show();
    } else {
      this.dialog.dismiss();
    }

  }

  @Override
  public void onError(String message) {
    CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
  }

  @Override
  public void onExpireToken() {
    Global.INSTANCE.logout(this);
  }

  @Override
  public void onGetQueue(DataQueue dataQueue) {
    List<DataQueue.Response> response = dataQueue.getResponse();
    // A null list is thrown unchecked from inside the presenter's subscribe consumer, so RxJava
    // routes it to onFailure; an empty list shows the no-data label instead.
    if (response == null) {
      throw sneakyThrow(new Exception());
    } else if (response.isEmpty()) {
      ((TextView)this.findViewById(R.id.tv_no_data)).setVisibility(View.VISIBLE);
    } else {
      ((TextView)this.findViewById(R.id.tv_no_data)).setVisibility(View.GONE);
    }

    // Every poll replaces the adapter and the layout manager rather than updating the existing
    // ones.
    AdapterQueue adapter = new AdapterQueue(dataQueue.getResponse());
    LinearLayoutManager manager = new LinearLayoutManager(this);
    ((RecyclerView)this.findViewById(R.id.rv_queue)).setHasFixedSize(true);
    ((RecyclerView)this.findViewById(R.id.rv_queue)).setLayoutManager((RecyclerView.LayoutManager)manager);
    ((RecyclerView)this.findViewById(R.id.rv_queue)).setAdapter((RecyclerView.Adapter)adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow follows the same notifIntent rule as back, then falls through to the default
    // handling.
    if (item != null && item.getItemId() == android.R.id.home) {
      try {
        if (this.getIntent().getExtras().getBoolean("notifIntent")) {
          this.home();
        }
      }
      catch (Exception e) {
        ;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setupView() {
    this.mPresenter.attachView(this);
    // The dialog must be built before getQueue, because the presenter calls onDialog(true) as soon
    // as the request subscribes.
    this.dialog = new ProgressDialog(this);
    this.dialog.setMessage(this.getString(R.string.please_wait));
    this.dialog.setCancelable(false);
    final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    // ConcurrentHashMap rejects null keys and values, so a null auth name or stored token makes
    // put throw NullPointerException.
    headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
    this.mPresenter.getQueue(headers);
    // Reload the queue every 10 seconds
    this.composite.add(Flowable.interval(10L, TimeUnit.SECONDS).timeInterval().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Timed<Long>>() {
      @Override
      public final void accept(Timed<Long> it) {
        // Each tick reuses the headers built once above and ignores the timed value; the first
        // tick comes 10 seconds after the initial request.
        mPresenter.getQueue(headers);
      }
    }));
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original checked exception is thrown unchanged. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
