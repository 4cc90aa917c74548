/*
 * Shows paged search results as numbered rows in a RecyclerView and reports row taps and reaching
 * the end of the list to a HistoryAdapterListener. The adapter writes into the list it was handed
 * rather than into a copy, so the caller sees every addData and clear. Binding the last row asks
 * the listener for more, and addData appends whatever arrives and redraws all rows.
 */
package com.ralrizo.vibrasenset.ui.history_byname;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.HistoryByNameDataRespones;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Context ctx;
    private List<HistoryByNameDataRespones> list;
    private HistoryAdapterListener listener;

    public HistoryAdapter(Context ctx, List<HistoryByNameDataRespones> rowListItem, HistoryAdapterListener listener) {
        this.ctx = ctx;
        // Kept by reference: addData and clear change this same list, which the owner can also
        // read, for instance to count how many rows are loaded.
        this.list = rowListItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_row, parent, false);
        return new ViewHolder(listItem);
    }

    public void addData(List<HistoryByNameDataRespones> rowListItem) {
        list.addAll(rowListItem);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setData(list.get(position), position);
        // This fires each time the last position is bound, so with 10 rows, binding position 9
        // calls loadMore. Scrolling back to the end binds it again, so the listener must decide
        // whether another page is really due.
        if (!list.isEmpty() && (list.size() - 1) == position) {
            listener.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitleLabel, tvIndex;
        private CardView cvContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
            tvIndex = itemView.findViewById(R.id.tvIndex);

            cvContainer = itemView.findViewById(R.id.cvContainer);
            cvContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int currentPosition = getAdapterPosition();
                // A row that is being removed or is not yet laid out reports NO_POSITION, which
                // would fail in list.get, so the tap is dropped.
                if (currentPosition == RecyclerView.NO_POSITION) return;
                listener.onReportClick(currentPosition, list.get(currentPosition));
            }
        }

        public void setData(HistoryByNameDataRespones model, int i) {
            // Numbering is 1-based, so position 0 shows "1.".
            tvIndex.setText((i + 1) + ".");
            tvTitleLabel.setText("" + model.getName());
        }
    }

    public interface HistoryAdapterListener {
        void onReportClick(int pos, HistoryByNameDataRespones model);

        void loadMore();
    }
}
