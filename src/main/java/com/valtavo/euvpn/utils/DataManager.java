/*
 * Keeps the server list and the current selection in static fields shared across the app, and
 * builds filtered views of them on demand. getAdServers and isAdServer use servers of type 1,
 * getVPNServers uses type 0, and either filter returns the full list when no server of that type
 * exists. Lookups by id scan linearly and turn a missing match or any exception into null, -1 or
 * false. Server_ID names the selection: GetSelectedCServer resolves it strictly, and
 * GetSelectedCountry falls back to the first VPN server.
 */
package com.valtavo.euvpn.utils;

import com.valtavo.euvpn.data.models.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DataManager {

    public static List<Server> Servers;
    public static String Server_ID;
    public static JSONArray Protocols;
    public static org.json.JSONArray contact_us;

    public static List<Server> getAdServers(){
        List<Server> servers = new ArrayList<>();

        if(Servers == null) return servers;

        for (int i = 0; i < Servers.size(); i++) {
            if(Servers.get(i).getType() == 1){
                servers.add(Servers.get(i));
            }
        }

        // Falls back to the Servers list object itself, not a copy. For example, a list holding
        // only type-0 servers makes this method return all of them.
        return servers.size() == 0 ? Servers : servers;
    }

    public static List<Server> getVPNServers(){
        List<Server> servers = new ArrayList<>();

        if(Servers == null) return servers;

        for (int i = 0; i < Servers.size(); i++) {
            if(Servers.get(i).getType() == 0){
                servers.add(Servers.get(i));
            }
        }

        return servers.size() == 0 ? Servers : servers;
    }

    public static Server findVPNServerById(String id) {

        try {
            if (Servers == null) return null;
            if (Servers.size() == 0) return null;

            // Searches every server regardless of type.
            if (id != null && id != "") {
                for (Server server : Servers) {
                    if (id.equals(server.getId())) {
                        return server;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVPNServerIndex(String id) {

        try {
            if (getVPNServers() == null) return -1;
            if (getVPNServers().size() == 0) return -1;

            int index = 0;
            if (id != null && id != "") {
                // The index counts positions in getVPNServers(). For example, types [1,0,0] with
                // ids a, b, c give 1 for c. If no type-0 server exists, it is the position in
                // Servers.
                for (Server server : getVPNServers()) {
                    if (id.equals(server.getId())) {
                        return index;
                    }
                    index++;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isAdServer(String id) {
        boolean adserver = false;
        Server server = null;

        try {
            if (Servers == null) return false;
            if (id != null && id != "") {
                for (Server srv : Servers) {
                    if (srv != null && srv.getId() != null) {
                        if (srv.getId().contentEquals(id)) {
                            server = srv;
                            break;
                        }
                    }
                }
                if (server != null && server.getType() == 1) {
                    adserver = true;
                }
            }
        } catch (Exception e) {
            adserver = false;
        }
        return adserver;
    }

    public static String GetSelectedCountry(){
        try {
            if (Server_ID != null && !Server_ID.isEmpty()) {
                Server server = findVPNServerById(Server_ID);
                if (server == null) {
                    // An unknown id falls back to the first VPN server. An empty or null Servers
                    // makes get(0) throw, and the catch turns that into null.
                    server = getVPNServers().get(0);
                    if (server == null) return null;
                }
                return server.getHostname();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Server GetSelectedCServer(){
        try {
            if (Server_ID != null && Server_ID != "") {
                Server server = findVPNServerById(Server_ID);
                if (server == null) {
                    return null;
                }
                return server;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
