/*
 * Keeps one shared access point to the app's local greenDAO database for running records, GPS and
 * milestone points, summaries, month and day statistics, group and user lists, training plans and
 * treadmill entries. getInstance must come first: it builds the singleton and refreshes every DAO
 * field from the session AppContext returns, and the other methods use those fields. Most methods
 * wrap a single DAO call to load, query, insert-or-replace or delete. A few chain others:
 * deleteRunRecord removes a day entry and its cached sport data, then posts a RecordOutline on
 * RxBus. queryStatistic runs SQL aggregates on day_stats through a separately opened
 * SQLiteDatabase.
 */
package com.fenvavo.run.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.dao.DaoSession;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.DayStatsDao;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSGroupDao;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.dao.KSUserInfoDao;
import com.fenvavo.run.dao.MarkPoint;
import com.fenvavo.run.dao.MarkPointDao;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.MileStonePointDao;
import com.fenvavo.run.dao.MonthStats;
import com.fenvavo.run.dao.MonthStatsDao;
import com.fenvavo.run.dao.PersonalMatch;
import com.fenvavo.run.dao.PersonalMatchDao;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.PointDao;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.dao.SportDataDao;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.dao.SummaryDao;
import com.fenvavo.run.dao.TimeStamp;
import com.fenvavo.run.dao.TimeStampDao;
import com.fenvavo.run.dao.Treadmill;
import com.fenvavo.run.dao.TreadmillDao;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.dao.UserConfigDao;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetailDao;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.dao.UserTrainPlanDetailDao;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.rxnet.RxBus;

import de.greenrobot.dao.query.QueryBuilder;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.Log2;

import java.util.Iterator;
import java.util.List;

public class DbService {
	private static final String	logTag			= DbService.class.getSimpleName();

	/**
	 * Process-wide singleton, created lazily by getInstance and set back to null by clear().
	 */
	private static DbService	instance;
	/**
	 * Stays the application context taken from the first caller, so the instance never holds an
	 * Activity; getInstance does not change it once set.
	 */
	private static Context		appContext;
	private DaoSession			daoSession;
	private SportDataDao		sportDataDao;
	private PointDao			pointDao;
	private MileStonePointDao	mileStonePointDao;
	private SummaryDao			summaryDao;
	private MarkPointDao		markPointDao;
	private MonthStatsDao		monthStatsDao;
	private DayStatsDao			dayStatsDao;
	private TimeStampDao		timeStampDao;
	private UserConfigDao		userConfigDao;
	private PersonalMatchDao	personalMatchDao;
	private KSGroupDao			ksGroupDao;
	private KSUserInfoDao		ksUserInfoDao;
	private UserTrainPlanDetailDao	userTrainPlanDetailDao;
	private UserTrainPlanCategoryDetailDao	userTrainPlanCategoryDetailDao;
	private TreadmillDao		treadmillDao;

	/**
	 * Returns the shared instance. Every call, not just the first, reassigns daoSession and all
	 * DAO fields from AppContext's current session, so callers always get DAOs for the session in
	 * effect at that moment.
	 */
	public static DbService getInstance(final Context context) {
		if (null == instance) {
			instance = new DbService();
			Logger.i(logTag, "new DBService instance");
		}
		if (null == appContext) {
			appContext = context.getApplicationContext();
		}
		instance.daoSession = AppContext.getInstance().getSession(appContext);
		instance.sportDataDao = instance.daoSession.getSportDataDao();
		instance.pointDao = instance.daoSession.getPointDao();
		instance.mileStonePointDao = instance.daoSession.getMileStonePointDao();
		instance.summaryDao = instance.daoSession.getSummaryDao();
		instance.markPointDao = instance.daoSession.getMarkPointDao();
		instance.monthStatsDao = instance.daoSession.getMonthStatsDao();

		instance.dayStatsDao = instance.daoSession.getDayStatsDao();
		instance.timeStampDao = instance.daoSession.getTimeStampDao();
		instance.userConfigDao = instance.daoSession.getUserConfigDao();
		instance.personalMatchDao = instance.daoSession.getPersonalMatchDao();
		instance.ksGroupDao = instance.daoSession.getKSGroupDao();
		instance.ksUserInfoDao = instance.daoSession.getKSUserInfoDao();
		instance.userTrainPlanDetailDao = instance.daoSession.getUserTrainPlanDetailDao();
		instance.userTrainPlanCategoryDetailDao = instance.daoSession.getUserTrainPlanCategoryDetailDao();
		instance.treadmillDao = instance.daoSession.getTreadmillDao();
		return instance;
	}

	/**
	 * Only the static reference is cleared; the next getInstance builds a new instance, while
	 * references already held keep their old DAO fields.
	 */
	public void clear() {
		if (null != instance) {
			instance = null;
			Logger.e(logTag, "clear()");
		}
	}

	/**
	 * Deletes every milestone point whose Local_id equals the given sport data id, one row at a
	 * time; no match means nothing is deleted.
	 */
	public void clearAllCurrentGpsMileStonePointList(long sportDataId) {
		QueryBuilder<MileStonePoint> qb = mileStonePointDao.queryBuilder();
		qb.where(MileStonePointDao.Properties.Local_id.eq(sportDataId));
		List<MileStonePoint> list = qb.list();
		for (MileStonePoint mileStonePoint : list) {
			mileStonePointDao.delete(mileStonePoint);
		}
	}

