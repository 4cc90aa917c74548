/*
 * Feeds the dashboard options into a RecyclerView, one inflated card per DashboardModel showing
 * its title and icon. A tap on a card is reported to the listener with the item's adapter position
 * and model. The list given to the constructor is kept by reference, so addData and clear also
 * change the caller's list, then redraw every row.
 */
package com.ralrizo.vibrasenset.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.DashboardModel;

import java.util.List;

public class DoctorDashboardAdapter extends RecyclerView.Adapter<DoctorDashboardAdapter.ViewHolder> {
    private List<DashboardModel> list;
    private Context ctx;
    private DoctorDashboardAdapterListener listener;


    public DoctorDashboardAdapter(Context context, List<DashboardModel> rowListItem,
                                  DoctorDashboardAdapterListener listener) {
        this.ctx = context;
        this.list = rowListItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_dashboard_option, parent, false);
        return new ViewHolder(listItem);

    }

    /**
     * Appends without checking for duplicates and rebinds all rows rather than only the new one.
     */
    public void addData(DashboardModel model) {
        list.add(model);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    // Binds each dashboard option in the list to a view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public interface DoctorDashboardAdapterListener {
        void onDashboardOptionClick(int position, DashboardModel model);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitleLabel;
        private CardView cvContainer;
        private AppCompatImageView ivDashboardOption;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
            cvContainer = itemView.findViewById(R.id.cvContainer);
            ivDashboardOption = itemView.findViewById(R.id.ivDashboardOption);
            cvContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener is set. The model is read from the list at the
            // holder's current adapter position at click time, not the one it was bound with.
            if (listener != null) {
                int position = getAdapterPosition();
                listener.onDashboardOptionClick(position, list.get(position));
            }
        }

        public void setData(DashboardModel model) {
            // Concatenating an empty string turns a null title into the text "null" rather than
            // passing null to setText.
            tvTitleLabel.setText(model.getTitle() + "");
            ivDashboardOption.setImageResource(model.getDashboardOptionImage());
        }
    }
}
