/*
 * Immutable payload for one IAP purchase: an integer amount plus the item's name, ID and
 * description. The string fields use snake_case JSON keys.
 */
package com.talrator.common.antiaddiction.api;

import com.google.gson.annotations.SerializedName;

/**
 * Data of an IAP event
 */
public class IapEventData {
    private final int amount;
    @SerializedName("iap_name")
    private final String iapName;
    @SerializedName("iap_id")
    private final String iapId;
    @SerializedName("iap_desc")
    private final String iapDesc;

    public IapEventData(int amount, String iapName, String iapId, String iapDesc) {
        this.amount = amount;
        this.iapName = iapName;
        this.iapId = iapId;
        this.iapDesc = iapDesc;
    }

    /**
     * Get payment amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Get payment IAP name
     */
    public String getIapName() {
        return iapName;
    }

    /**
     * Get payment IAP ID
     */
    public String getIapId() {
        return iapId;
    }

    /**
     * Get payment IAP description
     */
    public String getIapDesc() {
        return iapDesc;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so an empty value stays distinguishable from
        // a null one, for example iapName='' versus iapName='null'.
        return "IapEventData{" +
                "amount=" + amount +
                ", iapName='" + iapName + '\'' +
                ", iapId='" + iapId + '\'' +
                ", iapDesc='" + iapDesc + '\'' +
                '}';
    }
}
