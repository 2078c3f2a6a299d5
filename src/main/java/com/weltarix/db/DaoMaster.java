/*
 * DaoMaster registers the three DAO classes and creates or drops all their tables together. Its
 * OpenHelper builds the full schema on a fresh database, and on upgrade it replays one migration
 * step for each version number after the old version, up to the new one. Sessions are built from
 * the master's shared config map.
 */
package com.weltarix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1006): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1006;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserInfoDao.createTable(db, ifNotExists);
        LetterPrefDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserInfoDao.dropTable(db, ifExists);
        LetterPrefDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }
    
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        	// The range runs from oldVersion+1 to newVersion inclusive, so upgrading from 1003 to
        	// 1006 runs steps 1004, 1005 and 1006 in that order. Version numbers with no branch in
        	// upgrade do nothing.
        	for(int i=oldVersion+1;i<=newVersion;i++){
        		upgrade(i,db,false);
        	}
        }
        /**
         * Steps 1004 and 1006 drop and recreate the UserInfo table, so any rows stored in it are
         * lost. Only step 1003 passes the ifNotExists argument through.
         */
        private static void upgrade(int versionId,SQLiteDatabase db, boolean ifNotExists){
        	if(versionId==1003){
        		LetterPrefDao.createTable(db, ifNotExists);
        	}else if(versionId==1004){
        		UserInfoDao.dropTable(db,false);
				UserInfoDao.createTable(db, false);
        	}else if(versionId==1005){
        		VersionDao.createTable(db, false);
        	}else if(versionId==1006){
        		//Drop UserInfo table
        		UserInfoDao.dropTable(db,true);
        		//create UserInfo table
				UserInfoDao.createTable(db, false);
        	}
        }
    }

    /**
     * Registering each DAO class puts an entry for it in daoConfigMap. DaoSession's constructor
     * looks up those entries by class.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(LetterPrefDao.class);
        registerDaoClass(VersionDao.class);
    }
    
    /**
     * The no-argument form uses the Session identity scope.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
