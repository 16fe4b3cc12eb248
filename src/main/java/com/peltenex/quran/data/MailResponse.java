package com.peltenex.quran.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the answer to the donor mail post: a status string and code.
 */
public class MailResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("status_code")
    private Integer statusCode;

    public String getStatus() {
        return status;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
