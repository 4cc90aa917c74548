/*
 * Binds each UploadDataModel to a row showing its title and status text, taking the status colour
 * from the model's sync flag rather than from its text. The owner refreshes the rows by calling
 * clear and then addData, each of which redraws the whole list.
 */
package com.ralrizo.vibrasenset.ui.upload_data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.UploadDataModel;

import java.util.List;

/**
 * Rows of the upload screen: a title and its SYNC (green) or UNSYNC (red) status. It keeps the
 * caller's list, so addData and clear change the caller's list too.
 */
public class UploadDataAdapter extends RecyclerView.Adapter<UploadDataAdapter.ViewHolder> {
    private List<UploadDataModel> list;
    /**
     * Used only to resolve the green and red colours; the upload screen passes itself.
     */
    private Context ctx;

    public UploadDataAdapter(Context context, List<UploadDataModel> rowListItem) {
        this.ctx = context;
        this.list = rowListItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_uplaod_data_row, parent, false);
        return new ViewHolder(listItem);
    }

    public void addData(List<UploadDataModel> rowListItem) {
        list.addAll(rowListItem);
        notifyDataSetChanged();
    }

    /**
     * Called before addData, so a refresh replaces the rows rather than appending to them.
     */
    public void clear() {
        list.clear();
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
        private TextView tvTitleLabel, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }

        public void setData(UploadDataModel model) {
            tvTitleLabel.setText(model.getTitle());
            tvStatus.setText(model.getStatus());
            // The colour follows isSync alone, so a model whose flag is true shows green whatever
            // its status text says.
            tvStatus.setTextColor(ContextCompat.getColor(ctx, model.isSync() ? R.color.green : R.color.red));
        }
    }
}
