/*
 * Loads a configuration text and turns it into a FamilyConf, which then supplies the domains, API
 * prefixes and id alias used to build HTTPS URL matchers. The text comes from the Configuration
 * given to onPreInit, or failing that from a file in the app's assets. onPreInit must run before
 * onAsyncInit, because readFamilyConf needs both the context and the supplied text. When no text
 * is found or the parsed data is flagged as erroneous, familyConf stays or becomes null. Every
 * getter then returns placeholders built from FAMILY_CONF_ERROR_SERVER and FAMILY_CONF_ERROR_TIP
 * instead of throwing. Getters called before onAsyncInit get the same placeholders.
 */
package com.garbelix.operations.migrate.familyurl;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.bean.conf.FamilyConf;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLsMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.domain.NormalURLDomain;
import com.garbelix.operations.migrate.utils.modules.matcher.service.NormalURLService;
import com.garbelix.operations.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyUrlManager implements Module {
    public static final  String TAG                    = "FamilyUrlManager";
    public static final  String FAMILY_CONF_ERROR_TIP  = "familyConf.error";
    public static final  String FAMILY_CONF_ERROR_SERVER = "error";
    public static final  String CONF_FILE_NAME         = "conf.toml.txt";
    /**
     * Static, so one override is shared by every instance; while empty, readFamilyConfFromTxt
     * falls back to CONF_FILE_NAME.
     */
    public static        String S_CONF_FILE_NAME       = "";
    public static final  int    SIGN_SIZE              = 4;

    public Context context;
    /**
     * 静态默认话配置表
     */
    public FamilyConf familyConf;
    /**
     * 血缘请求配置表
     */
    public String familyConfTxt;

    private void readFamilyConf()
    {
        // The assets file is read only when onPreInit supplied no text, so text from the
        // Configuration takes priority.
        if (TextUtils.isEmpty(this.familyConfTxt)) {
            this.familyConfTxt = readFamilyConfFromTxt();
        }

        if (TextUtils.isEmpty(this.familyConfTxt)) {
            LogUtils.e(TAG, "OperationsSDK read family conf error,data is null !");
            // Returning here leaves familyConf as it was, which is null unless a previous call set
            // it.
            return;
        }
        LogUtils.i(TAG, "familyConfTxt: " + this.familyConfTxt);
        IParser parser = new AdaptedVersionParser();
        // The text is parsed by AdaptedVersionParser, and FamilyConf is built from the parse
        // result.
        this.familyConf = new FamilyConf(parser.parse(this.familyConfTxt));
        if (this.familyConf.isFamilyConfDataError()) {
            LogUtils.e(TAG, " read family conf error!");
            // Resetting to null sends every getter to its placeholder branch, rather than letting
            // it read fields from bad data.
            this.familyConf = null;
        }
    }

    private String readFamilyConfFromTxt() {
        //若有设置过则使用指定的配置
        String targetFile = TextUtils.isEmpty(S_CONF_FILE_NAME) ? CONF_FILE_NAME : S_CONF_FILE_NAME;
        if (!FileHelper.isFileExistsInAssets(this.context, targetFile)) {
            LogUtils.e(TAG, "conf file:" + targetFile + " not in assets, Please CHECK IT OUT!!!");
            // The empty string makes readFamilyConf log its own error and return without parsing.
            return "";
        }
        LogUtils.d(TAG, "read conf file:" + targetFile);
        return FileHelper.readTxtFileFromAssets(this.context, targetFile);
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.familyConfTxt = configuration.getFamilyConfTxt();
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        readFamilyConf();
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onIGXIdChange(String preIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String preSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String prevGameId, String newGameId) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * With no config, the matcher holds a one-element list: the URL of the placeholder matcher.
     * Otherwise it holds the API prefixes from the config.
     */
    public IURLsMatcher getApisUrls() {
        if (this.familyConf == null) {
            List<String> tips = new ArrayList<>();
            IURLMatcher tmp = new FamilyUrlMatcher(new NormalURLService(FAMILY_CONF_ERROR_SERVER)
                    , new NormalURLDomain(FAMILY_CONF_ERROR_TIP));
            tips.add(tmp.URL());
            return new FamilyApisUrlMatcher(tips);
        }
        else {
            return new FamilyApisUrlMatcher(this.familyConf.getApis().getPrefixes());
        }
    }

    /**
     * https://{serviceName}.{generalDomain}
     */
    public IURLMatcher getGeneralUrl(String serviceName) {
        if (this.familyConf == null) {
            return new FamilyUrlMatcher(new NormalURLService(FAMILY_CONF_ERROR_SERVER)
                    , new NormalURLDomain(FAMILY_CONF_ERROR_TIP));
        }
        else {
            return new FamilyUrlMatcher(new NormalURLService(serviceName)
                    , new NormalURLDomain(this.familyConf.getFamily().getGeneralDomain()));
        }
    }

    /**
     * https://{serviceName}.{webDomain}
     */
    public IURLMatcher getWebUrl(String serviceName) {
        if (this.familyConf == null) {
            return new FamilyUrlMatcher(new NormalURLService(FAMILY_CONF_ERROR_SERVER)
                    , new NormalURLDomain(FAMILY_CONF_ERROR_TIP));
        }
        else {
            return new FamilyUrlMatcher(new NormalURLService(serviceName)
                    , new NormalURLDomain(this.familyConf.getFamily().getWebDomain()));
        }
    }

    /**
     * 获取用户级血缘关键信息
     */
    public String getIdAlias() {
        if (this.familyConf == null) {
            return FAMILY_CONF_ERROR_TIP;
        }
        return this.familyConf.getFamily().getIdAlias();
    }
}
