/*
 * Builds one DAO per entity for a single session. For each DAO class it clones the shared
 * DaoConfig from DaoMaster's map, gives the clone its own identity scope of the requested type,
 * and constructs the DAO around that config and this session. It then registers the DAO under its
 * entity class so generic session calls can route entities to it. Because the configs are cloned,
 * each session keeps its own entity cache, and clear() empties those caches without touching the
 * database. The getters hand back the DAOs built once in the constructor.
 */
package com.fenvavo.run.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds the identity scope in which this
     * session's DAO caches loaded entities.
     */
    private final DaoConfig sportDataDaoConfig;
    private final DaoConfig mileStonePointDaoConfig;
    private final DaoConfig pointDaoConfig;
    private final DaoConfig summaryDaoConfig;
    private final DaoConfig markPointDaoConfig;
    private final DaoConfig monthStatsDaoConfig;
    private final DaoConfig dayStatsDaoConfig;
    private final DaoConfig timeStampDaoConfig;
    private final DaoConfig userConfigDaoConfig;
    private final DaoConfig personalMatchDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig kSGroupDaoConfig;
    private final DaoConfig kSUserInfoDaoConfig;
    private final DaoConfig userTrainPlanDetailDaoConfig;
    private final DaoConfig userTrainPlanCategoryDetailDaoConfig;
    private final DaoConfig treadmillDaoConfig;

    /**
     * Built once in the constructor, final, and shared by every caller of the matching getter for
     * the whole session.
     */
    private final SportDataDao sportDataDao;
    private final MileStonePointDao mileStonePointDao;
    private final PointDao pointDao;
    private final SummaryDao summaryDao;
    private final MarkPointDao markPointDao;
    private final MonthStatsDao monthStatsDao;
    private final DayStatsDao dayStatsDao;
    private final TimeStampDao timeStampDao;
    private final UserConfigDao userConfigDao;
    private final PersonalMatchDao personalMatchDao;
    private final KSGroupDao kSGroupDao;
    private final KSUserInfoDao kSUserInfoDao;
    private final UserTrainPlanDetailDao userTrainPlanDetailDao;
    private final UserTrainPlanCategoryDetailDao userTrainPlanCategoryDetailDao;
    private final TreadmillDao treadmillDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session instead
        // of placing it on the master's shared config. get() returns null for a class that
        // DaoMaster never registered, so clone() would then throw NullPointerException here.
        sportDataDaoConfig = daoConfigMap.get(SportDataDao.class).clone();
        // Must run before the DAO is constructed below, so the DAO picks up the scope of the type
        // chosen by newSession.
        sportDataDaoConfig.initIdentityScope(type);

        mileStonePointDaoConfig = daoConfigMap.get(MileStonePointDao.class).clone();
        mileStonePointDaoConfig.initIdentityScope(type);

        pointDaoConfig = daoConfigMap.get(PointDao.class).clone();
        pointDaoConfig.initIdentityScope(type);

        summaryDaoConfig = daoConfigMap.get(SummaryDao.class).clone();
        summaryDaoConfig.initIdentityScope(type);

        markPointDaoConfig = daoConfigMap.get(MarkPointDao.class).clone();
        markPointDaoConfig.initIdentityScope(type);

        monthStatsDaoConfig = daoConfigMap.get(MonthStatsDao.class).clone();
        monthStatsDaoConfig.initIdentityScope(type);

        dayStatsDaoConfig = daoConfigMap.get(DayStatsDao.class).clone();
        dayStatsDaoConfig.initIdentityScope(type);

        timeStampDaoConfig = daoConfigMap.get(TimeStampDao.class).clone();
        timeStampDaoConfig.initIdentityScope(type);

        userConfigDaoConfig = daoConfigMap.get(UserConfigDao.class).clone();
        userConfigDaoConfig.initIdentityScope(type);

        personalMatchDaoConfig = daoConfigMap.get(PersonalMatchDao.class).clone();
        personalMatchDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(KSGroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        kSGroupDaoConfig = daoConfigMap.get(KSGroupDao.class).clone();
        kSGroupDaoConfig.initIdentityScope(type);

        kSUserInfoDaoConfig = daoConfigMap.get(KSUserInfoDao.class).clone();
        kSUserInfoDaoConfig.initIdentityScope(type);

        userTrainPlanDetailDaoConfig = daoConfigMap.get(UserTrainPlanDetailDao.class).clone();
        userTrainPlanDetailDaoConfig.initIdentityScope(type);

        userTrainPlanCategoryDetailDaoConfig = daoConfigMap.get(UserTrainPlanCategoryDetailDao.class).clone();
        userTrainPlanCategoryDetailDaoConfig.initIdentityScope(type);

        treadmillDaoConfig = daoConfigMap.get(TreadmillDao.class).clone();
        treadmillDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is cloned and scoped; each receives this
        // session so entities it loads can be attached back to it.
        sportDataDao = new SportDataDao(sportDataDaoConfig, this);
        mileStonePointDao = new MileStonePointDao(mileStonePointDaoConfig, this);
        pointDao = new PointDao(pointDaoConfig, this);
        summaryDao = new SummaryDao(summaryDaoConfig, this);
        markPointDao = new MarkPointDao(markPointDaoConfig, this);
        monthStatsDao = new MonthStatsDao(monthStatsDaoConfig, this);
        dayStatsDao = new DayStatsDao(dayStatsDaoConfig, this);
        timeStampDao = new TimeStampDao(timeStampDaoConfig, this);
        userConfigDao = new UserConfigDao(userConfigDaoConfig, this);
        personalMatchDao = new PersonalMatchDao(personalMatchDaoConfig, this);
        kSGroupDao = new KSGroupDao(kSGroupDaoConfig, this);
        kSUserInfoDao = new KSUserInfoDao(kSUserInfoDaoConfig, this);
        userTrainPlanDetailDao = new UserTrainPlanDetailDao(userTrainPlanDetailDaoConfig, this);
        userTrainPlanCategoryDetailDao = new UserTrainPlanCategoryDetailDao(userTrainPlanCategoryDetailDaoConfig, this);
        treadmillDao = new TreadmillDao(treadmillDaoConfig, this);

        // Keys are entity classes, not DAO classes, so session-level insert, update or load calls
        // find the DAO from the object's own class.
        registerDao(SportData.class, sportDataDao);
        registerDao(MileStonePoint.class, mileStonePointDao);
        registerDao(Point.class, pointDao);
        registerDao(Summary.class, summaryDao);
        registerDao(MarkPoint.class, markPointDao);
        registerDao(MonthStats.class, monthStatsDao);
        registerDao(DayStats.class, dayStatsDao);
        registerDao(TimeStamp.class, timeStampDao);
        registerDao(UserConfig.class, userConfigDao);
        registerDao(PersonalMatch.class, personalMatchDao);
        registerDao(KSGroup.class, kSGroupDao);
        registerDao(KSUserInfo.class, kSUserInfoDao);
        registerDao(UserTrainPlanDetail.class, userTrainPlanDetailDao);
        registerDao(UserTrainPlanCategoryDetail.class, userTrainPlanCategoryDetailDao);
        registerDao(Treadmill.class, treadmillDao);
    }
    
    /**
     * Empties every identity scope so later loads read fresh rows instead of cached objects;
     * database rows are untouched. Entities already handed out stay usable but are no longer the
     * cached instances.
     */
    public void clear() {
        sportDataDaoConfig.getIdentityScope().clear();
        mileStonePointDaoConfig.getIdentityScope().clear();
        pointDaoConfig.getIdentityScope().clear();
        summaryDaoConfig.getIdentityScope().clear();
        markPointDaoConfig.getIdentityScope().clear();
        monthStatsDaoConfig.getIdentityScope().clear();
        dayStatsDaoConfig.getIdentityScope().clear();
        timeStampDaoConfig.getIdentityScope().clear();
        userConfigDaoConfig.getIdentityScope().clear();
        personalMatchDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        kSGroupDaoConfig.getIdentityScope().clear();
        kSUserInfoDaoConfig.getIdentityScope().clear();
        userTrainPlanDetailDaoConfig.getIdentityScope().clear();
        userTrainPlanCategoryDetailDaoConfig.getIdentityScope().clear();
        treadmillDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance built in the constructor; repeated calls give the same object for the
     * session's lifetime.
     */
    public SportDataDao getSportDataDao() {
        return sportDataDao;
    }

    public MileStonePointDao getMileStonePointDao() {
        return mileStonePointDao;
    }

    public PointDao getPointDao() {
        return pointDao;
    }

    public SummaryDao getSummaryDao() {
        return summaryDao;
    }

    public MarkPointDao getMarkPointDao() {
        return markPointDao;
    }

    public MonthStatsDao getMonthStatsDao() {
        return monthStatsDao;
    }

    public DayStatsDao getDayStatsDao() {
        return dayStatsDao;
    }

    public TimeStampDao getTimeStampDao() {
        return timeStampDao;
    }

    public UserConfigDao getUserConfigDao() {
        return userConfigDao;
    }

    public PersonalMatchDao getPersonalMatchDao() {
        return personalMatchDao;
    }

    public KSGroupDao getKSGroupDao() {
        return kSGroupDao;
    }

    public KSUserInfoDao getKSUserInfoDao() {
        return kSUserInfoDao;
    }

    public UserTrainPlanDetailDao getUserTrainPlanDetailDao() {
        return userTrainPlanDetailDao;
    }

    public UserTrainPlanCategoryDetailDao getUserTrainPlanCategoryDetailDao() {
        return userTrainPlanCategoryDetailDao;
    }

    public TreadmillDao getTreadmillDao() {
        return treadmillDao;
    }

}
