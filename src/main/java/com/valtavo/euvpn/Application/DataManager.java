/*
 * Keeps server data in static fields shared across the process and splits the Servers list by
 * type, falling back to the whole list when a type has no entries.
 */
package com.valtavo.euvpn.Application;

import com.valtavo.euvpn.data.models.Server;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    public static final String Main_Api = "https://vpn-api.example/";
    public static List<Server> Servers;

    public static int[] Server_Types;
    public static String[] Server_IDS;
    public static String[] Server_NameS;
    public static String[] Server_FA_NameS;
    public static String[] Server_FLAGS;
    public static String[] Server_IPS;
    public static String[] Server_Configs;
    public static int[] FlagIds;

    public static List<Server> getVPNServers() {
        List<Server> list = new ArrayList<>();
        for (int i = 0; i < Servers.size(); i++) {
            if (Servers.get(i).getType() == 0) {
                list.add(Servers.get(i));
            }
        }
        // Example: types [1,1] match nothing, so the shared Servers list itself is returned rather
        // than an empty copy.
        if (list.size() == 0) {
            return Servers;
        }
        return list;

    }

    /**
     * Same filter for type 1; Servers must be set before either call.
     */
    public static List<Server> getAdServers() {
        List<Server> list = new ArrayList<>();
        for (int i = 0; i < Servers.size(); i++) {
            if (Servers.get(i).getType() == 1) {
                list.add(Servers.get(i));
            }
        }
        if (list.size() == 0) {
            return Servers;
        }
        return list;

    }

}
