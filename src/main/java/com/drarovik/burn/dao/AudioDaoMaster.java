/*
 * Entry point for the greenDAO schema at version 1, which holds only the AudioEntity table. The
 * constructors register AudioEntityDao's configuration, and each newSession call hands that
 * configuration map to an AudioDaoSession, so the DAO is reached through a session. The static
 * create and drop helpers are shared with DevOpenHelper, which creates the table on a fresh
 * database and, on any version change, drops and recreates it, losing every stored row.
 */
package com.drarovik.burn.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class AudioDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AudioEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AudioEntityDao.dropTable(db, ifExists);
    }

    public AudioDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface so both constructors end in
        // the same setup.
        this(new StandardDatabase(db));
    }

    public AudioDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Must run before newSession, because sessions look up this class in daoConfigMap and
        // would find no configuration otherwise.
        registerDaoClass(AudioEntityDao.class);
    }

    public AudioDaoSession newSession() {
        // Session scope caches entities by key, so loading the same id twice within one session
        // returns the same object.
        return new AudioDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AudioDaoSession newSession(IdentityScopeType type) {
        return new AudioDaoSession(db, type, daoConfigMap);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping comes first because onCreate creates without IF NOT EXISTS and would fail
            // on a table that still exists.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
