/*
 * Builds API gateway service clients on demand. onInitFinish creates a config proxy that reads the
 * game id and secret key from ConfigurationManager's current configuration each time it is asked.
 * getHTTPService wires that proxy, an HTTP client, a URL builder for the API gateway rule and a
 * ModulesCompatProxy into a fresh service, and the service-call and client getters each wrap a new
 * service of this kind. ModulesCompatProxy supplies the guest device id and a server time that
 * prefers ServerTimeModule's synchronized clock.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.api.APIGatewayConfigProxy;
import com.garbelix.operations.migrate.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.garbelix.operations.migrate.service.request.api.APIGatewayHTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.api.APIGatewayMultiLinkImpl;
import com.garbelix.operations.migrate.service.request.api.BaseHTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.client.IServiceClient;
import com.garbelix.operations.migrate.service.request.client.SimpleServiceClient;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.service.request.general.LegacyServiceClient;
import com.garbelix.operations.migrate.service.request.prefixe.IServiceCall;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.factory.Factory;

public class ServiceFactoryModule implements Module {
    public static final String TAG = "ServiceFactoryModule";

    public static final String APIGATEWAY_CONFIG = "apigateway_config";

    public Context context;

    /**
     * Null until onInitFinish runs, so services built before then receive a null config.
     */
    public APIGatewayConfigProxy apiGatewayConfig;

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    @Override
    public void onInitFinish() {
        // Each getter reads the configuration at call time, so later changes to it are picked up
        // without rebuilding the proxy.
        apiGatewayConfig = new APIGatewayConfigProxy() {
            @Override
            public String getGameId() {
                return ConfigurationManager.sharedInstance().configuration().getGameId();
            }

            @Override
            public String getSecretKey() {
                return ConfigurationManager.sharedInstance().configuration().getSecretKey();
            }

            @Override
            public String getToken() {
                return ConfigurationManager.sharedInstance().configuration().getGameId();
            }
        };
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each call goes through getHTTPService, so a new service and wrapper are built every time;
     * nothing is cached here.
     */
    public IServiceCall getServiceCall() {
        return new ServiceCallAGImpl(getHTTPService());
    }

    public IServiceClient getServiceClient() {
        return new SimpleServiceClient(getHTTPService());
    }

    public ILegacyServiceClient getService() {
        return new LegacyServiceClient(getHTTPService());
    }

    /**
     * Bypasses the API gateway service and points the legacy client at the URL the family URL
     * manager maps to generalKey.
     */
    public ILegacyServiceClient getGeneralService(String generalKey) {
        return new LegacyServiceClient(ModulesManager.getFamilyUrlManager().getGeneralUrl(generalKey).URL());
    }

    public HTTPService getHTTPService() {
        ServiceURLBuilder serviceURLBuilder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(
                ConfigurationManager.sharedInstance().configuration(),RuleType.APIGATEWAY, "");

        // One proxy instance is shared by the service and its headers builder, so both use the
        // same device id and server time sources.
        ModulesCompatProxy modulesCompatProxy = new ModulesCompatProxy();

        BaseHTTPService baseHTTPService = new APIGatewayMultiLinkImpl(this.context,
                Factory.httpFactory().createHTTPClient(), serviceURLBuilder,
                modulesCompatProxy, apiGatewayConfig);

        // The headers builder is attached after construction and uses the same config proxy as the
        // service.
        baseHTTPService.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, modulesCompatProxy));

        return baseHTTPService;
    }


    public static class ModulesCompatProxy implements APIGatewayDefaultHeadersBuilder.CompatProxy, APIGatewayHTTPServiceCallback.Handler {


        @Override
        public String getGuestDeviceId() {
            // Delegates to the data center module on each call.
            return ModulesManager.dataCenterModule().getGuestDeviceId();
        }

        /**
         * Falls back to System.currentTimeMillis both when ServerTimeModule has not synchronized
         * yet and when reading it throws, so callers always get a value.
         */
        @Override
        public long getServerTime() {
            long severTimestamp;
            try {
                if(ServerTimeModule.sharedInstance().isSynchronizedServerTime()){
                    severTimestamp = ServerTimeModule.sharedInstance().getSeverTimestamp();
                    Log.d(TAG,"severTimestamp:"+severTimestamp);
                }else{
                    Log.d(TAG,"without Async Server Time");
                    severTimestamp = System.currentTimeMillis();
                }
            } catch (Exception e) {
                Log.e(TAG,"",e);
                severTimestamp = System.currentTimeMillis();
            }
            return severTimestamp;
        }

        @Override
        public void onInvalidDate() {

        }

    }
}
