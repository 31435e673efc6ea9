/*
 * Lists specialist options inside a bottom sheet and marks one as selected. selected_position
 * starts at 0, so the first row is highlighted, and it is shared by every holder. Binding paints
 * the matching row with backgroundColor and every other row white. Tapping a row stores its index,
 * rebinds all rows and closes the sheet, and callers read the choice through getSelected_position.
 */
package com.ixbetro.myanandahospital.adapter;

import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.model.DataSortFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class AdapterSortFilter extends RecyclerView.Adapter<AdapterSortFilter.MyHolder> {
    private final List<DataSortFilter.Response> listMenu;
    /**
     * Index of the chosen row. It is not checked against the list size, so a value outside
     * 0..size-1 leaves no row highlighted.
     */
    private int selected_position;
    /**
     * Dismissed after each selection, so choosing a row also closes the sheet.
     */
    final BottomSheetDialog bottomSheet;

    @Override
    public int getItemCount() {
        return listMenu.size();
    }

    public final int getSelected_position() {
        return selected_position;
    }

    @Override
    public void onBindViewHolder(@Nullable MyHolder myHolder, int i) {
        if(myHolder!=null) {
            myHolder.bindMenu(listMenu.get(i),i);
        }
    }

    @NotNull
    @Override
    public MyHolder onCreateViewHolder(@Nullable ViewGroup viewGroup, int i) {
        return  new MyHolder(LayoutInflater.from(viewGroup!=null ? viewGroup.getContext():null).inflate(R.layout.activity_choose_doctor_dialog_item,viewGroup,false));
    }
    public final void setSelected_position(int _selected_position) {
        this.selected_position=_selected_position;
    }

    /**
     * Inner class so the click listener can reach the adapter's selection state and
     * notifyDataSetChanged.
     */
    public final class MyHolder extends RecyclerView.ViewHolder{

        public MyHolder(View itemView) {
            super(itemView);
        }

        public final void bindMenu(@NotNull DataSortFilter.Response menu,final int position){
            Intrinsics.checkParameterIsNotNull(menu,"menu");
            ((TextView) itemView.findViewById(R.id.tv_menu)).setText(menu.getSPESIALIS());
            ((TextView) itemView.findViewById(R.id.tv_menu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    setSelected_position(position);
                    // A full rebind is needed so the previously highlighted row is repainted
                    // white, not just the tapped one.
                    notifyDataSetChanged();
                    bottomSheet.dismiss();
                }
            });

            // Both branches set a colour because holders are recycled, and a reused view would
            // otherwise keep the previous row's highlight.
            if(getSelected_position()==position){
                ((TextView) itemView.findViewById(R.id.tv_menu)).setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.backgroundColor));

            }else{
                ((TextView) itemView.findViewById(R.id.tv_menu)).setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));

            }
        }
    }

    public AdapterSortFilter(@NotNull List<DataSortFilter.Response> listMenu, @NotNull BottomSheetDialog bottomSheet) {
        super();
        Intrinsics.checkParameterIsNotNull(listMenu,"listMenu");
        Intrinsics.checkParameterIsNotNull(bottomSheet,"bottomSheet");
        this.listMenu = listMenu;
        this.bottomSheet = bottomSheet;

    }
}
