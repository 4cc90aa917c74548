/*
 * Lists BLE devices found by a scan, one card per BleDevice showing its name and MAC address, and
 * passes a tap to the listener with the device's position and BleDevice. Each card has a progress
 * spinner that a tap shows and a bind hides. The list is held by reference, so addData and clear
 * also change the caller's list.
 */
package com.ralrizo.vibrasenset.ui.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.clj.fastble.data.BleDevice;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

public class ScanBleAdapter extends RecyclerView.Adapter<ScanBleAdapter.ViewHolder> {
    private List<BleDevice> list;
    private Context ctx;
    private ScanBleAdapterListener listener;


    public ScanBleAdapter(Context context, List<BleDevice> rowListItem,
                          ScanBleAdapterListener listener) {
        this.ctx = context;
        this.list = rowListItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_scan_and_connect_device, parent, false);
        return new ViewHolder(listItem);

    }

    /**
     * Each call appends, so a device reported twice by a scan appears twice. Every row is rebound,
     * which also hides any visible spinner.
     */
    public void addData(BleDevice model) {
        list.add(model);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    // Binds each BLE device in the list to a view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public interface ScanBleAdapterListener {
        void onBleDeviceClickClick(int position, BleDevice model);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private CardView cvContainer;
        private CircularProgressIndicator cpiLoader;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvTitleLabel);
            cvContainer = itemView.findViewById(R.id.cvContainer);
            cpiLoader = itemView.findViewById(R.id.cpiLoader);
            cvContainer.setOnClickListener(this);
        }

        /**
         * The spinner is shown on click to mark a connect attempt; nothing here hides it again, and
         * only a rebind resets it.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                cpiLoader.setVisibility(View.VISIBLE);
                int position = getAdapterPosition();
                // The position is NO_POSITION when the item was removed, or the data changed and
                // layout has not run yet, for example right after clear().
                if (position == RecyclerView.NO_POSITION) return;
                listener.onBleDeviceClickClick(position, list.get(position));
            }
        }

        public void setData(BleDevice model) {
            tvName.setText(model.getName() + "\n" + model.getMac());
            // Holders are recycled, so hiding the spinner here stops a card reused for another
            // device from still showing the spinner from an earlier tap.
            cpiLoader.setVisibility(View.GONE);
        }
    }
}
