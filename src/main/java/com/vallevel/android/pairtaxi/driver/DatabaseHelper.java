/*
 * Opens and versions the app's SQLite database at an explicit file path rather than the helper's
 * default location, and creates the TripInfo and MessageInfo tables through ORMLite. The
 * constructor creates the file and schema when the file is absent, or runs the upgrade when the
 * stored version differs from Local.DATABASE_VERSION. It then hands DAOs for both entity types to
 * OrmDaoContextAware by setting that class's static fields via reflection.
 */
package com.vallevel.android.pairtaxi.driver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallevel.android.pairtaxi.driver.aware.OrmDaoContextAware;
import com.vallevel.android.pairtaxi.driver.domain.MessageInfo;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;
import com.alrerel.android.utils.ReflectUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements Constant {

    /**
     * Every database open goes through this path, since both get...Database methods below are
     * overridden to use it.
     */
    private File mSqliteDatabaseFile;

    public DatabaseHelper(Context context, String file_path) {
        super(context, Local.DATABASE_NAME, null, Local.DATABASE_VERSION);

        mSqliteDatabaseFile = new File(file_path);

        if (!mSqliteDatabaseFile.exists()) {
            // The one-argument onCreate from OrmLiteSqliteOpenHelper wraps db in a connection
            // source and calls the two-argument onCreate below; setVersion then records 5, so the
            // next start takes the else branch.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mSqliteDatabaseFile, null);
            onCreate(db);
            db.setVersion(Local.DATABASE_VERSION);
            db.close();
        } else {
            // check version for upgrade
            SQLiteDatabase db = getWritableDatabase();
            if (db.getVersion() != Local.DATABASE_VERSION) {
                // Delegates in the same way to the four-argument onUpgrade below, for example with
                // 4 and 5.
                onUpgrade(db, db.getVersion(), Local.DATABASE_VERSION);
                db.setVersion(Local.DATABASE_VERSION);
            }
            db.close();
        }

        // The fields are named by string, so renaming them in OrmDaoContextAware breaks this only
        // at runtime.
        ReflectUtils.setFieldValue(OrmDaoContextAware.class, "TRIP_INFO_DAO", getRuntimeExceptionDao(TripInfo.class));
        ReflectUtils.setFieldValue(OrmDaoContextAware.class, "MESSAGE_INFO_DAO", getRuntimeExceptionDao(MessageInfo.class));
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Opens a new connection on every call instead of caching one, so each caller owns it and
        // should close it, as the constructor does.
        return SQLiteDatabase.openDatabase(mSqliteDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(mSqliteDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.e(DatabaseHelper.class.getName(), "onCreate");
            // createTableIfNotExists makes this step repeatable, which onUpgrade relies on when it
            // calls onCreate.
            TableUtils.createTableIfNotExists(connectionSource, TripInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageInfo.class);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.e(DatabaseHelper.class.getName(), "onUpgrade");
            // Only an upgrade from 4 to 5 drops the MessageInfo table, with errors ignored because
            // of the true flag, which discards stored messages; onCreate then recreates it empty.
            // Any other version pair drops nothing and only ensures both tables exist, keeping
            // TripInfo rows.
            switch (oldVersion) {
                case 4:
                    switch (newVersion) {
                        case 5:
                            TableUtils.dropTable(connectionSource, MessageInfo.class, true);
                            break;
                    }
                    break;
            }
            this.onCreate(db, connectionSource);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            // Rethrowing as an unchecked exception means a failed upgrade aborts the constructor.
            throw new RuntimeException(e);
        }
    }

}
