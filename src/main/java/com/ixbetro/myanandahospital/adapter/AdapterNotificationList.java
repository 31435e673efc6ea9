/*
 * Shows notifications in a RecyclerView, each row with a title, a message and a delete icon. The
 * adapter holds the list and a PNotification presenter, and onBindViewHolder passes the item, the
 * presenter and the row index to MyHolder.bindNotification. Tapping the delete icon opens a
 * confirmation dialog. Confirming it builds a request map and calls postRemoveNotification on the
 * presenter with the row position. The adapter never edits listNotification itself, so removing
 * the row after the request is up to the presenter.
 */
package com.ixbetro.myanandahospital.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.model.DataNotificationList;
import com.ixbetro.myanandahospital.ui.activity.notification.PNotification;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AdapterNotificationList extends RecyclerView.Adapter<AdapterNotificationList.MyHolder> {
    /**
     * Row source, read by index in onBindViewHolder; its size is the row count, so an empty list
     * shows no rows.
     */
    private final List<DataNotificationList.Response> listNotification;
    private final PNotification mPresenter;

    @Override
    public int getItemCount() {
        return listNotification.size();
    }

    public final PNotification getMPresenter() {
        return mPresenter;
    }

    @Override
    public void onBindViewHolder(@Nullable MyHolder myHolder, int i) {
        // A null holder is skipped rather than bound.
        if(myHolder!=null) {
            myHolder.bindNotification(listNotification.get(i),mPresenter,i);
        }
    }

    @NotNull
    @Override
    public MyHolder onCreateViewHolder(@Nullable ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets the right layout params, but attachToRoot is false
        // because RecyclerView attaches the row view itself.
        return  new MyHolder(LayoutInflater.from(viewGroup!=null ? viewGroup.getContext():null).inflate(R.layout.activity_notification_item,viewGroup,false));
    }

    public AdapterNotificationList(@NotNull List<DataNotificationList.Response> listNotification, @NotNull PNotification mPresenter) {
        super();
        // Fails fast with an exception naming the parameter if either argument is null.
        Intrinsics.checkParameterIsNotNull(listNotification,"listNotification");
        Intrinsics.checkParameterIsNotNull(mPresenter,"mPresenter");
        this.listNotification = listNotification;
        this.mPresenter = mPresenter;
    }
    public final static class MyHolder extends RecyclerView.ViewHolder{

        public MyHolder(View itemView) {
            super(itemView);
        }
       /**
        * The position captured here is the one later sent to the presenter, so it is the row index
        * at bind time, not at tap time.
        */
       public final void bindNotification(@NotNull final DataNotificationList.Response response, @NotNull final PNotification mPresenter, final  int position){
        Intrinsics.checkParameterIsNotNull(response,"response");
        Intrinsics.checkParameterIsNotNull(mPresenter,"mPresenter");
        ((TextView) itemView.findViewById(R.id.tv_notification_title)).setText(response.getTitle());
        ((TextView) itemView.findViewById(R.id.tv_notification_content)).setText(response.getMessage());
        ((ImageView) itemView.findViewById(R.id.iv_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A new dialog is built on every tap, using the row view's context for its
                // strings.
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                builder.setTitle(itemView.getContext().getString(R.string.remove));
                builder.setMessage(itemView.getContext().getString(R.string.are_you_sure));
                builder.setNegativeButton(itemView.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setPositiveButton(itemView.getContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // ConcurrentHashMap rejects null keys and values, so a null auth key or a
                        // null stored login token makes put throw here before any request is sent.
                        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();
                        param.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
                        String id = response.getId();
                        // Without an id no request is sent and the dialog is not dismissed; an
                        // exception is thrown instead.
                        if (id != null) {
                            param.put("notifid", id);
                            mPresenter.postRemoveNotification(param,position);
                            dialogInterface.dismiss();
                        } else {
                            throw sneakyThrow(new Exception());
                        }
                    }
                });
                // Building and showing happen together, and nothing else runs until one of the two
                // buttons is pressed.
                builder.show();
            }
        });
      }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
