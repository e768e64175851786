/*
 * Android module that keeps one server list model per RuleType and builds URL builders from those
 * models. onPreInit registers the APIGATEWAY parser and subscribes to two notifications.
 * onNotification takes the metadata JSON out of either event, and processMeteData runs each
 * registered parser over it, storing each result under its type. getServiceURLBuilder creates an
 * API gateway builder on its first call, fills it with the prefix order of the chosen model and
 * caches it; later calls only change the path. setPickPrefix passes a chosen link to the matching
 * model, and onDestroy clears the models and unsubscribes.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.operations.migrate.service.helper.prefixengine.ag.APIGatewayRuleParse;
import com.garbelix.operations.migrate.service.helper.prefixengine.ag.APIGatewayURLBuilder;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceURLBuilderManager implements NotificationCenter.Observer,
        com.garbelix.operations.migrate.utils.modules.Module {
    public static final String TAG = "URLBuilderManager";

    /**
     * Filled by processMeteData; a type maps to null when its parser returned nothing.
     */
    public Map<RuleType, IServerListModel> serverListModels = new HashMap<RuleType, IServerListModel>();
    public ServiceURLBuilder serviceURLBuilderUMS;
    public ServiceURLBuilder serviceURLBuilderPMS;
    public ServiceURLBuilder serviceURLBuilderAG;
    public Map<RuleType, RuleParse> parses;

    public ServiceURLBuilderManager() {
    }

    public Map<RuleType, RuleParse> getParses() {
        return parses;
    }

    public Map<RuleType, IServerListModel> getServerListModels() {
        return serverListModels;
    }

    /**
     * Only the first call reads ruleType and the models; later calls return the cached builder
     * with the new path, so prefixes are not refreshed after new metadata.
     */
    public ServiceURLBuilder getServiceURLBuilder(Configuration configuration, RuleType ruleType, String path) {
        if (serviceURLBuilderAG != null) {
            serviceURLBuilderAG.setPath(path);
            return serviceURLBuilderAG;
        }
        // The builder is an APIGatewayURLBuilder whatever ruleType is passed.
        ServiceURLBuilder builder = new APIGatewayURLBuilder(ModulesManager.getFamilyUrlManager().getApisUrls());
        serviceURLBuilderAG = builder;
        List<LinkInfo> prefixes = new ArrayList<LinkInfo>();
        // If no model exists yet for the type, for example before any metadata has arrived, the
        // builder is cached with an empty prefix list.
        if (serverListModels != null) {
            IServerListModel model = serverListModels.get(ruleType);
            if (model != null) {
                prefixes.addAll(model.getPickPrefix());
            }
        }
        builder.setPrefixes(prefixes);
        builder.setPath(path);
        return builder;
    }


    public ServiceURLBuilder getServiceURLBuilderAG() {
        return serviceURLBuilderAG;
    }

    public ServiceURLBuilder getServiceURLBuilderPMS() {
        return serviceURLBuilderPMS;
    }

    public ServiceURLBuilder getServiceURLBuilderUMS() {
        return serviceURLBuilderUMS;
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDestroy() {
        serverListModels.clear();
        // The notification names must match the ones registered in onPreInit for the observer to
        // be removed.
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this);
        ModulesManager.notificationCenter().removeObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", this);
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onIGXIdChange(String oldIgxId, String newIgxId) {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onNotification(Notification notification) {
        Log.d(TAG, "onNotification");
        if (notification == null) {
            return;
        }
        // Primary app config events carry the metadata in getPrimaryAppConfig().getMetaData().
        if ("primary_app_config_notification".equals(notification.getName())) {
            if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                Log.e(TAG, "error type:" + notification.getObject());
                return;
            }
            LoadedPrimaryAppConfigEvent evt = (LoadedPrimaryAppConfigEvent) notification.getObject();
            String data = evt.getPrimaryAppConfig().getMetaData();
            processMeteData(data);
        } else if ("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1".equals(notification.getName())) {
            // Sync events carry the same kind of metadata in getMetaConfig().
            if (!(notification.getObject() instanceof GPCSyncConfigration)) {
                Log.e(TAG, "error type:" + notification.getObject());
                return;
            }
            processMeteData(((GPCSyncConfigration) notification.getObject()).getMetaConfig());
        }
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        // Only APIGATEWAY gets a parser, so processMeteData fills only that type. Until this runs,
        // parses is null and processMeteData logs an exception and stores nothing.
        parses = new HashMap<>();
        parses.put(RuleType.APIGATEWAY, new APIGatewayRuleParse(context));
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", this);
        ModulesManager.notificationCenter().addObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", this);
    }

    /**
     * Null or empty data is ignored; invalid JSON or a parser exception is logged, and the loop
     * stops, so types handled before the failure keep their new models.
     */
    public void processMeteData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            for (RuleType type :
                    parses.keySet()) {
                RuleParse parse = parses.get(type);
                IServerListModel model = parse.parse(json);
                if (model != null) {
                    Log.i(TAG, "ServiceRule-mode:" + model.getSalRuleMode());
                } else {
                    Log.e(TAG, "type:" + type + ", ServiceRule is null!");
                }
                // A null model is stored too, replacing any earlier one, so getServiceURLBuilder
                // and setPickPrefix then treat the type as having no model.
                serverListModels.put(type, model);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void setParses(Map<RuleType, RuleParse> parses) {
        this.parses = parses;
    }

    /**
     * Does nothing when the type has no model, for example before metadata has been processed.
     */
    public void setPickPrefix(RuleType type, LinkInfo pickPrefix) {
        if (serverListModels == null) {
            Log.d(TAG, "setPickPrefix serverListModels is null.");
            return;
        }
        IServerListModel model = serverListModels.get(type);
        if (model != null) {
            model.setPickPrefix(pickPrefix);
        }
    }

    public void setServerListModels(Map<RuleType, IServerListModel> serverListModels) {
        this.serverListModels = serverListModels;
    }

    public void setServiceURLBuilderAG(ServiceURLBuilder serviceURLBuilderAG) {
        this.serviceURLBuilderAG = serviceURLBuilderAG;
    }

    public void setServiceURLBuilderPMS(ServiceURLBuilder serviceURLBuilderPMS) {
        this.serviceURLBuilderPMS = serviceURLBuilderPMS;
    }

    public void setServiceURLBuilderUMS(ServiceURLBuilder serviceURLBuilderUMS) {
        this.serviceURLBuilderUMS = serviceURLBuilderUMS;
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }
}
