/*
 * A greenDAO session over one database that owns the DAOs for LogLocal and UserControlLog. The
 * constructor takes each DAO's config from the supplied map, clones it, and gives the clone an
 * identity scope of the requested type. It then builds the DAO on that clone and registers it
 * under its entity class. clear() empties both identity scopes.
 */
package com.belbeto.orm.dao;

import com.belbeto.orm.entity.LogLocal;
import com.belbeto.orm.entity.UserControlLog;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig logLocalDaoConfig;
    private final DaoConfig userControlLogDaoConfig;

    private final LogLocalDao logLocalDao;
    private final UserControlLogDao userControlLogDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity cache rather than sharing the map's config;
        // the map must hold an entry for each DAO class, or get returns null and clone throws.
        logLocalDaoConfig = daoConfigMap.get(LogLocalDao.class).clone();
        logLocalDaoConfig.initIdentityScope(type);

        userControlLogDaoConfig = daoConfigMap.get(UserControlLogDao.class).clone();
        userControlLogDaoConfig.initIdentityScope(type);


        logLocalDao = new LogLocalDao(logLocalDaoConfig, this);
        userControlLogDao = new UserControlLogDao(userControlLogDaoConfig, this);

        registerDao(LogLocal.class, logLocalDao);
        registerDao(UserControlLog.class, userControlLogDao);
    }

    public void clear() {
        logLocalDaoConfig.clearIdentityScope();
        userControlLogDaoConfig.clearIdentityScope();
    }

    public LogLocalDao getLogLocalDao() {
        return logLocalDao;
    }

    public UserControlLogDao getUserControlLogDao() {
        return userControlLogDao;
    }
}
