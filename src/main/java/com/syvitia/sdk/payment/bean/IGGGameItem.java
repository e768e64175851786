/*
 * Holds one purchasable game item parsed from server JSON, with a parser for each of two response
 * layouts. createFromJSON reads the pc_-prefixed keys. createFromJsonV2 reads plain keys plus an
 * optional present_list of promotions, whose points it sums into freePoints. Both parsers build
 * the price part through the matching IGGGameItemPurchase factory from the same JSON object, so
 * item and price fields come from one record. The nested classes give the integer codes stored in
 * the category, type and flag fields.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItem implements Serializable {

    /**
     * Integer codes held by the category field; the numbering has gaps (5, 7 to 10, and so on are
     * unused here).
     */
    public static class Category {

        public static final int CASH = 1;
        public static final int COIN = 2;
        public static final int GOLD = 3;
        public static final int SILVER = 4;
        public static final int ACTIVITY = 6;
        public static final int FRAUD = 11;
        public static final int REDEEMED_IN_STORE = 15;
        public static final int STORE_POINT = 16;
        public static final int SERVICE = 99;
    }

    /**
     * Integer codes held by the type field.
     */
    public static class Type {

        public static final int CONSUMABLE = 1;
        public static final int AUTO_RENEWABLE_SUBSCRIPTION = 2;
    }

    /**
     * Integer codes held by the flag field.
     */
    public static class Flag {

        public static final int NORMAL = 1;
        public static final int DISCOUNTED = 2;
        public static final int HOT = 3;
        public static final int NEW = 4;
    }

    /**
     * The boxed fields stay null until a parser or setter fills them. associatedSubscriptionItemId
     * in particular stays null when the JSON has no linked subscription.
     */
    private Integer id;

    private String title;

    private Integer point;

    private Integer freePoints;

    private List<IGGGameItemPromotion> promotions;
    private Integer associatedSubscriptionItemId;
    /**
     * Filled from an integer JSON value, so parsed items always carry a whole-number rate.
     */
    private double creditRate;
    private int type;
    private int flag;
    private int category;

    private IGGGameItemPurchase purchase;

    @Deprecated
    public static IGGGameItem createFromJSON(JSONObject jsonObject) throws JSONException {
        IGGGameItem payItem = new IGGGameItem();
        // getInt and getString throw JSONException when a key is missing. Every pc_ key is
        // therefore required, and sc_id is the only optional field.
        payItem.id = jsonObject.getInt("pc_id");
        payItem.title = jsonObject.getString("pc_name");
        payItem.point = jsonObject.getInt("pc_point");
        payItem.freePoints = jsonObject.getInt("pc_free_point");
        payItem.type = jsonObject.getInt("pc_type");
        payItem.category = jsonObject.getInt("pc_category");
        payItem.flag = jsonObject.getInt("pc_flag");
        if(!jsonObject.isNull("sc_id"))
            payItem.associatedSubscriptionItemId = jsonObject.getInt("sc_id");
        payItem.creditRate = jsonObject.getInt("pc_credit_rate");
        // Passes the whole object, so the purchase reads its pcc_ keys from the same record.
        payItem.purchase = IGGGameItemPurchase.createFromJSON(jsonObject);
        return payItem;
    }

    public static IGGGameItem createFromJsonV2(JSONObject jsonObject) throws JSONException {
        IGGGameItem payItem = new IGGGameItem();
        payItem.setId(jsonObject.getInt("id"));
        payItem.setTitle(jsonObject.getString("name"));
        payItem.setPoint(jsonObject.getInt("point"));
        payItem.setType(jsonObject.getInt("category"));
        payItem.setCategory(jsonObject.getInt("type"));
        // When flag is missing or null the field keeps its default of 0, which is none of the Flag
        // codes.
        if(!jsonObject.isNull("flag")) {
            payItem.setFlag(jsonObject.getInt("flag"));
        }
        // The free points are the sum over all promotions. For example, two entries with point 10
        // and 5 give 15. Without a present_list the total is 0 and promotions stays null.
        int freePoints = 0;
        if(!jsonObject.isNull("present_list")) {
            JSONArray promotionJSONArray = jsonObject.getJSONArray("present_list");
            List<IGGGameItemPromotion> promotions = new ArrayList<IGGGameItemPromotion>();
            // Each element must parse; one bad entry throws and aborts the whole item, not just
            // that promotion.
            for (int i=0; i<promotionJSONArray.length(); i++) {
                IGGGameItemPromotion promotion = IGGGameItemPromotion.createFromJson(promotionJSONArray.getJSONObject(i));
                freePoints += promotion.getFreePoints();
                promotions.add(promotion);
            }
            payItem.setPromotions(promotions);
        }
        payItem.setFreePoints(freePoints);
        if(!jsonObject.isNull("related_sc_id"))
            payItem.setAssociatedSubscriptionItemId(jsonObject.getInt("related_sc_id"));
        // credit_rate is optional, and creditRate stays 0.0 when it is absent or null.
        if(!jsonObject.isNull("credit_rate"))
            payItem.setCreditRate(jsonObject.getInt("credit_rate"));
        // The purchase reads the plain price keys from the same object.
        payItem.setPurchase(IGGGameItemPurchase.createFromJsonV2(jsonObject));
        return payItem;
    }

    public synchronized Integer getId() {
        return id;
    }

    public synchronized Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized Integer getPoint() {
        return point;
    }

    public synchronized Integer getFreePoints() {
        return freePoints;
    }

    public synchronized int getType() {
        return type;
    }

    public synchronized int getCategory() {
        return category;
    }

    public synchronized int getFlag() {
        return flag;
    }

    public synchronized double getCreditRate() {
        return creditRate;
    }

    public synchronized IGGGameItemPurchase getPurchase() {
        return purchase;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setPoint(Integer point){
        this.point = point;
    }

    public void setPurchase(IGGGameItemPurchase purchase){
        this.purchase = purchase;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFreePoints(Integer freePoints) {
        this.freePoints = freePoints;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns null for items built by createFromJSON, or by createFromJsonV2 without a
     * present_list.
     */
    public List<IGGGameItemPromotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<IGGGameItemPromotion> promotions) {
        this.promotions = promotions;
    }

    public void setAssociatedSubscriptionItemId(Integer associatedSubscriptionItemId) {
        this.associatedSubscriptionItemId = associatedSubscriptionItemId;
    }

    public void setCreditRate(double creditRate) {
        this.creditRate = creditRate;
    }
}