	/**
	 * All the clearAndSave methods run the same way: deleteAll first, then one transaction of
	 * insertOrReplace calls. A null or empty list leaves the table empty.
	 */
	public void clearAndSaveDayStatsList(List<DayStats> values) {
		deleteAllDayStats();
		saveDayStatsList(values);
	}

	public void clearAndSaveGpsMileStonePointList(List<MileStonePoint> values) {
		deleteAllGpsMileStonePoint();
		saveGpsMileStonePointList(values);
	}

	public void clearAndSaveGpsPointList(List<Point> values) {
		deleteAllGpsPoint();
		saveGpsPointList(values);
	}

	public void clearAndSaveKSGroupList(List<KSGroup> values) {
		deleteAllKSGroup();
		saveKSGroupList(values);
	}

	public void clearAndSaveKSUserInfoList(List<KSUserInfo> values) {
		deleteAllKSUserInfo();
		saveKSUserInfoList(values);
	}

	public void clearAndSaveMonthStatsList(List<MonthStats> values) {
		deleteAllMonthStats();
		saveMonthStatsList(values);
	}

	public void clearAndSavePersonalMatchList(List<PersonalMatch> values) {
		deleteAllPersonalMatch();
		savePersonalMatchList(values);
	}

	public void clearAndSaveSportDataList(List<SportData> values) {
		deleteAllSportData();
		saveSportDataList(values);
	}

	public void clearAndSaveSummaryList(List<Summary> values) {
		deleteAllSummary();
		saveSummaryList(values);
	}

	public void clearAndSaveTimeStampList(List<TimeStamp> values) {
		deleteAllTimeStamp();
		saveTimeStampList(values);
	}

	public void clearAndSaveUserConfigList(List<UserConfig> values) {
		deleteAllUserConfig();
		saveUserConfigList(values);
	}

	/**
	 * Replaces just one year's month rows: it deletes the rows stored for that year, then stamps
	 * the year on each incoming value before saving it. values must not be null.
	 * queryMonthStatsByYear gives null rather than an empty list when no rows match, which is why
	 * that result is checked.
	 */
	public void clearAndSaveYearMonthStatsList(List<MonthStats> values, String year) {
		List<MonthStats> list = queryMonthStatsByYear(year);
		if (null != list && list.size() > 0) {
			for (MonthStats monthStats : list) {
				deleteMonthStats(monthStats);
			}
		}
		for (MonthStats value : values) {
			value.setYear(year);
			saveMonthStats(value);
		}
	}

	public void deleteAllDayStats() {
		dayStatsDao.deleteAll();
	}

	/**
	 * Empties eleven tables. Mark points, treadmills and both training plan tables are left as
	 * they are.
	 */
	public void deleteAllEntities() {
		deleteAllSportData();
		deleteAllGpsPoint();
		deleteAllGpsMileStonePoint();
		deleteAllSummary();
		deleteAllMonthStats();
		deleteAllDayStats();
		deleteAllTimeStamp();
		deleteAllUserConfig();
		deleteAllPersonalMatch();
		deleteAllKSGroup();
		deleteAllKSUserInfo();
	}

	public void deleteAllGpsMileStonePoint() {
		mileStonePointDao.deleteAll();
	}

	public void deleteAllGpsPoint() {
		pointDao.deleteAll();
	}

	public void deleteAllKSGroup() {
		ksGroupDao.deleteAll();
	}

	public void deleteAllKSUserInfo() {
		ksUserInfoDao.deleteAll();
	}

	public void deleteAllMarkPoint() {
		markPointDao.deleteAll();
	}

	public void deleteAllMonthStats() {
		monthStatsDao.deleteAll();
	}

	public void deleteAllPersonalMatch() {
		personalMatchDao.deleteAll();
	}

	public void deleteAllSportData() {
		sportDataDao.deleteAll();
	}

	public void deleteAllSummary() {
		summaryDao.deleteAll();
	}

	public void deleteAllTimeStamp() {
		timeStampDao.deleteAll();
	}

	public void deleteAllTreadmill() {
		treadmillDao.deleteAll();
	}

	public void deleteAllUserConfig() {
		userConfigDao.deleteAll();
	}

	public void deleteAllUserTrainPlanCategoryDetail() {
		userTrainPlanCategoryDetailDao.deleteAll();
	}

	public void deleteAllUserTrainPlanDetail() {
		userTrainPlanDetailDao.deleteAll();
	}

	/**
	 * Removes one cached run by its SportData local id. Its GPS points, milestone points and local
	 * summary are deleted first, and the SportData row last. An unknown id does nothing.
	 */
	public void deleteCacheRecord(long localId) {
		Logger.e(logTag, "deleteCacheRecord()"+localId);
		SportData data = querySportDataById(localId);
		if (null != data) {
			if (null != data.getPoints() && data.getPoints().size() != 0) {
				for (int i = 0; i < data.getPoints().size(); i++) {
					deleteGpsPoint(data.getPoints().get(i));
				}
			}
			if (null != data.getMps() && data.getMps().size() != 0) {
				for (int i = 0; i < data.getMps().size(); i++) {
					deleteGpsMileStonePoint(data.getMps().get(i));
				}
			}
			if (data.getSummaryFromLocal() != null)
				deleteSummary(data.getSummaryFromLocal());

			deleteSportData(data);
		}
	}

