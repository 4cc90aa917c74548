/*
 * Adapter for a grid of dashboard options, each row showing a DashboardModel's title and image
 * through the adapter_dashboard_option layout. It keeps the caller's list itself rather than a
 * copy. addData and clear change that same list and then redraw every row with
 * notifyDataSetChanged. A tapped card reports its position and model through the nested
 * DoctorDashboardAdapterListener.
 */
package com.ralrizo.vibrasenset.ui.patient_dashboard;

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

public class PatientDashboardAdapter  extends RecyclerView.Adapter<PatientDashboardAdapter.ViewHolder> {

    private Context ctx;
    private List<DashboardModel> list;
    private DoctorDashboardAdapterListener listener;

    public PatientDashboardAdapter(Context context, List<DashboardModel> rowListItem, DoctorDashboardAdapterListener listener) {
        this.ctx = context;
        // Stored by reference: changes the caller makes to the list after construction are seen
        // here, but they are not drawn until a notify call.
        this.list = rowListItem;
        this.listener = listener;
    }

    @Override
    public PatientDashboardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dashboard_option, parent, false);

        return new PatientDashboardAdapter.ViewHolder(listItem);
    }

    public void addData(DashboardModel model) {
        this.list.add(model);
        notifyDataSetChanged();
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PatientDashboardAdapter.ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitleLabel;
        private CardView cvContainer;
        private AppCompatImageView ivDashboardOption;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitleLabel = itemView.findViewById(R.id.tvTitleLabel);
            cvContainer = itemView.findViewById(R.id.cvContainer);
            ivDashboardOption=itemView.findViewById(R.id.ivDashboardOption);
            cvContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The model is looked up again at the holder's current adapter position, so it
                // matches the list as it stands when the card is tapped.
                listener.onDashboardOptionClick(position, list.get(position));
            }
        }

        public void setData(DashboardModel model) {
            // Appending an empty string turns the title into text, which gives "null" when the
            // title is null.
            tvTitleLabel.setText(model.getTitle()+"");
            // getDashboardOptionImage must return a drawable resource id, because the value goes
            // straight to setImageResource.
            ivDashboardOption.setImageResource(model.getDashboardOptionImage());
        }
    }

    public interface DoctorDashboardAdapterListener {
        void onDashboardOptionClick(int pos, DashboardModel data);
    }
}
