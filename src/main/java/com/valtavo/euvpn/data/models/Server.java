/*
 * A mutable bean for one server entry: each field has a setter, some also have a getter, and
 * nothing validates values. The flag is stored as a drawable resource id, given directly or
 * resolved from a drawable name.
 */
package com.valtavo.euvpn.data.models;

import com.valtavo.euvpn.utils.MainApplication;

public class Server {

    /**
     * Static, so this single value is shared by all Server instances rather than belonging to one.
     */
    public static boolean allow;

    private String id;
    private String ip;
    private int port;
    private String hostname;
    private String hostname_fa;
    /**
     * A drawable resource id; 0 when a name passed to setFlag(String) matched no drawable.
     */
    private int flag;
    private int type;
    private int status;
    private String path;
    private String address;
    private String uuid;
    private String tag;
    private boolean pro;
    private String config;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setHostname_fa(String hostname_fa) {
        this.hostname_fa = hostname_fa;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    // old-version callers give the flag's drawable name
    public void setFlag(String flag) {
        // Needs MainApplication.instance to be set before the call; an unknown name stores 0,
        // because getIdentifier returns 0 when no drawable matches.
        this.flag = MainApplication.instance.getResources().getIdentifier(flag, "drawable", MainApplication.instance.getPackageName());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