	public void deleteDayStats(DayStats value) {
		dayStatsDao.delete(value);
	}
	/**
	 * Matches on Detailid using the string as given and removes only the first match, through
	 * deleteRunRecord, so the cascade and the delete event happen too.
	 */
	public void deleteDayStatsByDetailId(String detailId) {
		Logger.e(logTag, "delete detailid = "+detailId);
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.where(DayStatsDao.Properties.Detailid.eq(detailId));
		if (qb.list().size() > 0) {
			deleteRunRecord(qb.list().get(0));
		}
	}

	public void deleteGpsMileStonePoint(MileStonePoint value) {
		mileStonePointDao.delete(value);
	}

	public void deleteGpsPoint(Point value) {
		pointDao.delete(value);
	}

	public void deleteKSGroup(KSGroup value) {
		ksGroupDao.delete(value);
	}

	/**
	 * queryKSGroup wraps the result in a new ArrayList, so the list is never null here. deleteInTx
	 * removes every match in one transaction.
	 */
	public void deleteKSGroupByKind(String groupKind) {
		List<KSGroup> list = queryKSGroup("where group_kind =?", groupKind);
		if (null != list) {
			ksGroupDao.deleteInTx(list);
		}
	}

	/**
	 * Same effect as deleteKSGroupByKind, but it uses the generated Group_near property instead of
	 * a raw where clause.
	 */
	public void deleteKSGroupByNear(String groupNear) {
		List<KSGroup> groups = ksGroupDao.queryBuilder().where(KSGroupDao.Properties.Group_near.eq(groupNear)).build()
				.list();
		if (null != groups) {
			ksGroupDao.deleteInTx(groups);
		}
	}

	public void deleteKSUserInfo(KSUserInfo value) {
		ksUserInfoDao.delete(value);
	}

	/**
	 * Raw where clause on user_kind. All matching users are deleted in one transaction.
	 */
	public void deleteKSUserInfoByKind(String userKind) {
		List<KSUserInfo> users = queryKSUserInfo("where user_kind =?", userKind);
		if (null != users) {
			ksUserInfoDao.deleteInTx(users);
		}

	}

	public void deleteKSUserInfoByNear(String userNear) {
		List<KSUserInfo> users = queryKSUserInfo("where user_near =?", userNear);
		if (null != users) {
			ksUserInfoDao.deleteInTx(users);
		}
	}

	public void deleteMarkPoint(MarkPoint value) {
		markPointDao.delete(value);
	}

	public void deleteMonthStats(MonthStats value) {
		monthStatsDao.delete(value);
	}

	public void deletePersonalMatch(PersonalMatch value) {
		personalMatchDao.delete(value);
	}

	/**
	 * Looks up the day entry by its detail id. A miss gives null, and deleteRunRecord(DayStats)
	 * ignores null.
	 */
	public void deleteRunRecord(long detailid) {
		DayStats dayStats = queryDayStatsByDetailId(detailid);
		deleteRunRecord(dayStats);
	}

	/**
	 * Looks up by the local sport data id. The boolean only sets this overload apart from the
	 * others and is not read.
	 */
	public void deleteRunRecord(long localid, boolean detail) {
		DayStats dayStats = queryDayStatsByLocalId(localid);
		deleteRunRecord(dayStats);
	}

	/**
	 * Central delete for one run. The cached SportData tree is removed first when the entry has a
	 * local id. The DayStats row goes next. Last, a RecordOutline built from the run's time,
	 * distance, energy and start time, tagged "record_delete", is posted on RxBus for listeners.
	 */
	public void deleteRunRecord(DayStats dayStats) {
		if (dayStats != null) {
			if (dayStats.getLocalid() != null)
				deleteCacheRecord(dayStats.getLocalid());
			deleteDayStats(dayStats);
			RecordOutline o = new RecordOutline(Integer.valueOf(dayStats.getTime()), Float.valueOf(dayStats.getDistance()),
					Double.valueOf(dayStats.getTotalenergy()), dayStats.getStarttime(), "record_delete");
			RxBus.getDefault().post(o);
		}
	}

	/**
	 * The id string goes through Long.parseLong in queryDayStatsById, so a non-numeric id throws
	 * NumberFormatException.
	 */
	public void deleteRunRecord(String dayStatsId) {
		DayStats stats = queryDayStatsById(dayStatsId);
		deleteRunRecord(stats);
	}

	public void deleteSportData(SportData value) {
		sportDataDao.delete(value);
	}

	public void deleteSummary(Summary value) {
		summaryDao.delete(value);
	}

	public void deleteTimeStamp(TimeStamp value) {
		timeStampDao.delete(value);
	}

	public void deleteTreadmill(Treadmill value) {
		treadmillDao.delete(value);
	}

	public void deleteUserConfig(UserConfig value) {
		userConfigDao.delete(value);
	}

	public void deleteUserTrainPlanCategoryDetail(UserTrainPlanCategoryDetail value) {
		userTrainPlanCategoryDetailDao.delete(value);
	}

	public void deleteUserTrainPlanDetail(UserTrainPlanDetail value) {
		userTrainPlanDetailDao.delete(value);
	}

	/**
	 * Returns the timestamp of the last loaded row, or "" when the table is empty. Both
	 * saveTimeStamp overloads clear the table first, so along those paths at most one row exists.
	 */
	public String getRecentTimeStamp() {
		String res = "";
		List<TimeStamp> timeStampList = loadAllTimeStampList();
		if (null != timeStampList && timeStampList.size() > 0) {
			res = timeStampList.get(timeStampList.size() - 1).getTimestamp();
		}
		return res;
	}

