/*
 * Manages one shared ORMLite helper for the "test.db" SQLite database, which holds work-order
 * commands, test measurements and KPI results. getHelper creates the instance on first use and
 * counts every caller. close only releases the DAOs and the connection once that count returns to
 * zero, so each getHelper call must be matched by exactly one close. onCreate builds all nine
 * tables. onUpgrade only adds the KpiResult and Result tables. The DAO getters create their DAO on
 * first request and reuse it afterwards.
 */
package com.rensalia.power.mobileservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.DtData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.db.pojos.IdleData;
import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.Result;
import com.rensalia.power.mobileservice.db.pojos.SignalData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class TestDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "test.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 2;

    // number of callers currently holding the shared helper
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    /**
     * Shared instance; it is null until the first getHelper call and is reset to null by the last
     * close.
     */
    private static TestDBHelper helper = null;

    /**
     * Per-entity DAOs are created lazily by their getters; close nulls the seven test-data DAOs
     * together with the helper.
     */
    private RuntimeExceptionDao<CmdData, Integer> cmdRuntimeDao = null;
    private RuntimeExceptionDao<PingTestData, Integer> pingRuntimeDao = null;
    private RuntimeExceptionDao<FtpTestData, Integer> ftpRuntimeDao = null;
    private RuntimeExceptionDao<HttpTestData, Integer> httpRuntimeDao = null;
    private RuntimeExceptionDao<IdleData, Integer> idleRuntimeDao = null;
    private RuntimeExceptionDao<SignalData, Integer> signalRuntimeDao = null;
    private RuntimeExceptionDao<DtData, Integer> dtRuntimeDao = null;
    private RuntimeExceptionDao<Result, Integer> mResultDao = null;
    private RuntimeExceptionDao<KpiResult, Integer> mKpiResultDao = null;

    @SuppressWarnings("deprecation")
    public TestDBHelper(Context context) {
        // Without a config file, ORMLite derives table definitions from the entity annotations at
        // runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public TestDBHelper(Context context, int configFileId) {
        // configFileId is a raw resource id that ORMLite reads table configurations from instead
        // of reflecting over annotations.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, configFileId);
    }

    /**
     * Static synchronized, so it locks the class object, the same lock close takes; the context is
     * only used when a new instance must be built, and later calls ignore it.
     */
    public synchronized static TestDBHelper getHelper(Context context) {

        if (helper == null) {
            // getIdentifier returns 0 when no raw resource named test_config exists, which selects
            // the annotation-based constructor.
            int configFileId = context.getResources().getIdentifier("test_config", "raw", context.getPackageName());
            if (configFileId != 0) {
                helper = new TestDBHelper(context, configFileId);
            } else {
                helper = new TestDBHelper(context);
            }
        }
        // Counted on every call, including the one that creates the instance, so three getHelper
        // calls need three close calls before the database actually closes.
        usageCounter.incrementAndGet();
        return helper;
    }

    // creates all tables when the database is first created
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created in this fixed order; any SQLException is rethrown unchecked so the
        // open fails instead of leaving a partial schema unnoticed.
        try {
            Log.d(HeartDBHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, CmdData.class);
            TableUtils.createTable(connectionSource, PingTestData.class);
            TableUtils.createTable(connectionSource, FtpTestData.class);
            TableUtils.createTable(connectionSource, HttpTestData.class);
            TableUtils.createTable(connectionSource, IdleData.class);
            TableUtils.createTable(connectionSource, SignalData.class);
            TableUtils.createTable(connectionSource, DtData.class);
            TableUtils.createTable(connectionSource, KpiResult.class);
            TableUtils.createTable(connectionSource, Result.class);
        } catch (SQLException e) {
            Log.e(HeartDBHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Going from version 1 to 2 adds only the KpiResult and Result tables; the seven older
        // tables and their rows are kept as they are.
        if (newVersion != oldVersion) {
            try {
                Log.d(HeartDBHelper.class.getName(), "onUpgrade");
                TableUtils.createTable(connectionSource, KpiResult.class);
                TableUtils.createTable(connectionSource, Result.class);
            } catch (SQLException e) {
                Log.e(HeartDBHelper.class.getName(), "Can't drop databases", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * getRuntimeExceptionDao wraps ORMLite's checked SQLException in a RuntimeException, so
     * callers of these getters need no try/catch.
     */
    public RuntimeExceptionDao<Result, Integer> getResultDao() {
        if (mResultDao == null) {
            mResultDao = getRuntimeExceptionDao(Result.class);
        }
        return mResultDao;
    }

    public RuntimeExceptionDao<KpiResult, Integer> getKpiResultDao() {
        if (mKpiResultDao == null) {
            mKpiResultDao = getRuntimeExceptionDao(KpiResult.class);
        }
        return mKpiResultDao;
    }


    public RuntimeExceptionDao<CmdData, Integer> getCmdRuntimeDao() {
        if (cmdRuntimeDao == null) {
            cmdRuntimeDao = getRuntimeExceptionDao(CmdData.class);
        }
        return cmdRuntimeDao;
    }

    public RuntimeExceptionDao<PingTestData, Integer> getPingRuntimeDao() {
        if (pingRuntimeDao == null) {
            pingRuntimeDao = getRuntimeExceptionDao(PingTestData.class);
        }
        return pingRuntimeDao;
    }

    public RuntimeExceptionDao<FtpTestData, Integer> getFtpRuntimeDao() {
        if (ftpRuntimeDao == null) {
            ftpRuntimeDao = getRuntimeExceptionDao(FtpTestData.class);
        }
        return ftpRuntimeDao;
    }

    public RuntimeExceptionDao<HttpTestData, Integer> getHttpRuntimeDao() {
        if (httpRuntimeDao == null) {
            httpRuntimeDao = getRuntimeExceptionDao(HttpTestData.class);
        }
        return httpRuntimeDao;
    }

    public RuntimeExceptionDao<IdleData, Integer> getIdleRuntimeDao() {
        if (idleRuntimeDao == null) {
            idleRuntimeDao = getRuntimeExceptionDao(IdleData.class);
        }
        return idleRuntimeDao;
    }

    public RuntimeExceptionDao<SignalData, Integer> getSignalRuntimeDao() {
        if (signalRuntimeDao == null) {
            signalRuntimeDao = getRuntimeExceptionDao(SignalData.class);
        }
        return signalRuntimeDao;
    }

    public RuntimeExceptionDao<DtData, Integer> getDtRuntimeDao() {
        if (dtRuntimeDao == null) {
            dtRuntimeDao = getRuntimeExceptionDao(DtData.class);
        }
        return dtRuntimeDao;
    }

    /**
     * Close the database connections and clear any cached DAOs. Takes the same lock as getHelper,
     * so that the helper is not handed out while it is being closed.
     */
    @Override
    public void close() {
        synchronized (TestDBHelper.class) {
            // Only the last holder really closes; e.g. with two holders the first close takes the
            // count to 1 and does nothing, and the second takes it to 0 and releases everything.
            if (usageCounter.decrementAndGet() <= 0) {
                cmdRuntimeDao = null;
                pingRuntimeDao = null;
                ftpRuntimeDao = null;
                httpRuntimeDao = null;
                idleRuntimeDao = null;
                signalRuntimeDao = null;
                dtRuntimeDao = null;
                // Clearing the singleton makes the next getHelper build and open a fresh instance.
                helper = null;
                // Resets the count in case extra close calls pushed it below zero, e.g. to -1, so
                // the next getHelper starts again from 1.
                usageCounter.set(0);
                super.close();
            }
        }
    }
}
