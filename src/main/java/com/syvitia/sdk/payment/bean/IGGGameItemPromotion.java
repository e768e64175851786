/*
 * Describes one bonus attached to a game item: extra points, a percentage, a memo and an end time.
 * createFromJson fills all four from one element of an item's present_list, and IGGGameItem sums
 * freePoints across its promotions.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.bean.IGGEasternStandardTime;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPromotion {

    private int accountsFor;
    private String localizedMemo;
    private IGGEasternStandardTime endAt;
    private int freePoints;

    public int getFreePoints() {
        return freePoints;
    }

    public void setFreePoints(int freePoints) {
        this.freePoints = freePoints;
    }

    public IGGEasternStandardTime getEndAt() {
        return endAt;
    }

    public void setEndAt(IGGEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    public int getAccountsFor() {
        return accountsFor;
    }

    public void setAccountsFor(int accountsFor) {
        this.accountsFor = accountsFor;
    }

    public String getLocalizedMemo() {
        return localizedMemo;
    }

    public void setLocalizedMemo(String localizedMemo) {
        this.localizedMemo = localizedMemo;
    }

    public static IGGGameItemPromotion createFromJson(JSONObject jsonObject) throws JSONException {
        IGGGameItemPromotion promotion = new IGGGameItemPromotion();
        promotion.setFreePoints(jsonObject.getInt("point"));
        // end_time is a count of seconds, converted through initWithTimestampOfSecond. All four
        // keys are required, and a missing one throws JSONException.
        IGGEasternStandardTime endTime = new IGGEasternStandardTime();
        endTime.initWithTimestampOfSecond(jsonObject.getLong("end_time"));
        promotion.setEndAt(endTime);
        promotion.setLocalizedMemo(jsonObject.getString("memo"));
        // The percent key is stored in accountsFor.
        promotion.setAccountsFor(jsonObject.getInt("percent"));
        return promotion;
    }
}
