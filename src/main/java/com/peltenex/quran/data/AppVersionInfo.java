/*
 * One app entry as Gson reads it from JSON: a name, title and body text, a version string with a
 * separate integer version code, and a force-update flag. Every field has a reference type, so a
 * key missing from the JSON leaves its getter returning null rather than false or zero.
 */
package com.peltenex.quran.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("curr_version")
    private String currVersion;
    /**
     * Boxed Boolean: unboxing a null value from an absent key throws NullPointerException, so
     * callers must check for null first.
     */
    @Expose
    @SerializedName("force_update")
    private Boolean forceUpdate;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Arrives separately from curr_version, so the string and the number are not tied to each
     * other here.
     */
    @Expose
    @SerializedName("version_code")
    private Integer versionCode;

    public String getBody() {
        return body;
    }

    public String getCurrVersion() {
        return currVersion;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCurrVersion(String currVersion) {
        this.currVersion = currVersion;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }
}
