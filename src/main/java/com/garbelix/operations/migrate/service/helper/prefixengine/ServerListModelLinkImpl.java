/*
 * Applies the same ordering rules as ServerListModel, but keeps whole LinkInfo entries, so
 * timeouts survive and the saved pick is stored as LinkInfo JSON. getPickPrefix returns the
 * in-memory pick if one is set; otherwise it returns the list, rotated in PICK_OVER mode to start
 * at the saved pick when the stored version matches updatedAt. setPickPrefix saves the pick in
 * PICK_OVER mode and blanks an earlier PICK_OVER record in GENERAL mode. Because the saved pick is
 * matched with LinkInfo.equals, a list entry must have the same prefix and the same timeout for
 * the rotation to apply.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.operations.migrate.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The data model of the GPC service.
 */
public class ServerListModelLinkImpl implements IServerListModel {

    public static final String TAG = "ServerListModelLinkImpl";

    public static final String UPDATED_AT = "updated_at";
    /**
     * Must equal the stored version for the saved pick to be used.
     */
    public String updatedAt;

    public static final String PICK_PREFIX = "pick_prefix";
    /**
     * When non-null, getPickPrefix returns just this link.
     */
    public LinkInfo pickPrefix;

    public static final String SAL_RULE_MODE = "sal_rule_mode";
    public SALRuleMode salRuleMode;

    public Context context;
    public String persistentFileName;

    public List<LinkInfo> sal;

    public ServerListModelLinkImpl(Context context, String persistentFileName) {
        this.context = context;
        this.persistentFileName = persistentFileName;
        this.sal = new ArrayList<>();
        this.salRuleMode = SALRuleMode.GENERAL;
    }

    /**
     * The pick must be non-null, because it is serialized with toPersistenceData.
     */
    private void updatePersistentInfo(LinkInfo pickPrefix, String salRuleMode, String updatedAt) {
        SharedPreferences sp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PICK_PREFIX, pickPrefix.toPersistenceData());
        editor.putString(SAL_RULE_MODE, salRuleMode);
        editor.putString(UPDATED_AT, updatedAt);
        editor.commit();
    }

    /**
     * After this runs, getPickLink reads "", createFromData fails, and getPickPrefix falls back to
     * the plain order.
     */
    private void clearPersistentInfo(){
        SharedPreferences sp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PICK_PREFIX, "");
        editor.putString(SAL_RULE_MODE, "");
        editor.putString(UPDATED_AT, "");
        editor.commit();
    }

    /**
     * With no context, this returns "", which matches only an updatedAt of "".
     */
    private String getStoredUpdatedAt() {
        if(context == null){
            Log.e(TAG, "context is null.");
            return "";
        }
        return context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
    }

    /**
     * Returns null when there is no context, nothing is stored, or the stored text cannot be
     * parsed.
     */
    private LinkInfo getPickLink() {
        if(context == null){
            Log.e(TAG, "context is null.");
            return null;
        }
        String pickLink = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
        return LinkInfo.createFromData(pickLink);
    }

    @Override
    public List<LinkInfo> getPickPrefix() {
        List<LinkInfo> list = new ArrayList<>();
        if (pickPrefix != null) {
            list.add(pickPrefix);
        } else {
            switch (salRuleMode) {
                case GENERAL:
                    list.addAll(sal);
                    break;
                case PICK_OVER:

                    String storedUpdatedAt = getStoredUpdatedAt();
                    // A version mismatch, including a null updatedAt, gives the plain list order.
                    if (!storedUpdatedAt.equals(updatedAt)) {
                        list.addAll(sal);
                    } else {
                        LinkInfo previousPickPrefix = getPickLink();
                        if (previousPickPrefix == null) {
                            list.addAll(sal);
                        } else {
                            // Start from the previously picked link, move the ones before it to the end
                            boolean shouldStart = false;
                            List<LinkInfo> linksBeforePick = new ArrayList<>();
                            for (LinkInfo s : sal) {
                                // Matching needs both prefix and timeout: a stored
                                // {"prefix":"b","timeout":3000} does not match list entry b with
                                // timeout -1, so every entry goes into linksBeforePick and the
                                // plain order comes back.
                                if (s.equals(previousPickPrefix)) {
                                    shouldStart = true;
                                }
                                if (!shouldStart) {
                                    linksBeforePick.add(s);
                                } else {
                                    list.add(s);
                                }
                            }
                            list.addAll(linksBeforePick);
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown Type:" + salRuleMode);
                    break;
            }
        }
        for (LinkInfo info :
                list) {
            Log.d(TAG, "getPickPrefix:" + info.toString());
        }
        return list;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this model.
     */
    public List<LinkInfo> getSal() {
        return sal;
    }

    public SALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        // No null check here: null removes the in-memory override, and getPickPrefix then falls
        // back to the mode rules.
        this.pickPrefix = pickPrefix;
        switch (salRuleMode) {
            case GENERAL:
                // 更新请求方式时，需要更新持久化文件
                String preRuleMode = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE, "");
                if (SALRuleMode.PICK_OVER.name().equals(preRuleMode)) {
                    clearPersistentInfo();
                }
                break;
            case PICK_OVER:
                // Saves the pick together with the current version, so the next instance uses it
                // only if its updatedAt is the same.
                updatePersistentInfo(pickPrefix, this.salRuleMode.name(), this.updatedAt);
                break;
            default:
                Log.e(TAG, "Unknown Type:" + salRuleMode);
                break;
        }
    }

    /**
     * A null list is ignored; otherwise the same LinkInfo references replace the current entries.
     */
    public void setSal(List<LinkInfo> list) {
        if (list != null) {
            this.sal.clear();
            this.sal.addAll(list);
        }
    }

    public void setSalRuleMode(SALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("mode:").append(salRuleMode.name()).append("\n")
                .append("prefixes:").append(sal).append("\n")
                .append("persistentFileName:").append(persistentFileName).append("\n");
        return b.toString();
    }
}
