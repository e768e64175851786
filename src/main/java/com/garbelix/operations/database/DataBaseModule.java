/*
 * Module that keeps database accessors keyed by table name. onPreInit stores the context, and
 * onAsyncInit uses that context to create the resource DAO and register it under its own table
 * name. getDataBase therefore returns null for every name until onAsyncInit has run.
 */
package com.garbelix.operations.database;

import android.content.Context;

import com.garbelix.operations.database.dao.OPSResourceDao;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.Configuration;

import java.util.HashMap;
import java.util.Map;

public class DataBaseModule implements com.garbelix.operations.migrate.utils.modules.Module {
    public Map<String, IDataBase> resourceUploaderMap = new HashMap<>();
    public Context context;

    /**
     * Returns null for table names that were never registered.
     */
    public IDataBase getDataBase(String tableName) {
        if(resourceUploaderMap.containsKey(tableName)) {
            return resourceUploaderMap.get(tableName);
        }
        return null;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    /**
     * Depends on the context stored in onPreInit, so it must run after it; put replaces any
     * accessor already registered under the same table name.
     */
    @Override
    public void onAsyncInit() {
        IDataBase<DBResource> resourceDao = new OPSResourceDao(context);
        resourceUploaderMap.put(resourceDao.getTableName(), resourceDao);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onInitFinish() {

    }
}
