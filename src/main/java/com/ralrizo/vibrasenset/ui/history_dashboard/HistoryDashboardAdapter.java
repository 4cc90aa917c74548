/*
 * Binds each count tile to a row layout showing its count and title. Rows come only from addData,
 * which appends to the shared list and redraws every row; the adapter never removes rows itself.
 */
package com.ralrizo.vibrasenset.ui.history_dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.HistoryDashboardModel;

import java.util.List;

/**
 * Grid of count tiles; it keeps the caller's list, so addData changes the caller's list too.
 */
public class HistoryDashboardAdapter extends RecyclerView.Adapter<HistoryDashboardAdapter.ViewHolder> {
    private List<HistoryDashboardModel> list;

    public HistoryDashboardAdapter(List<HistoryDashboardModel> rowListItem) {
        this.list = rowListItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_history_dashboard, parent, false);
        return new ViewHolder(listItem);
    }

    /**
     * Appends rather than replaces; the owner empties the shared list first when it wants a fresh
     * set.
     */
    public void addData(List<HistoryDashboardModel> rowListItem) {
        list.addAll(rowListItem);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCount, tvTitleLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
        }

        public void setData(HistoryDashboardModel model) {
            // Concatenating with "" gives the same text for a String count, and the text null when
            // the count is null.
            tvCount.setText(model.getCount() + "");
            tvTitleLabel.setText(model.getTitle());
        }
    }
}
