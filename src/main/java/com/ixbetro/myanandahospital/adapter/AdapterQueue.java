/*
 * Binds queue entries to RecyclerView rows that show a date, a patient name, a room description
 * and two queue numbers. Each row reads the nested ANTRIAN, PASIEN and RUANGAN objects of a
 * DataQueue.Response. The date and both numbers come from ANTRIAN, and the date is passed through
 * DateFormatter.
 */
package com.ixbetro.myanandahospital.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.model.DataQueue;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.widget.AutoResizeTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class AdapterQueue extends RecyclerView.Adapter<AdapterQueue.MyHolder> {

    /**
     * Row source; getItemCount returns its size and onBindViewHolder reads it by index.
     */
    private final List<DataQueue.Response> listQueue;


    @Override
    public int getItemCount() {
        return listQueue.size();
    }


    @Override
    public void onBindViewHolder(@Nullable MyHolder myHolder, int i) {
       // A null holder is skipped rather than bound.
       if(myHolder!=null) {
           myHolder.bindQueue(listQueue.get(i));
       }
    }


    @NotNull
    @Override
    public MyHolder onCreateViewHolder(@Nullable ViewGroup viewGroup, int i) {
       return new MyHolder(LayoutInflater.from(viewGroup!=null ? viewGroup.getContext():null).inflate(R.layout.activity_queue_item,viewGroup,false));
    }


    public final class MyHolder extends RecyclerView.ViewHolder{

        public MyHolder(View itemView) {
            super(itemView);
        }
        public final void bindQueue(@NotNull DataQueue.Response queue){
            Intrinsics.checkParameterIsNotNull(queue,"queue");
            // A missing ANTRIAN and a missing TANGGAL both end in an exception before any view is
            // set. The later getANTRIAN() calls for the two queue numbers rely on this check
            // having passed.
            DataQueue.Antrian antrian = queue.getANTRIAN();
            String tanggal = antrian != null ? antrian.getTANGGAL() : null;
            if (tanggal == null) {
                throw sneakyThrow(new Exception());
            }
            ((AutoResizeTextView) itemView.findViewById(R.id.tv_date)).setText(DateFormatter.INSTANCE.format(tanggal, 2, 7));
            ((AutoResizeTextView) itemView.findViewById(R.id.tv_patient_content)).setText((queue.getPASIEN()!=null)? queue.getPASIEN().getNAMA():null);
            ((AutoResizeTextView) itemView.findViewById(R.id.tv_room_content)).setText((queue.getRUANGAN()!=null) ? queue.getRUANGAN().getDESKRIPSI():null);
            ((TextView) itemView.findViewById(R.id.tv_no_queue)).setText(queue.getANTRIAN().getANTRIAN());
            ((TextView) itemView.findViewById(R.id.tv_no_serve)).setText(queue.getANTRIAN().getSEDANGTERLAYANI());
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * A null list is rejected up front with an exception naming the parameter.
     */
    public AdapterQueue(@NotNull List<DataQueue.Response> listQueue) {
        super();
        Intrinsics.checkParameterIsNotNull(listQueue,"listQueue");
        this.listQueue = listQueue;
    }
}
