/*
 * Per-session holder for AudioEntityDao: it copies the master's registered configuration, gives
 * the copy an identity scope of the requested type, and registers the DAO so the session's generic
 * entity calls route AudioEntity to it.
 */
package com.drarovik.burn.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class AudioDaoSession extends AbstractDaoSession {

    private final AudioEntityDao audioEntityDao;

    public AudioDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so initIdentityScope configures a copy rather than the master's shared entry; get
        // returns null if the master never registered AudioEntityDao.
        DaoConfig audioEntityDaoConfig = daoConfigMap.get(AudioEntityDao.class).clone();
        audioEntityDaoConfig.initIdentityScope(type);

        audioEntityDao = new AudioEntityDao(audioEntityDaoConfig, this);

        registerDao(AudioEntity.class, audioEntityDao);
    }

    public AudioEntityDao getAudioEntityDao() {
        return audioEntityDao;
    }
}