	/**
	 * Returns the local id of the first SportData whose date equals beginDate, or -1 when none
	 * matches.
	 */
	public long getSportDataLocalId(String beginDate) {
		QueryBuilder<SportData> qb = sportDataDao.queryBuilder();
		qb.where(SportDataDao.Properties.Date.eq(beginDate));
		Long id = (long) -1;
		if (qb.list().size() > 0) {
			id = qb.list().get(0).getLocal_id();
		}
		return id;
	}

	/**
	 * Same lookup as getSportDataLocalId but on Summary, returning its id or -1.
	 */
	public long getSummaryId(String beginDate) {
		QueryBuilder<Summary> qb = summaryDao.queryBuilder();
		qb.where(SummaryDao.Properties.Date.eq(beginDate));
		Long id = (long) -1;
		if (qb.list().size() > 0) {
			id = qb.list().get(0).getId();
		}
		return id;
	}
	public long getUserTrainPlanId(){
		// Returns the plan id of the first stored training plan detail, or -1 when there is none.
		// The table is loaded once for the size check and again for the read.
		return loadAllUserTrainPlanDetailList().size()>0?loadAllUserTrainPlanDetailList().get(0).getPlan_id():-1;
	}

	public List<DayStats> loadAllDayStatsList() {
		return dayStatsDao.loadAll();
	}

	public List<MileStonePoint> loadAllGpsMileStonePointList() {
		return mileStonePointDao.loadAll();
	}

	public List<Point> loadAllGpsPointList() {
		return pointDao.loadAll();
	}

	public List<KSGroup> loadAllKSGroupList() {
		return ksGroupDao.loadAll();
	}

	public List<KSUserInfo> loadAllKSUserInfoList() {
		return ksUserInfoDao.loadAll();
	}

	public List<MarkPoint> loadAllMarkPointList() {
		return markPointDao.loadAll();
	}

	public List<MonthStats> loadAllMonthStatsList() {
		return monthStatsDao.loadAll();
	}
	public List<MonthStats> loadAllMonthStatsListByDesc(){
		// Raw query that skips rows with MONTHSTATS_ID 0 or lower and orders the rest by that id,
		// newest first.
		return monthStatsDao.queryRaw("where T.'MONTHSTATS_ID' > 0 order by T.'MONTHSTATS_ID' desc");
	}
	public List<PersonalMatch> loadAllPersonalMatchList() {
		return personalMatchDao.loadAll();
	}

	public List<SportData> loadAllSportDataList() {
		return sportDataDao.loadAll();
	}


	public List<Summary> loadAllSummaryList() {
		return summaryDao.loadAll();
	}

	public List<TimeStamp> loadAllTimeStampList() {
		return timeStampDao.loadAll();
	}

	public List<Treadmill> loadAllTreadmillList() {
		return treadmillDao.loadAll();
	}

	public List<UserConfig> loadAllUserConfigList() {
		return userConfigDao.loadAll();
	}

	public List<UserTrainPlanCategoryDetail> loadAllUserTrainPlanCategoryDetailList() {
		return userTrainPlanCategoryDetailDao.loadAll();
	}

	public List<UserTrainPlanDetail> loadAllUserTrainPlanDetailList() {
		return userTrainPlanDetailDao.loadAll();
	}

