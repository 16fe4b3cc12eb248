package com.peltenex.quran.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the donor lookup: whether the donor exists and the payment details stored for them.
 */
public class DonorCheckResponse {

    @Expose
    @SerializedName("donor_exists")
    private boolean donorExists;
    @Expose
    @SerializedName("payment_phone")
    private String paymentPhone;
    @Expose
    @SerializedName("payment_medium")
    private String paymentMedium;
    @Expose
    @SerializedName("amount")
    private Object amount;

    public boolean getDonorExists() {
        return donorExists;
    }

    public String getPaymentPhone() {
        return paymentPhone;
    }

    public String getPaymentMedium() {
        return paymentMedium;
    }

    public Object getAmount() {
        return amount;
    }
}
