/*
 * Shows the servers of one country as rows, each with a selected or unselected mark, a numbered
 * server label and a pro badge when the server is pro. Subclasses supply onItemClick, which a row
 * click calls with the position and server it was bound to. The owner sets selectedCityId before
 * binding and fills the list through clear and addAll, which keep the RecyclerView notifications
 * in step with the backing list.
 */
package com.valtavo.euvpn.ui.servers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.databinding.ItemCityBinding;
import com.valtavo.euvpn.utils.MainApplication;

import java.util.ArrayList;
import java.util.Objects;

public abstract class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.MainHolder> {

    /**
     * Backing list for the rows; only addAll and clear change it, so each notified range matches
     * its contents.
     */
    private final ArrayList<Server> dataList = new ArrayList<>();

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ItemCityBinding binding = ItemCityBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new MainHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {
        holder.bind(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addAll(ArrayList<Server> list) {
        dataList.addAll(list);
        // New rows start where the old list ended: with 3 rows and 2 added, the size becomes 5 and
        // the notified range is (3, 2).
        notifyItemRangeInserted(dataList.size() - list.size(), list.size());
    }

    public void clear() {
        // The count is taken before clearing, since getItemCount returns 0 afterwards and the
        // removed range would be empty.
        int len = getItemCount();
        dataList.clear();
        notifyItemRangeRemoved(0, len);
    }

    abstract void onItemClick(int position, Server server);

    /**
     * Id of the city to mark as selected; it is read in bind, so a change shows on rows bound
     * after it.
     */
    public String selectedCityId;

    public class MainHolder extends RecyclerView.ViewHolder {

        private final ItemCityBinding binding;

        public MainHolder(ItemCityBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position, Server server) {

            // Objects.equals compares the ids without throwing when either is null.
            if (Objects.equals(server.getId(), selectedCityId)) {
                binding.imgSelect.setImageResource(R.drawable.ic_server_select);
            } else {
                binding.imgSelect.setImageResource(R.drawable.ic_server_unselect);
            }

            binding.txtServerName.setText(MainApplication.lastLaunchedActivity.getResources().getString(R.string.server) + " #" + server.getId());

            if(server.isPro()){
                binding.txtBadgePro.setVisibility(View.VISIBLE);
            }else{
                binding.txtBadgePro.setVisibility(View.GONE);
            }

            // The listener keeps the position given at bind time, not a position looked up at
            // click time.
            binding.linearParent.setOnClickListener(v -> {
                onItemClick(position, server);
            });

        }
    }

}
