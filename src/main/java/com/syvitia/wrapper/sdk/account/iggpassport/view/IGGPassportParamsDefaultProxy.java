/*
 * Holds the passport page settings that travel to the web view activity inside its Intent,
 * serialized through the Serializable interface it implements. The ten-argument constructor copies
 * the values and maps the family name to an enum. getHeaders signs a page URL by removing the
 * family's passport host and handing the rest to a new IGGPassportDefaultCommonHeadsBuilder built
 * from the stored ids and keys.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.view;

import android.text.TextUtils;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.wrapper.sdk.IGGEnvHelper;

import java.util.HashMap;
import java.util.Map;

public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {

    private int scenario;                                           // 场景
    private String gameId;                                          // 游戏Id
    private String secretKey;                                       // 秘钥
    private boolean isForAudting;                                   // 审核
    private String version;                                         // 版本
    private String udid;                                            // udid
    private String uiid;                                            // uiid
    private String userAgent;                                       // 浏览器的user agent
    private int headerBackground;                                   // header背景色
    /**
     * Stays IGG unless the constructor receives an exactly matching family name, and also when the
     * no-argument constructor is used.
     */
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;     // 指定family

    public IGGPassportParamsDefaultProxy() {

    }

    public IGGPassportParamsDefaultProxy(int scenario, String gameId, String secretKey, boolean isForAudting, String version, String udid, String uiid, String userAgent, int headerBackground,String family) {
        this.scenario = scenario;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.isForAudting = isForAudting;
        this.version = version;
        this.udid = udid;
        this.uiid = uiid;
        this.userAgent = userAgent;
        this.headerBackground = headerBackground;

        // Names are compared case-sensitively with each constant's name(), so null or an
        // unrecognised string such as "gameshub" leaves the default IGG.
        if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.GamesHub.name())) {
            this.family = IGGSDKConstant.IGGFamily.GamesHub;
        }

        if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.FantasyPlus.name())) {
            this.family = IGGSDKConstant.IGGFamily.FantasyPlus;
        }

        if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.IGG.name())) {
            this.family = IGGSDKConstant.IGGFamily.IGG;
        }
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAudting;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String tmpUrl) {
        IGGServiceCallCommonHeadsBuilder commonHeadsBuilder = new IGGPassportDefaultCommonHeadsBuilder(gameId, secretKey, version, udid, uiid);
        // Empty body map; the builder fills it from the URL's query string, so only query
        // parameters are signed as params.
        Map<String,String> dataM = new HashMap<>();

        // String.replace removes every occurrence of the host, so the builder signs the remaining
        // path and query as Resource rather than the full address.
        tmpUrl = tmpUrl.replace(IGGEnvHelper.getIGGPassportHost(family),"");

        // 添加签名headers
        return new HashMap<>(commonHeadsBuilder.build(tmpUrl, dataM));
    }
}
