/*
 * Lists countries as expandable rows, each holding a nested CitiesAdapter with that country's
 * servers. Binding a row builds a new nested adapter, fills it from model.cities, and sends any
 * city click up to this adapter's abstract onItemClick together with the country model. Whether a
 * row is expanded lives in the tag of its header view, "open" or "close": bind sets it only when
 * the tag is null, onViewRecycled clears it, and a header click flips it and animates the nested
 * list through AnimationsHelper. The owner sets selectedServerId and selectedCityId to choose the
 * country that starts expanded and the city that is marked.
 */
package com.valtavo.euvpn.ui.servers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.data.models.ServerModel;
import com.valtavo.euvpn.databinding.ItemServerBinding;
import com.valtavo.euvpn.utils.AnimationsHelper;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;

import java.util.ArrayList;

public abstract class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.MainHolder> {

    private final ArrayList<ServerModel> dataList = new ArrayList<>();

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ItemServerBinding binding = ItemServerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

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

    @Override
    public void onViewRecycled(@NonNull MainHolder holder) {
        // A recycled row opens or closes for the country it is bound to next
        holder.binding.linearServer.setTag(null);
    }

    public void addAll(ArrayList<ServerModel> list) {
        dataList.addAll(list);
        // Same range rule as CitiesAdapter.addAll: the inserted rows begin at the old size.
        notifyItemRangeInserted(dataList.size() - list.size(), list.size());
    }

    public void clear() {
        int len = getItemCount();
        dataList.clear();
        notifyItemRangeRemoved(0, len);
    }

    abstract void onItemClick(int position, ServerModel server, Server city);

    /**
     * Compared with ServerModel.id in bind to decide which country starts expanded; ServersSheet
     * gives its groups ids counted from 1.
     */
    public long selectedServerId;
    public String selectedCityId;

    /**
     * Shared by every row; it expands or collapses a row's nested list when its header is clicked.
     */
    private final AnimationsHelper animationsHelper = new AnimationsHelper();

    public class MainHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced with a new instance on every bind, so the nested list shows the cities of the
         * country bound last.
         */
        private CitiesAdapter adapter;
        private final ItemServerBinding binding;

        public MainHolder(ItemServerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position, ServerModel model) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(binding.recycler.getContext());
            binding.recycler.setLayoutManager(layoutManager);
            // The nested click handler captures this row's model, so a city click reaches
            // ServersAdapter.onItemClick with both the country and the city.
            adapter = new CitiesAdapter() {
                @Override
                void onItemClick(int position, Server city) {
                    ServersAdapter.this.onItemClick(position, model, city);
                }
            };
            // The mark comes from DataManager.Server_ID at bind time, not from this adapter's
            // selectedCityId field.
            adapter.selectedCityId = DataManager.Server_ID;
            binding.recycler.setAdapter(adapter);

            binding.txtServerName.setText(model.name);
            // The flag is a drawable resource id, decoded to a bitmap and handed to Glide to crop
            // into a circle.
            Bitmap myBitmap = BitmapFactory.decodeResource(MainApplication.lastLaunchedActivity.getResources(), model.flag);
            Glide.with(MainApplication.lastLaunchedActivity)
                    .load(myBitmap)
                    .circleCrop()
                    .into(binding.imgIcon);

            // A null tag means the row has no state yet (first bind or just recycled); otherwise
            // the state a click set is kept across rebinding.
            if (binding.linearServer.getTag() == null) {
                if (model.id == selectedServerId) {
                    binding.linearServer.setTag("open");
                } else {
                    binding.linearServer.setTag("close");
                }
            }

            // No animation while binding, so the row appears already expanded or collapsed.
            openOrClose(false);

            adapter.clear();
            adapter.addAll(model.cities);

            // A click flips the tag and then animates to the new state; openOrClose reads nothing
            // but the tag.
            binding.linearServer.setOnClickListener(v -> {
                if ("open".equals(binding.linearServer.getTag())) {
                    binding.linearServer.setTag("close");
                } else {
                    binding.linearServer.setTag("open");
                }
                openOrClose(true);
            });
        }

        /**
         * Applies the tag to the row: "open" gives the open arrow, a highlighted background and a
         * visible list; any other value, null included, gives the closed arrow, no background and
         * a hidden list. withAnimation chooses AnimationsHelper over an instant visibility change.
         */
        private void openOrClose(boolean withAnimation) {
            if ("open".equals(binding.linearServer.getTag())) {
                binding.imgOpen.setImageResource(R.drawable.ic_server_open);
                binding.linearParent.setBackgroundColor(ContextCompat.getColor(binding.linearServer.getContext(),
                        R.color.color_server_selected_back));
                if (withAnimation) {
                    animationsHelper.expandView(binding.recycler);
                } else {
                    binding.recycler.setVisibility(View.VISIBLE);
                }
            } else {
                binding.imgOpen.setImageResource(R.drawable.ic_server_close);
                binding.linearParent.setBackground(null);
                if (withAnimation) {
                    animationsHelper.collapseView(binding.recycler);
                } else {
                    binding.recycler.setVisibility(View.GONE);
                }
            }
        }
    }

}
