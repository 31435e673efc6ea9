package com.ixbetro.myanandahospital.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.model.DataMedicRecord;
import com.ixbetro.myanandahospital.ui.activity.choosedate.VChooseDate;
import com.ixbetro.myanandahospital.utils.DateFormatter;

import java.util.List;

/**
 * Shows the user's medical records: name, record number, birth date and address. A tap starts the
 * booking for that patient.
 */
public final class AdapterMedicRecord extends RecyclerView.Adapter<AdapterMedicRecord.MyHolder> {

    private final List<DataMedicRecord.Response> listRecord;

    public AdapterMedicRecord(List<DataMedicRecord.Response> listRecord) {
        this.listRecord = listRecord;
    }

    @Override
    public int getItemCount() {
        return listRecord.size();
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        myHolder.bindRecord(listRecord.get(i));
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_medic_record_item, viewGroup, false));
    }

    public final class MyHolder extends RecyclerView.ViewHolder {

        public MyHolder(View itemView) {
            super(itemView);
        }

        public final void bindRecord(final DataMedicRecord.Response record) {
            // TANGGAL_LAHIR is a date-time (yyyy-MM-dd HH:mm:ss), like the patient lookup's.
            if (record.getTANGGAL_LAHIR() == null) {
                throw sneakyThrow(new Exception());
            }
            final String birthday = DateFormatter.INSTANCE.format(record.getTANGGAL_LAHIR(), 1, 1);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(record.getNAMA());
            ((TextView) itemView.findViewById(R.id.tv_norm)).setText(itemView.getContext().getString(R.string.medic_record_format_norm, record.getNORM()));
            ((TextView) itemView.findViewById(R.id.tv_birthday)).setText(itemView.getContext().getString(R.string.format_birthday, DateFormatter.INSTANCE.format(record.getTANGGAL_LAHIR(), 1, 2)));
            ((TextView) itemView.findViewById(R.id.tv_address)).setText(itemView.getContext().getString(R.string.format_address, record.getALAMAT()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // VChooseDate passes both on to the review screen, which looks the patient up
                    // by them; the birthday goes in yyyy-MM-dd as its birthday field holds it.
                    Intent intent = new Intent(itemView.getContext(), VChooseDate.class);
                    intent.putExtra("norm", record.getNORM());
                    intent.putExtra("birthday", birthday);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
