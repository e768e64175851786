/*
 * Adds an IGGLogbackAdapter to LogUtils on the first call that finds no filter. The adapter is
 * gated by a shared LowLogFilter whose on/off flag follows the isDevMode of the latest
 * addLogAdapter call.
 */
package com.syvitia.wrapper.sdk;

import android.content.Context;

import com.syvitia.util.LogUtils;
import com.syvitia.util.log.adapter.IGGLogbackAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.filter.IGGLogFilter;

import org.jetbrains.annotations.NotNull;

public class LogHelper {

    private static LowLogFilter lowLogFilter;

    /**
     * 添加权限区分的Logback日志保存器
     * @param context Context
     * @param isDevMode 是否是开发者模式
     */
    public static void addLogAdapter(Context context, String turnLogPath, boolean isDevMode){
        // Later calls only update the flag and ignore context and turnLogPath. If LogUtils.init or
        // clearLogAdapters has since replaced the adapter list, the adapter is not added again.
        if (lowLogFilter == null){
            lowLogFilter = new LowLogFilter();
            lowLogFilter.setValid(isDevMode);
            IGGLogbackAdapter iggLogbackAdapter = new IGGLogbackAdapter(context,turnLogPath, lowLogFilter);
            LogUtils.addLogAdapter(iggLogbackAdapter);
        } else {
            lowLogFilter.setValid(isDevMode);
        }
    }

    private static class LowLogFilter implements IGGLogFilter{

        private boolean isValid;

        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        @Override
        public boolean onValid(@NotNull IGGLogEntity iggLogEntity) {
            // Ignores the entity and passes or blocks every entry by the flag alone.
            return isValid;
        }
    }

}
