/*
 * Gson-mapped holder for a response with a list of app entries, a status string and a numeric
 * status code. Gson fills the fields by their JSON keys and the getters return them unchanged.
 */
package com.peltenex.quran.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListResponse {

    /**
     * Starts as null, so getApps returns null when the JSON has no "apps" key.
     */
    @Expose
    @SerializedName("apps")
    private List<AppVersionInfo> apps = null;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("status_code")
    private Integer statusCode;

    public List<AppVersionInfo> getApps() {
        return apps;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setApps(List<AppVersionInfo> apps) {
        this.apps = apps;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
