/*
 * Lists string options in a RecyclerView, highlights the row that matches the current selection,
 * and reports a tapped row through SingleSelectionAdapterListener. Each row is inflated from
 * adapter_single_selection and bound by ViewHolder.setData, which compares the row text with
 * selectedValue ignoring case. A tap passes the position, the row text and the type tag given at
 * construction to the listener, then dismisses the hosting dialog, so one tap both picks a value
 * and closes the picker.
 */
package com.ralrizo.vibrasenset.ui.patient;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;

import java.util.List;

public class SingleSelectionAdapter extends RecyclerView.Adapter<SingleSelectionAdapter.ViewHolder> {

    private Context ctx;
    /**
     * Tag handed back unchanged with every click, so one listener can tell apart several pickers
     * that use this adapter.
     */
    private String type;
    private List<String> list;
    /**
     * Must be non-null, because setData calls equalsIgnoreCase on it for every bound row.
     */
    private String selectedValue;
    private SingleSelectionAdapterListener listener;
    private Dialog dialog;


    public SingleSelectionAdapter(Context context, List<String> rowListItem, String type, String selectedValue, Dialog dialog, SingleSelectionAdapterListener listener) {
        this.ctx = context;
        this.list = rowListItem;
        this.listener = listener;
        this.type = type;
        this.selectedValue = selectedValue;
        this.dialog = dialog;
    }

    @Override
    public SingleSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_selection, parent, false);

        return new SingleSelectionAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(SingleSelectionAdapter.ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private CardView cvContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvTitleLabel);
            cvContainer = itemView.findViewById(R.id.cvContainer);
            cvContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The list is read at the holder's current adapter position at click time, so the
                // reported text matches the data as it stands then.
                listener.onOptionClick(position, list.get(position), type);
                // The dialog closes only after the listener has handled the choice, and only when
                // a listener exists.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        public void setData(String data) {
            // The match ignores case, so a selectedValue of "male" highlights a row showing
            // "Male". The else branch resets the style because a recycled holder keeps the colours
            // of the row it showed before.
            if (selectedValue.equalsIgnoreCase(data)) {
                tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvName.setTextColor(ContextCompat.getColor(ctx,R.color.white));
                tvName.setBackgroundColor(ContextCompat.getColor(ctx,R.color.purple_500));
            } else {
                tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvName.setTextColor(ContextCompat.getColor(ctx,R.color.black));
                tvName.setBackgroundColor(ContextCompat.getColor(ctx,R.color.white));
            }
            tvName.setText(data);
        }
    }

    public interface SingleSelectionAdapterListener {
        void onOptionClick(int pos, String data,String type);
    }
}
