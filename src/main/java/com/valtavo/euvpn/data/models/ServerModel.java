/*
 * Groups servers under one id, name and flag; the constructor keeps the given list itself, so
 * later changes to that list show here.
 */
package com.valtavo.euvpn.data.models;

import java.util.ArrayList;

public class ServerModel {

    public long id;
    public String name;
    public int flag;
    public ArrayList<Server> cities;

    public ServerModel(long id, String name, int flag, ArrayList<Server> cities) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.cities = cities;
    }
}
