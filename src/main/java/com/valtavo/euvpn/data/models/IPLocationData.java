/*
 * Carries one IP-location lookup result behind getters only; Gson fills it from the answer's JSON,
 * matching most keys to field names and three through SerializedName.
 */
package com.valtavo.euvpn.data.models;

import com.google.gson.annotations.SerializedName;

// Filled by Gson from the IP-location answer (ip-api's form)
public class IPLocationData {

    private String country;
    private String countryCode;
    private String isp;
    /**
     * The JSON key org is stored here, so getOperator returns it.
     */
    @SerializedName("org")
    private String operator;
    private String city;
    /**
     * The JSON key regionName fills this field.
     */
    @SerializedName("regionName")
    private String region;
    /**
     * Latitude and longitude are kept as strings, exactly as read, with no numeric parsing here.
     */
    private String lat;
    private String lon;
    /**
     * The JSON key query fills this field, so getIp returns it.
     */
    @SerializedName("query")
    private String ip;

    public IPLocationData(String country, String countryCode, String isp, String operator, String city, String region, String lat, String lon, String ip) {
        this.country = country;
        this.countryCode = countryCode;
        this.isp = isp;
        this.operator = operator;
        this.city = city;
        this.region = region;
        this.lat = lat;
        this.lon = lon;
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public String getIsp() {
        return isp;
    }

    public String getOperator() {
        return operator;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getIp() {
        return ip;
    }
}
