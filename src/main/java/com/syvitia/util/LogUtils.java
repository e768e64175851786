/*
 * Fans log calls out to a static list of log adapters. Each level method (v, d, i, w, e) wraps the
 * tag, message, Android level and optional throwable in an IGGLogEntity and passes it to log,
 * which hands a clone to every adapter in the current list. At class load the list holds one
 * unconditional logcat adapter. init and clearLogAdapters replace the list with an empty one,
 * while loadDefaultLogAdapters and addLogAdapter append to whatever list is current. logFlow,
 * logHTTP, logPay and logAccount log at info level under fixed tags.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {
    private static List<IGGLogAdapter> sLogBridges;
    private static Context context;
    /**
     * 输出开启标志。
     */
    private static boolean sIsDebugMode = false;

    public static final String FOLW_INIT_IGGSDK = "Init IGGSDK";
    public static final String FOLW_LOGIN = "Login";
    public static final String FOLW_PAYMENT = "Payment";

    public static final String MODULE_APPCONF = "AppConf";

    static {
        sLogBridges = new ArrayList<>();
        sLogBridges = new ArrayList<>();
        // 添加无条件输出的日志适配器
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));
    }

    /**
     * 初始化：Context
     */
    public static void init(Context ctx) {
        // Stores the context handed to the adapters that loadDefaultLogAdapters builds; if that
        // runs before init, they receive null.
        context = ctx;
        // Starts an empty list, which drops the unconditional logcat adapter added at class load
        // and any adapter added before init.
        sLogBridges = new ArrayList<>();
    }


    /**
     * 加载默认的日志适配器
     */
    public static void loadDefaultLogAdapters() {
        // QA 日志
        sLogBridges.add(new IGGQALogAdapter(new IGGQALogFormat()));
        // 命令行模式
        sLogBridges.add(new IGGLogcatAdapter(context));
        // 文件日志模式
        sLogBridges.add(new IGGFileLogAdapter(context));
    }


    /**
     * 添加日志适配器。
     *
     * @param logAdapter 日志适配器
     */
    public static void addLogAdapter(IGGLogAdapter logAdapter) {
        // Duplicates are not checked, so adding the same adapter twice makes it receive each entry
        // twice.
        sLogBridges.add(logAdapter);
    }


    /**
     * 清除所有日志适配器。
     */
    public static void clearLogAdapters() {
        // Replaces the list instead of emptying it, so the unconditional logcat adapter is removed
        // too and no adapter receives entries until one is added again.
        sLogBridges = new ArrayList<>();
    }


    /**
     * 命令行日志输出：详细模式。
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.VERBOSE, null));
    }

    /**
     * 命令行日志输出：调试模式。
     *
     * @param msg
     */
    public static void d(String msg) {
        LogUtils.d("", msg);
    }

    /**
     * 命令行日志输出：调试模式。
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, null));
    }

    /**
     * 命令行日志输出：信息模式。
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }


    /**
     * 命令行日志输出：警告模式。
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }


    /**
     * 命令行日志输出：警告模式。
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg, Throwable throwable) {
        log(new IGGLogEntity(tag, msg, Log.WARN, throwable));
    }

    /**
     * 命令行日志输出：错误模式。
     *
     * @param tag
     * @param exception
     */
    public static void e(String tag, IGGException exception) {
        // Null exceptions and those whose isNone is true are skipped. Otherwise the entry is
        // logged at error level as "occurs IGGException:" followed by the exception's toString,
        // with no throwable attached.
        if (exception != null && !exception.isNone()) {
            e(tag, "occurs IGGException:" + exception.toString(), null);
        }
    }


    /**
     * 命令行日志输出：错误模式。
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * 命令行日志输出：错误模式。
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg, Throwable throwable) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, throwable));
    }


    /**
     * 日志输出
     *
     * @param logEntity
     */
    private static void log(IGGLogEntity logEntity) {
        try {
            // The outer catch covers failures of the iteration itself, such as a
            // ConcurrentModificationException when the list changes mid-loop, so such an Exception
            // does not reach the caller.
            for (IGGLogAdapter logAdaper : sLogBridges) {
                try {
                    // Each adapter gets its own clone of the entity. An exception from one adapter
                    // is swallowed so the remaining adapters still receive the entry.
                    logAdaper.log(logEntity.clone());
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 业务流程。
     */
    public static void logFlow(String flowName, String log) {
        // For example, logFlow("Login", "start") logs "[Login] start" at info level with tag
        // "_Flow_".
        LogUtils.i("_Flow_", String.format("[%s] %s", flowName, log));
    }


    /**
     * HTTP 请求。
     */
    public static void logHTTP(String log) {
        LogUtils.i("_HTTP_", log);
    }


    /**
     * 基础服务支付模块。
     */
    public static void logPay(String log) {
        LogUtils.i("_PAY_", log);
    }

    /**
     * 账号服务模块。
     *
     * @param log
     */
    public static void logAccount(String log) {
        LogUtils.i("_ACCOUNT_", log);
    }

    /**
     * 设置输出开启传志。
     *
     * @param isDebugMode 是否开启输出。
     */
    public static void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }


    /**
     * 获取日志输出标志。
     *
     * @return 是否开启输出。
     */
    public static boolean isDebugMode() {
        return sIsDebugMode;
    }
}
