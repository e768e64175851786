/*
 * Keeps an ordered list of prefix strings for one rule, a rule mode and a version string
 * (updatedAt), and returns the order in which prefixes should be tried as LinkInfo objects. Once
 * setPickPrefix stores a prefix in memory, getPickPrefix returns only that prefix. In PICK_OVER
 * mode the pick, the mode name and the version are saved to the SharedPreferences file named
 * persistentFileName, so a later instance using the same file and the same updatedAt starts its
 * list at that prefix. In GENERAL mode a saved PICK_OVER record is blanked. setSal, setSalRuleMode
 * and setUpdatedAt must run before getPickPrefix for it to reflect them.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The data model of the GPC service.
 */
public class ServerListModel implements IServerListModel {
    public static final String TAG = "ServerListModel";

    public static final String UPDATED_AT = "updated_at";
    /**
     * Compared with the stored version; any mismatch means the saved pick belongs to another list
     * and is ignored.
     */
    public String updatedAt;

    public static final String PICK_PREFIX = "pick_prefix";
    /**
     * In-memory pick; once non-empty it overrides every mode rule in getPickPrefix.
     */
    public String pickPrefix;

    public static final String SAL_RULE_MODE = "sal_rule_mode";
    public SALRuleMode salRuleMode;

    public Context context;
    public String persistentFileName;

    public List<String> sal;


    public ServerListModel(Context context, String persistentFileName) {
        this.context = context;
        this.persistentFileName = persistentFileName;
        this.sal = new ArrayList<String>();
        this.salRuleMode = SALRuleMode.GENERAL;
    }

    /**
     * Writes all three keys in one synchronous commit; passing empty strings blanks the saved
     * record.
     */
    private void updatePersistentInfo(Context c, String pickPrefix, String salRuleMode, String updatedAt) {
        SharedPreferences sp = c.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PICK_PREFIX, pickPrefix);
        editor.putString(SAL_RULE_MODE, salRuleMode);
        editor.putString(UPDATED_AT, updatedAt);
        editor.commit();
    }

    /**
     * Priority: the in-memory pick alone, then the mode rule. GENERAL uses the plain list order.
     * PICK_OVER rotates the list to start at the saved pick only when the stored version equals
     * updatedAt and a non-empty pick is stored.
     */
    public List<LinkInfo> getPickPrefix() {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(pickPrefix)) {
            list.add(pickPrefix);
        } else {
            switch (salRuleMode) {
                case GENERAL:
                    list.addAll(sal);
                    break;
                case PICK_OVER:
                    // A missing stored version reads as "", and "" never equals a null updatedAt,
                    // so in both cases the plain order is used.
                    String storedUpdatedAt = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
                    if (!storedUpdatedAt.equals(updatedAt)) {
                        list.addAll(sal);
                    } else {
                        String previousPickPrefix = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
                        if (TextUtils.isEmpty(previousPickPrefix)) {
                            list.addAll(sal);
                        } else {
                            // Start from the previously picked prefix, move the ones before it to the end
                            boolean shouldStart = false;
                            // Example: sal [a, b, c] with stored pick b gives [b, c, a]; a pick
                            // not in sal leaves everything in prefixesBeforePick, giving the plain
                            // list order.
                            List<String> prefixesBeforePick = new ArrayList<String>();
                            // If the saved pick occurs more than once, rotation starts at its
                            // first occurrence, because shouldStart is never reset.
                            for (String s : sal) {
                                if (s.equals(previousPickPrefix)) {
                                    shouldStart = true;
                                }
                                if (!shouldStart) {
                                    prefixesBeforePick.add(s);
                                } else {
                                    list.add(s);
                                }
                            }
                            list.addAll(prefixesBeforePick);
                        }
                    }
                    break;
            }
        }

        List<LinkInfo> result = new ArrayList<>();
        for (String prefix :
                list) {
            Log.d(TAG, "getPickPrefix:" + prefix);
            // Only prefix strings are kept, so every entry here has UNDEFINED_TIMEOUT.
            result.add(new LinkInfo(prefix));
        }
        return result;
    }

    /**
     * Builds new LinkInfo objects on each call; timeouts given to setSal are not kept.
     */
    public List<LinkInfo> getSal() {
        List<LinkInfo> list = new ArrayList<LinkInfo>();
        for (String prefix : sal) {
            list.add(new LinkInfo(prefix));
        }
        return list;
    }

    public SALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        // A null pick leaves the in-memory pick and the stored file unchanged.
        if (pickPrefix == null) {
            Log.e(TAG, "setPickPrefix pickPrefix is null.");
            return;
        }
        // Only the prefix string is kept; the timeout of the argument is dropped.
        this.pickPrefix = pickPrefix.getPrefix();
        switch (salRuleMode) {
            case GENERAL:
                // 更新请求方式时，需要更新持久化文件
                String preRuleMode = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE, "");
                // The record is blanked only if it was written in PICK_OVER mode, so switching
                // back to PICK_OVER later does not resume from an old pick.
                if (SALRuleMode.PICK_OVER.name().equals(preRuleMode)) {
                    updatePersistentInfo(context, "", "", "");
                }
                break;
            case PICK_OVER:
                updatePersistentInfo(context, this.pickPrefix, this.salRuleMode.name(), this.updatedAt);
                break;
        }
    }

    /**
     * A null list keeps the current prefixes; otherwise the list is replaced by the prefix strings
     * of the given entries.
     */
    public void setSal(List<LinkInfo> list) {
        if (list != null) {
            this.sal.clear();
            for (LinkInfo info : list) {
                this.sal.add(info.getPrefix());
            }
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
