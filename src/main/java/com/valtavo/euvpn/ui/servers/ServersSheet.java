/*
 * Bottom sheet that lists the VPN servers from DataManager grouped by country so the user can pick
 * one. onViewCreated wires the back button, builds a ServersAdapter, then groups the servers with
 * categorizeServers and fills the adapter. A city click dismisses the sheet and passes the country
 * model and the city to the ServersSheetListener. categorizeServers also points
 * adapter.selectedServerId at the group holding DataManager.Server_ID so that group opens
 * expanded.
 */
package com.valtavo.euvpn.ui.servers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.data.models.ServerModel;
import com.valtavo.euvpn.databinding.SheetServersBinding;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.IPLocationHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ServersSheet extends BottomSheetDialogFragment {

    /**
     * Null when the sheet is built through the no-argument constructor; onCreate dismisses the
     * sheet in that case.
     */
    private final ServersSheetListener listener;
    private SheetServersBinding binding;
    private ServersAdapter adapter;

    public ServersSheet(ServersSheetListener listener) {
        this.listener = listener;
    }

    // Restored by the system, without the listener that the main screen gives: it closes
    public ServersSheet() {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SheetServersBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created, for the custom
        // bottom-sheet theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        if (listener == null)
            dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listeners();
        // initRecycler has to run before getData: categorizeServers writes
        // adapter.selectedServerId and getData adds rows to the adapter, and both need the adapter
        // to exist.
        initRecycler();
        getData();
    }

    private void listeners() {
        binding.imgBack.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        binding.recycler.setLayoutManager(lm);
        this.adapter = new ServersAdapter() {
            @Override
            void onItemClick(int position, ServerModel model, Server city) {
                // The sheet is dismissed before the listener runs; the listener receives the
                // country group and the chosen city.
                dismiss();
                listener.onServerSelect(model, city);
            }
        };
        binding.recycler.setAdapter(adapter);

        // By default the first group is expanded; categorizeServers overwrites this when a
        // server's id matches DataManager.Server_ID.
        adapter.selectedServerId = 1L;
        adapter.selectedCityId = DataManager.Server_ID;
    }

    public ArrayList<ServerModel> categorizeServers(List<Server> servers) {
        // LinkedHashMap keeps the groups in first-seen order, which fixes both the row order and
        // the ids counted from 1 below.
        Map<String, ArrayList<Server>> categorizedServers = new LinkedHashMap<>();
        String langCode = Locale.getDefault().getLanguage();

        // Iterate through the servers list
        for (Server server : servers) {
            // Servers are grouped by hostname, shown in Farsi for the fa locale
            String countryName = server.getHostname();

            if (langCode.equals("fa")) {
                countryName = IPLocationHelper.getFarsiCountryName(countryName);
            }

            // If the category list doesn't exist, create it
            if (!categorizedServers.containsKey(countryName)) {
                categorizedServers.put(countryName, new ArrayList<>());
            }
            if (Objects.equals(DataManager.Server_ID, server.getId())) {
                // The group is already in the map, so indexOf finds it. With hostnames A, B, A and
                // the selected server second, B has index 1 and selectedServerId becomes 2, the id
                // its ServerModel gets below.
                adapter.selectedServerId = new ArrayList<>(categorizedServers.keySet()).indexOf(countryName) + 1;
            }

            // Add the server to the category
            categorizedServers.get(countryName).add(server);
        }

        // Prepare the final list to return
        ArrayList<ServerModel> result = new ArrayList<>();
        long position = 1;
        // Add each server category to the result list
        for (Map.Entry<String, ArrayList<Server>> entry : categorizedServers.entrySet()) {
            // Each group takes the flag of its first server; every group holds at least one
            // server, since a key is added just before a server is appended to it.
            result.add(new ServerModel(position, entry.getKey(), entry.getValue().get(0).getFlag(), entry.getValue()));
            position++;
        }

        return result;
    }

    private void getData() {
        // Needs the adapter from initRecycler; selectedServerId is updated here before any rows
        // are added, so the first bind already sees it.
        ArrayList<ServerModel> list = categorizeServers(DataManager.getVPNServers());
        adapter.addAll(list);
    }

    public interface ServersSheetListener {
        void onServerSelect(ServerModel server, Server city);
    }

}