	/**
	 * The limit variants set no order, so which rows come back follows SQLite's unspecified
	 * default order.
	 */
	public List<DayStats> loadDayStatsList(int limit) {
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<MileStonePoint> loadGpsMileStonePointList(int limit) {
		QueryBuilder<MileStonePoint> qb = mileStonePointDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<Point> loadGpsPointList(int limit) {
		QueryBuilder<Point> qb = pointDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<KSGroup> loadKSGroupList(int limit) {
		QueryBuilder<KSGroup> qb = ksGroupDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<KSUserInfo> loadKSUserInfoList(int limit) {
		QueryBuilder<KSUserInfo> qb = ksUserInfoDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<MarkPoint> loadMarkPointList(int limit) {
		QueryBuilder<MarkPoint> qb = markPointDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<MonthStats> loadMonthStatsList(int limit) {
		QueryBuilder<MonthStats> qb = monthStatsDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public UserConfig loadNewerUserConfig() {
		// Returns the first UserConfig row, or null when the table is empty. The full table may be
		// loaded up to three times in this expression.
		return (null != loadAllUserConfigList()) && (loadAllUserConfigList().size() > 0) ? loadAllUserConfigList().get(
				0) : null;
	}

	public List<PersonalMatch> loadPersonalMatchList(int limit) {
		QueryBuilder<PersonalMatch> qb = personalMatchDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<SportData> loadSportDataList(int i) {
		QueryBuilder<SportData> qb = sportDataDao.queryBuilder();
		qb.limit(i);
		return qb.list();
	}

	public List<Summary> loadSummaryList(int limit) {
		QueryBuilder<Summary> qb = summaryDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<TimeStamp> loadTimeStampList(int limit) {
		QueryBuilder<TimeStamp> qb = timeStampDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<Treadmill> loadTreadmillList(int limit) {
		QueryBuilder<Treadmill> qb = treadmillDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<UserConfig> loadUserConfigList(int limit) {
		QueryBuilder<UserConfig> qb = userConfigDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<UserTrainPlanCategoryDetail> loadUserTrainPlanCategoryDetailList(int limit) {
		QueryBuilder<UserTrainPlanCategoryDetail> qb = userTrainPlanCategoryDetailDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}

	public List<UserTrainPlanDetail> loadUserTrainPlanDetailList(int limit) {
		QueryBuilder<UserTrainPlanDetail> qb = userTrainPlanDetailDao.queryBuilder();
		qb.limit(limit);
		return qb.list();
	}
	/**
	 * Returns every daily plan entry that belongs to the given plan id, in no set order.
	 */
	public List<UserTrainPlanDetail> queryAllUserTrainPlanDetailByPlanId(long tid){
		QueryBuilder<UserTrainPlanDetail> qb = userTrainPlanDetailDao.queryBuilder();
		qb.where(UserTrainPlanDetailDao.Properties.Plan_id.eq(tid));
		return qb.list();
	}

	public List<DayStats> queryDayStats(String where, String... params) {
		return dayStatsDao.queryRaw(where, params);
	}

	public DayStats queryDayStatsByDate(String beginDate) {
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.where(DayStatsDao.Properties.Starttime.eq(beginDate));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public DayStats queryDayStatsByDetailId(long detailid) {
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.where(DayStatsDao.Properties.Detailid.eq(detailid));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public DayStats queryDayStatsById(String id) {
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.where(DayStatsDao.Properties.Daystats_id.eq(Long.parseLong(id)));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public DayStats queryDayStatsByLocalId(long localid) {
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		qb.where(DayStatsDao.Properties.Localid.eq(localid));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}
	public List<DayStats> queryDayStatsByRealDay(String day){
		// day must be "yyyy-MM-dd"; for a day D the window runs from "D 00:00:00" through "D
		// 23:59:59", newest start first. STARTTIME must be in a format SQLite's datetime() can
		// parse.
		return queryDayStats("where datetime(STARTTIME)>=datetime(?)" +
				" and datetime(STARTTIME)<=datetime(?) order by STARTTIME desc", day + " 00:00:00", day + " 23:59:59");
	}
	public List<DayStats> queryDayStatsByYearAndMonth(String year, String month,String type,boolean detailid) {

		// month must be two digits, as in "03", because datetime() does not parse unpadded dates.
		// The bounds are the 1st and the 31st of that month.
		String beginDate = year + "-" + month + "-01 00:00:00";
		String endDate = year + "-" + month + "-31 23:59:59";
		List<DayStats> dayStatsList=null;
		// Type "0" means all types and also runs the duplicate pass below. Any other value is
		// bound to T.'TYPE'. When detailid is false, only rows whose detailid is null are kept.
		if (type.equals("0")) {
			dayStatsList = queryDayStats("where datetime( STARTTIME)>=datetime(?) and datetime(STARTTIME)<=datetime(?)"+ 
					(detailid?"":" and detailid is null")+
					" order by T.'STARTTIME' desc", beginDate, endDate);
			//防止数据重复 BUG
			for(int i=0;i<dayStatsList.size();i++){
				// Each pair the DayStats equals method reports as equal loses one row: the outer
				// row if its detailid is null, otherwise the inner one. That row is deleted from
				// the table and from the returned list, and an RxEvent.Delete is posted for each
				// removal.
				DayStats bean =  dayStatsList.get(i);
				for(int j=0;j<dayStatsList.size();j++){
					if( i != j && bean.equals(dayStatsList.get(j)) ){
						deleteDayStats(bean.getDetailid()==null?bean:dayStatsList.get(j));
						dayStatsList.remove(bean.getDetailid()==null?bean:dayStatsList.get(j));
						RxEvent.Delete delete=new RxEvent.Delete();
						RxBus.getDefault().post(delete);

						Log2.e(logTag,"删除重复记录:"+bean.getDetailid());
					}
				}
			}

		} else {
			dayStatsList = queryDayStats("where datetime( STARTTIME)>=datetime(?) and datetime(STARTTIME)<=datetime(?) and T.'TYPE' = ?"+ 
					(detailid?"":" and detailid is null")+
					" order by T.'STARTTIME' desc", beginDate, endDate, type);
		}
		return dayStatsList;
	}
	public UserTrainPlanDetail queryDetailDayPlan(String day){
		QueryBuilder<UserTrainPlanDetail> qb = userTrainPlanDetailDao.queryBuilder();
		qb.where(UserTrainPlanDetailDao.Properties.Train_date.eq(day));
		// Returns the first plan entry whose Train_date equals day, or null.
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public List<MileStonePoint> queryGpsMileStonePoint(String where, String... params) {
		return mileStonePointDao.queryRaw(where, params);
	}

	public List<Point> queryGpsPoint(String where, String... params) {
		return pointDao.queryRaw(where, params);
	}

	public List<KSGroup> queryKSGroup(String where, String... params) {
		// callers cast to ArrayList; greenDAO answers an empty result with an immutable list
		return new java.util.ArrayList<>(ksGroupDao.queryRaw(where, params));
	}

	public List<KSUserInfo> queryKSUserInfo(String where, String... params) {
		return ksUserInfoDao.queryRaw(where, params);
	}

	public List<MarkPoint> queryMarkPoint(String where, String... params) {
		return markPointDao.queryRaw(where, params);
	}

	public List<MonthStats> queryMonthStats(String where, String... params) {
		return monthStatsDao.queryRaw(where, params);
	}

	public MonthStats queryMonthStatsByMonth(String month) {
		QueryBuilder<MonthStats> qb = monthStatsDao.queryBuilder();
		qb.where(MonthStatsDao.Properties.Month.eq(month));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public List<MonthStats> queryMonthStatsByYear(String year) {
		QueryBuilder<MonthStats> qb = monthStatsDao.queryBuilder();
		qb.where(MonthStatsDao.Properties.Year.eq(year));
		qb.orderDesc(MonthStatsDao.Properties.Month);
		// Results are ordered by month, descending. An empty result comes back as null, not an
		// empty list, so callers must check for null.
		return qb.list()!=null&&qb.list().size()>0?qb.list():null;
	}

	public MonthStats queryMonthStatsByYearAndMonth(String year, String month){
		QueryBuilder<MonthStats> qb = monthStatsDao.queryBuilder();
		qb.where(MonthStatsDao.Properties.Year.eq(year)).where((MonthStatsDao.Properties.Month.eq(month)));
		// Both where calls are ANDed, so the row must match the year and the month. Returns null
		// when neither matches.
		return qb.list()!=null&&qb.list().size()>0?qb.list().get(0):null;
	}

	public List<Summary> queryOutUnCommitRecord() {
		// Picks summaries with a distance of at least 0.10, type 1 and _commit 0. Any summary
		// whose date matches a DayStats start time is then dropped.
		List<Summary> list = querySummary("where dist >= 0.10 and type = 1 and _commit = 0");
      // Returns null when the query finds nothing. If every match is removed by the date check, an
      // empty list is returned instead.
      if (list != null && list.size() > 0) {
         Iterator< Summary>  it = list.iterator();
         while ( it.hasNext()) {
            Summary cm = it.next();
            DayStats ds = queryDayStatsByDate(cm.getDate());
            if (ds != null) {
               //已提交的记录
               it.remove();
            }
         }
      } else {
         //没有未提交的记录
         list = null;
      }
		return list;
	}

	public List<PersonalMatch> queryPersonalMatch(String where, String... params) {
		return personalMatchDao.queryRaw(where, params);
	}

	public PersonalMatch queryPersonalMatchByPage(int index) {
		QueryBuilder<PersonalMatch> qb = personalMatchDao.queryBuilder();
		qb.where(PersonalMatchDao.Properties.Page.eq(index));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public List<Summary> querySensorUnCommitRecord() {
		// Same filtering as queryOutUnCommitRecord, but for type 6 summaries.
		List<Summary> list = querySummary("where dist >= 0.10 and type = 6 and _commit = 0");
      if (list != null && list.size() > 0) {
         Iterator<Summary> it = list.iterator();
         while (it.hasNext()) {
            Summary cm = it.next();
            DayStats ds = queryDayStatsByDate(cm.getDate());
            if (ds != null) {
               //已提交的记录
               it.remove();
            }
         }
      } else {
         //没有未提交的记录
         list = null;
      }
		return list;
	}

	public List<SportData> querySportData(String where, String... params) {
		return sportDataDao.queryRaw(where, params);
	}

	public SportData querySportDataByDate(String beginDate) {
		QueryBuilder<SportData> qb = sportDataDao.queryBuilder();
		qb.where(SportDataDao.Properties.Date.eq(beginDate));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public SportData querySportDataByDayStatsDetailId(String detailId) {
		SportData sportData = null;
		QueryBuilder<DayStats> qb = dayStatsDao.queryBuilder();
		// detailId goes through Integer.valueOf, so a non-numeric string throws
		// NumberFormatException. Returns null when no day entry matches or the matching entry has
		// no local id.
		qb.where(DayStatsDao.Properties.Detailid.eq(Integer.valueOf(detailId)));
		if (qb.list().size() > 0) {
			DayStats dayStats = qb.list().get(0);
			if (dayStats.getLocalid() != null) {
				sportData = querySportDataById(dayStats.getLocalid());
			}
		}
		return sportData;
	}

	public SportData querySportDataById(long id) {
		QueryBuilder<SportData> qb = sportDataDao.queryBuilder();
		qb.where(SportDataDao.Properties.Local_id.eq(id));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	/**
	 * 数据库统计功能
	 *
	 * @param beginDate
	 *            开始日期 格式:xxxx-xx-xx
	 * @param endDate
	 *            结束日期 格式:xxxx-xx-xx
	 * @param index
	 *            0-距离总和，1、2-平均配速，3-跑步次数，4-跑步时长(秒)，5-总能量
	 */
	public String queryStatistic(String beginDate, String endDate, int index,String type) {
		// Widens plain dates to whole days: beginDate becomes "beginDate 00:00:00" and endDate
		// becomes "endDate 23:59:59". It also keeps all rows whatever their detailid. index must
		// be 0 to 5, or the column array lookup throws.
		return queryStatistic(beginDate + " 00:00:00", endDate + " 23:59:59", index,true,type);
	}
	public String queryStatistic(String beginDate, String endDate, int index, boolean detailid,String type) {
		// The column expression is also the name read back from the cursor, since SQLite names an
		// unaliased result column by its expression text. For example, index 3 selects and reads
		// "count(*)".
		String[] columns = { "sum(distance)", "avg(pace)", "avg(pace)", "count(*)", "sum(time)", "sum(totalenergy)" };
		// With type "3" and detailid false, the SQL ends "and detailid is null and type = ?", and
		// args get three values. With type "0" there is no type filter and only two args.
		String where = "select " + columns[index] + " from day_stats where datetime(STARTTIME) >= datetime(?) and datetime(STARTTIME) <= datetime(?)"+ 
		(detailid?"":" and detailid is null")
		+(( type.equals("0"))?"":" and type = ?");
		String[] args = type.equals("0") ? new String[] { beginDate, endDate } : new String[] { beginDate, endDate, type };
		return queryFirstString(args, columns[index],where);
	}
	public String queryStatistic(String year,String month,String type){
		// Month total of distance, index 0, for a two-digit month with no detailid filter.
		return queryStatistic(year + "-" + month + "-01 00:00:00", year + "-" + month + "-31 23:59:59", 0,true,type);
	}

	public List<Summary> querySummary(String where, String... params) {
		return summaryDao.queryRaw(where, params);
	}

	public Summary querySummaryById(long id) {
		QueryBuilder<Summary> qb = summaryDao.queryBuilder();
		qb.where(SummaryDao.Properties.Id.eq(id));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public Summary querySummaryByLocalId(long localId) {
		QueryBuilder<Summary> qb = summaryDao.queryBuilder();
		qb.where(SummaryDao.Properties.Local_id.eq(localId));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public List<Summary> querySummaryLIstByYearAndMonth(String year, String month) {
		// Like the DayStats month query, but filtered and ordered on the summary DATETIME column.
		// The same two-digit month rule applies.
		String beginDate = year + "-" + month + "-01 00:00:00";
		String endDate = year + "-" + month + "-31 23:59:59";
		List<Summary> summaryList = querySummary(
				"where datetime( DATETIME)>=datetime(?) and datetime(DATETIME)<=datetime(?) order by T.'DATETIME' desc",
				beginDate, endDate);
		return summaryList;
	}

	public List<TimeStamp> queryTimeStamp(String where, String... params) {
		return timeStampDao.queryRaw(where, params);
	}

	public List<Treadmill> queryTreadmill(String where, String... params) {
		return treadmillDao.queryRaw(where, params);
	}

	public Treadmill queryTreadmillByMac(String mac) {
		QueryBuilder<Treadmill> qb = treadmillDao.queryBuilder();
		qb.where(TreadmillDao.Properties.Mac.eq(mac));
		// Returns the first treadmill whose Mac equals the given string, or null.
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public List<Summary> queryUnCommitRecord() {
		// Same as the typed variants but with no type filter: uncommitted summaries of at least
		// 0.10 distance that have no DayStats with the same start time. Returns null when the
		// query finds nothing.
		List<Summary> list = querySummary("where dist >= 0.10 and _commit = 0");
      if (list != null && list.size() > 0) {
         Iterator< Summary>  it = list.iterator();
         while ( it.hasNext()) {
            Summary cm = it.next();
            DayStats ds = queryDayStatsByDate(cm.getDate());
            if (ds != null) {
               //已提交的记录
               it.remove();
            }
         }
      } else {
         //没有未提交的记录
         list = null;
      }
		return list;
	}

	public List<UserConfig> queryUserConfig(String where, String... params) {
		return userConfigDao.queryRaw(where, params);
	}

	public List<UserTrainPlanCategoryDetail> queryUserTrainPlanCategoryDetail(String where, String... params) {
		return userTrainPlanCategoryDetailDao.queryRaw(where, params);
	}

	public List<UserTrainPlanDetail> queryUserTrainPlanDetail(String where, String... params) {
		return userTrainPlanDetailDao.queryRaw(where, params);
	}

	public String queryYearAndMonthLocalMaxDetailId(String year, String month) {
		String beginDate = year + "-" + month + "-01 00:00:00";
		String endDate = year + "-" + month + "-31 23:59:59";
		// Sorting by DETAILID ascending puts the largest id last. SQLite sorts NULL first, so rows
		// without a detail id do not push aside a real maximum. Returns "" when the month has no
		// rows.
		List<DayStats> list = queryDayStats(
				"where datetime( STARTTIME)>=datetime(?) and datetime(STARTTIME)<=datetime(?)"
						+ " order by T.'DETAILID'", beginDate, endDate);
		String res = "";
		if (null != list && 0 != list.size()) {
			res = String.valueOf(list.get(list.size() - 1).getDetailid());
		}
		return res;
	}

	public long saveDayStats(DayStats value) {
		// insertOrReplace writes over any row with the same key and returns the row id.
		return dayStatsDao.insertOrReplace(value);
	}

	public void saveDayStatsList(final List<DayStats> values) {
		// All list saves skip a null or empty list, and write every element in one session
		// transaction. An exception while writing rolls back that batch.
		if (null != values && !values.isEmpty()) {
			dayStatsDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (DayStats value : values) {
						dayStatsDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveGpsMileStonePoint(MileStonePoint value) {
		return mileStonePointDao.insertOrReplace(value);
	}

	public void saveGpsMileStonePointList(final List<MileStonePoint> values) {
		if (null != values && !values.isEmpty()) {
			mileStonePointDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (MileStonePoint value : values) {
						mileStonePointDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveGpsPoint(Point value) {
		Log2.e(logTag, "saveGpsPoint()");
		return pointDao.insertOrReplace(value);
	}

	public void saveGpsPointList(final List<Point> values) {
		if (null != values && !values.isEmpty()) {
			pointDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (Point value : values) {
						pointDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveKSGroup(KSGroup value) {
		return ksGroupDao.insertOrReplace(value);
	}

	public void saveKSGroupList(final List<KSGroup> values) {
		if (null != values && !values.isEmpty()) {
			ksGroupDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (KSGroup value : values) {
						ksGroupDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveKSUserInfo(KSUserInfo value) {
		return ksUserInfoDao.insertOrReplace(value);
	}

	public void saveKSUserInfoList(final List<KSUserInfo> values) {
		if (null != values && !values.isEmpty()) {
			ksUserInfoDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (KSUserInfo value : values) {
						ksUserInfoDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveMarkPoint(MarkPoint value) {
		return markPointDao.insertOrReplace(value);
	}

	public void saveMarkPointList(final List<MarkPoint> values) {
		if (null != values && !values.isEmpty()) {
			markPointDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (MarkPoint value : values) {
						markPointDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveMonthStats(MonthStats value) {
		return monthStatsDao.insertOrReplace(value);
	}

	public void saveMonthStatsList(final List<MonthStats> values) {
		if (null != values && !values.isEmpty()) {
			monthStatsDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (MonthStats value : values) {
						monthStatsDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long savePersonalMatch(PersonalMatch value) {
		return personalMatchDao.insertOrReplace(value);
	}

	public void savePersonalMatchList(final List<PersonalMatch> values) {
		if (null != values && !values.isEmpty()) {
			personalMatchDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (PersonalMatch value : values) {
						personalMatchDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveSportData(SportData value) {
		Logger.e(logTag, "saveSportData()");
		return sportDataDao.insertOrReplace(value);
	}

	public void saveSportDataList(final List<SportData> values) {
		if (null != values && !values.isEmpty()) {
			sportDataDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (SportData value : values) {
						sportDataDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveSummary(Summary value) {
		Logger.e(logTag, "saveSummary()");
		return summaryDao.insertOrReplace(value);
	}

	public void saveSummaryList(final List<Summary> values) {
		if (null != values && !values.isEmpty()) {
			summaryDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (Summary value : values) {
						summaryDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveTimeStamp(TimeStamp value) {
		// Clears the table first so the new value is the only stored timestamp, which
		// getRecentTimeStamp then returns.
		deleteAllTimeStamp();
		return timeStampDao.insertOrReplace(value);
	}

	public long saveTimeStamp(String value) {
		// Wraps the raw string in a new TimeStamp with no key set, after the same clearing step.
		deleteAllTimeStamp();
		TimeStamp timeStamp = new TimeStamp();
		timeStamp.setTimestamp(value);
		return timeStampDao.insertOrReplace(timeStamp);
	}

	public void saveTimeStampList(final List<TimeStamp> values) {
		if (null != values && !values.isEmpty()) {
			timeStampDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (TimeStamp value : values) {
						timeStampDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveTreadmill(Treadmill value) {
		return treadmillDao.insertOrReplace(value);
	}

	public void saveTreadmillList(final List<Treadmill> values) {
		if (null != values && !values.isEmpty()) {
			treadmillDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (Treadmill value : values) {
						treadmillDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveUserConfig(UserConfig value) {
		return userConfigDao.insertOrReplace(value);
	}

	public void saveUserConfigList(final List<UserConfig> values) {
		if (null != values && !values.isEmpty()) {
			userConfigDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (UserConfig value : values) {
						userConfigDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveUserTrainPlanCategoryDetail(UserTrainPlanCategoryDetail value) {
		return userTrainPlanCategoryDetailDao.insertOrReplace(value);
	}

	public void saveUserTrainPlanCategoryDetailList(final List<UserTrainPlanCategoryDetail> values) {
		if (null != values && !values.isEmpty()) {
			userTrainPlanCategoryDetailDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (UserTrainPlanCategoryDetail value : values) {
						userTrainPlanCategoryDetailDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public long saveUserTrainPlanDetail(UserTrainPlanDetail value) {
		return userTrainPlanDetailDao.insertOrReplace(value);
	}

	public void saveUserTrainPlanDetailList(final List<UserTrainPlanDetail> values) {
		if (null != values && !values.isEmpty()) {
			userTrainPlanDetailDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (UserTrainPlanDetail value : values) {
						userTrainPlanDetailDao.insertOrReplace(value);
					}
				}
			});
		}
	}

	public void updateSportData(SportData sportData) {
		// update writes to an existing row found by the entity's key. Unlike the save methods, it
		// does not insert.
		sportDataDao.update(sportData);
	}

	private String queryFirstString(String[] args, String column, String where) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String id = "";
		try {
			// Opens a database through the app's db helper, not the DAO session. It is named
			// "ks_db" when no account is signed in, otherwise after the account's ksid.
			db = AppContext.getInstance().get_dbHelper().get_db(appContext, AppContext.getInstance().getAuthAccount() == null ? "ks_db" :(AppContext.getInstance().getAuthAccount().getKsid()+""));
			cursor = db.rawQuery(where, args);
			// An aggregate with no GROUP BY still returns one row even when nothing matches, so
			// sum or avg can yield a null string here. Only a query with no rows leaves the ""
			// default.
			if ((null != cursor) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					// Only the first row is read; the break ends the loop after one value.
					int columnIndex = cursor.getColumnIndex(column);
					id = cursor.getString(columnIndex);
					break;
				}
			}
		} finally {
			// Closing happens in finally so the cursor and database are released even when
			// rawQuery throws.
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return id;
	}

}
