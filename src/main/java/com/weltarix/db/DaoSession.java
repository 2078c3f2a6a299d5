/*
 * DaoSession builds one DAO for each entity from the master's config map. It registers each DAO
 * under its entity class so the session can route entity calls to the right DAO. Each config is
 * cloned before initIdentityScope is called on it, so the scope is set on the session's copy
 * rather than on the master's map entry.
 */
package com.weltarix.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig versionDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig letterPrefDaoConfig;

    private final UserInfoDao userInfoDao;
    private final LetterPrefDao letterPrefDao;
    private final VersionDao versionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If a DAO class was not registered in DaoMaster's constructor, get returns null and the
        // clone call throws a NullPointerException.
        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);
    	
    	userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

    	letterPrefDaoConfig = daoConfigMap.get(LetterPrefDao.class).clone();
        letterPrefDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        letterPrefDao = new LetterPrefDao(letterPrefDaoConfig, this);
        versionDao=new VersionDao(versionDaoConfig,this);

        // These registrations let the generic session operations find a DAO from an entity's
        // class.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(LetterPref.class, letterPrefDao);
        registerDao(Version.class, versionDao);
    }
    
    /**
     * Empties the identity scopes of all three configs.
     */
    public void clear() {
    	versionDaoConfig.getIdentityScope().clear();
    	userInfoDaoConfig.getIdentityScope().clear();
    	letterPrefDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public LetterPrefDao getLetterPrefDao() {
        return letterPrefDao;
    }
}
