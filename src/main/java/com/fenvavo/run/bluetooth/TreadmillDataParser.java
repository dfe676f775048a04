/*
 * Turns treadmill frames, given as int arrays, into the state of one exercise session. The
 * constructor saves a new SportData row stamped with the current time and reads back its local id.
 * It also prepares the Summary that the parser persists after each handled frame. parseData picks
 * a branch from data[1] and data[2]. Info frames set the model, production date and speed range,
 * status frames switch the state flags, and running frames update distance, time, energy and
 * steps. Running frames also store a track point about every 10 m and a milestone per whole km,
 * and refresh the TreadmillSender snapshot. The synchronized parseData keeps frames from
 * interleaving.
 */
package com.fenvavo.run.bluetooth;

import android.content.Context;
import android.util.Log;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.TreadmillSender;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.TextToSpeecher;

import io.chgocn.plug.utils.BleDataUtils;
import io.chgocn.plug.utils.LogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("serial")
public class TreadmillDataParser implements Serializable {
	private static final String TAG = TreadmillDataParser.class.getSimpleName();

	/**
	 * Stays 0 until an info frame arrives; isConnected needs both this and productedDate to be
	 * non-zero.
	 */
	private int model;
	private TreadmillSender treadmillSender;
	private int vendor;
	private int treadmillMaxSpeed;
	private int treadmillMinSpeed;
	private boolean isSportRunning;
	private boolean status_normal;
	private boolean status_running;
	private boolean isStartSport;
	private boolean sendStopCommand;
	private boolean noStarting;
	private boolean isGetDeviceSysInfoModel;

	private boolean receiveSysStateStop;
	private boolean status_safety;
	private float totalDistance;

	/**
	 * Starts true and is switched off by the first running frame whose time is 0, so that frame
	 * sets isStartSport only once for each parser.
	 */
	private AtomicBoolean oldModel = new AtomicBoolean(true);;
	private boolean isConnectSuccess;
	private long productedDate;
	/**
	 * Production dates before this value count toward isOldModel.
	 */
	private long thresholdDate;
	private Context context;

	private Summary mSummaryInformation;
	public SportData mSportData;

	private List<MileStonePoint> mMileStonePoints;// 公里数点,会有多个
	private List<Point> mPoints;// 每10米记录围点,会有多个

	public long localId;// SportData 的本地 Id

	/**
	 * Each construction inserts a new SportData row as a side effect, so one parser should be made
	 * per session.
	 */
	public TreadmillDataParser(Context context) {
		this.context = context;
		isSportRunning = false;
		// 区分状态
		status_normal = false;
		status_running = false;
		isStartSport = false;
		sendStopCommand = false;
		noStarting = false;

		isGetDeviceSysInfoModel = false;

		receiveSysStateStop = false;
		status_safety = false;
		totalDistance = 0;
		// 用来获取跑步机出厂日期，用于区分新旧跑步机协议
		productedDate = 0;

		// 分界线
		thresholdDate = 1446307200000L;

		mSummaryInformation = new Summary();

		mSummaryInformation.setType("2");// 保存类型设置为2
		mSummaryInformation.setTime(0);
		mSummaryInformation.setDist(0f);
		mSummaryInformation.setVer("1");
		mSummaryInformation.setPos(AppContext.getNoClearString("pos", ""));

		// The same time string dates both the SportData row and the summary, and is the key used
		// to read back the row's local id.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date(System.currentTimeMillis()));

		mSportData = new SportData();
		mSportData.setDate(time);

		// 保存 SportData
		DbService.getInstance(context).saveSportData(mSportData);
		// 得到 SportData 的 Id
		localId = DbService.getInstance(context).getSportDataLocalId(time);

		mSummaryInformation.setDate(time);

		// Without a logged-in account the summary gets a fixed placeholder ksid.
		if (!AppContext.getInstance().isAccountLogin()) {
			mSummaryInformation.setKsid("00000");
		} else {
			mSummaryInformation.setKsid(AppContext.getInstance().getAuthAccount().getKsid());
		}
		mSummaryInformation.setPoints(0);
		mSummaryInformation.setLocal_id(localId);

		mMileStonePoints = new ArrayList<>();// 公里数点
		mPoints = new ArrayList<>();

		treadmillSender = new TreadmillSender();
	}

	// 记录公里围点
	private void addMileStone(int km) {
		// Adds at most one milestone per call, and only when km is greater than the number already
		// recorded. With 2 stored, km 3 adds one and km 2 adds none. A jump from 1 to 3 km stores
		// a single point labelled 3.
		if (km > 0 && (mMileStonePoints.size() == 0 || mMileStonePoints.size() < km)) {
			MileStonePoint mileStonePoint = new MileStonePoint();
			mileStonePoint.setKm(km);
			mileStonePoint.setTime((long) mSummaryInformation.getTime());
			// Time spent on this km. With the previous milestone at 300 s and the summary now at
			// 620 s, dur is 320.
			mileStonePoint.setDur(mileStonePoint.getTime() - (mMileStonePoints.size() == 0 ? 0 : mMileStonePoints.get(mMileStonePoints.size() - 1).getTime()));
			// Speed in km/h over one km: 320 s gives 3600 / 320 = 11.25.
			mileStonePoint.setSp(1 / (mileStonePoint.getDur() / 60.0 / 60.0));

			mMileStonePoints.add(mileStonePoint);

			// The local id is set after the add, on the same object, and before the row is saved.
			mileStonePoint.setLocal_id(localId);
			DbService.getInstance(context).saveGpsMileStonePoint(mileStonePoint);

			MileStonePoint lastData = mMileStonePoints.get(mMileStonePoints.size() - 1);
			// Average seconds per km over the whole run: 620 s at km 2 gives 310.
			long aveage = lastData.getTime() / lastData.getKm();// 每公里的配速

			// Spoken only when the "voice_indoor" setting is on; it defaults to true.
			if (AppContext.get("voice_indoor", true)) {
				TextToSpeecher.getInstance(context).speechMileStoneTip(lastData.getKm(), lastData.getTime(), lastData.getDur(), aveage, treadmillSender.bpm);
			}
		}
	}

	// 记录GPS围点
	private void addGpsPoint(int[] data) {
		// Distance in 10 m units: 0.257 km gives 25. A point is added only when fewer than that
		// many exist.
		int count = (int) (mSummaryInformation.getDist() * 1000.0 / 10.0);

		if (count > 0 && (mPoints.size() == 0 || mPoints.size() < count)) {

			Point point = new Point();

			point.setDist(mSummaryInformation.getDist() * 1000);

			point.setPredist(mPoints.size() == 0 ? 0 : point.getDist() - mPoints.get(mPoints.size() - 1).getDist());

			// 在零速度下，不要记录数据 如果分公里对应的距离差为0不记录数据
			if (mPoints.size() > 1 && point.getPredist() == 0) {
				return;
			}

			point.setTime((float) mSummaryInformation.getTime());
			point.setPretime(mPoints.size() == 0 ? 0 : point.getTime() - mPoints.get(mPoints.size() - 1).getTime());

			// data[3] is speed in tenths, and data[4] (slope in updateSenderState) is stored as
			// alt.
			point.setPresp(data[3] / 10f);
			point.setSteps(mSummaryInformation.getSteps());
			point.setPresteps(mPoints.size() == 0 ? 0 : point.getSteps() - mPoints.get(mPoints.size() - 1).getSteps());
			// Steps per minute since the last point. presteps is divided by the float pretime, so
			// 16 steps in 6 s gives 160.
			point.setPrestepf(mPoints.size() == 0 ? 0 : (int) (point.getPresteps() / point.getPretime() * 60));
			point.setAlt((double) data[4]);

			mPoints.add(point);

			point.setLocal_id(localId);
			DbService.getInstance(context).saveGpsPoint(point);

			Log.e(TAG, point.toString());
		}
	}

	/**
	 * Refreshes the shared sender snapshot from a running frame. Raw speed 85 becomes 8.5 km/h,
	 * and the pace is 3600 / 8.5, about 423.5 s/km. averagePace is seconds per km and is 0 while
	 * dist is 0. stepFrequent over 600 s with 1200 steps gives 120.
	 */
	private void updateSenderState(int[] data, int intTimeSec, float dist, double kCal) {
		treadmillSender.totalTime = intTimeSec;
		treadmillSender.totalDistance = dist;
		treadmillSender.totalEnergy = kCal;
		treadmillSender.currentSpeed = data[3] / 10d;// 实时速度
		treadmillSender.currentPace = 3600 / treadmillSender.currentSpeed;// 实时配速
		treadmillSender.averagePace = (dist == 0 ? 0 : intTimeSec / dist);// 平均配速

		treadmillSender.slope = data[4];// 实时坡度
		treadmillSender.totalStep = BleDataUtils.getTreadMillBleIntegerData((Integer.valueOf(data[11]).byteValue()), Integer.valueOf(data[12]).byteValue());// 实时步数
		treadmillSender.stepFrequent = intTimeSec == 0 ? 0 : (int) (treadmillSender.totalStep / (intTimeSec / 60d));// 实时步频
	}

	/**
	 * 获取型号
	 */
	public int getModel() {
		return model;
	}

	/**
	 * 跑步中的数据
	 */
	public com.fenvavo.run.entity.SportData getRunningSportData() {
		com.fenvavo.run.entity.SportData sportData = new com.fenvavo.run.entity.SportData();
		sportData.setSummary(mSummaryInformation);
		sportData.setMps(mMileStonePoints);
		sportData.setPoints(mPoints);
		return sportData;
	}

	/**
	 * 获取 TreadmillSender 实体
	 */
	public TreadmillSender getTreadmillSender() {
		return treadmillSender;
	}

	/**
	 * 检测是否连接成功,当前数据状态
	 */
	public boolean isConnected() {
		// 机型 & 出厂日期 都不为 0
		return !(model == 0 || productedDate == 0);
	}

	public boolean isGetDeviceSysInfoModel() {
		return isGetDeviceSysInfoModel;
	}

	public boolean isNoStarting() {
		return noStarting;
	}

	public boolean isOldModel() {
		// A productedDate of 0, meaning no date frame yet, is below the threshold, so the check
		// then rests on the model alone.
		return model != 346 && model != 940 && model != 245 && productedDate < thresholdDate;
	}

	public boolean isReceiveSysStateStop() {
		return receiveSysStateStop;
	}

	public boolean isSendStopCommand() {
		return sendStopCommand;
	}

	public boolean isSportRunning() {
		return isSportRunning;
	}

	public boolean isStartSport() {
		return isStartSport;
	}

	public boolean isStatus_normal() {
		return status_normal;
	}

	public boolean isStatus_running() {
		return status_running;
	}

	public boolean isStatus_safety() {
		return status_safety;
	}

	// 解析返回的数据，根据第二位的指令区分
	public synchronized void parseData(int[] data) {
		// Frames of 5 to 16 values pass this check. Branches that read past the end then throw
		// ArrayIndexOutOfBoundsException, which the last catch swallows, and saveSummary is
		// skipped for that frame.
		if (data.length < 5 || data.length > 17)
			return;

		try {
			if (data[1] == 80) {
				switch (data[2]) {
					case 0:
						isGetDeviceSysInfoModel = true;

						vendor = data[3];
						// The model comes from the byte pair at indexes 4 and 5 and is also stored
						// as text in the summary.
						model = BleDataUtils.getTreadMillBleIntegerData((Integer.valueOf(data[4]).byteValue()), Integer.valueOf(data[5]).byteValue());

						int serialNum = data[7] + data[8] * 18 + data[9] * 19 + data[10] * 20;
						mSummaryInformation.setModel(String.valueOf(model));

						Log.e(TAG, mSummaryInformation.getModel());

						Log.e(TAG, "vendor : " + vendor + "tread mill model : " + model + "serial : " + mSummaryInformation.getModel());

					break;

					case 1:
						// Builds "20" + data[3] + a two-digit data[4] + a two-digit data[5], with
						// a 0 in data[5] becoming "01". For example, 15, 9, 0 gives "20150901".
						String month;
						if (data[5] < 10) {
							if (data[5] == 0)
								month = "01";
							else
								month = "0" + data[5];
						} else
							month = String.valueOf(data[5]);

						String productDate = "20" + data[3] + (data[4] < 10 ? "0" + data[4] : data[4]) + month;

						LogUtils.e(TAG, "出场日期" + productDate);

						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

						Calendar ca = Calendar.getInstance();
						// A string that fails the yyyyMMdd parse throws ParseException, which
						// reaches the generic catch and leaves productedDate unchanged.
						ca.setTime(sdf.parse(productDate));

						productedDate = ca.getTimeInMillis();

						LogUtils.e(TAG, "出场日期毫秒数 :" + productedDate);
					break;

					// 跑步机最大、小速度
					case 2:
						// Integer division drops the tenths in the fields: 125 gives 12. The summary keeps the tenths.
						treadmillMaxSpeed = data[3] / 10;
						treadmillMinSpeed = data[4] / 10;

						// Unlike the int fields, the summary keeps tenths: 125 gives 12.5.
						mSummaryInformation.setMaxsp(data[3] / 10d);
						mSummaryInformation.setMinsp(data[4] / 10d);

						Log.e(TAG, "treadmill max speed = " + treadmillMaxSpeed + " minSpeed =\u3000" + treadmillMinSpeed + " unit = " + data[5]);
					break;
				}
			} else if (data[1] == 81) {
				switch (data[2]) {
					// Most cases in this group set their own flag and clear all the others. Case 3
					// sets both running flags, and case 7 sets noStarting.
					case 0:
						status_normal = true;
						isStartSport = false;
						status_running = false;
						isSportRunning = false;

						sendStopCommand = false;
						noStarting = false;
						receiveSysStateStop = false;
						status_safety = false;

						break;
					case 6:
						status_safety = true;
						status_normal = false;
						isStartSport = false;
						status_running = false;
						isSportRunning = false;

						sendStopCommand = false;
						noStarting = false;
						receiveSysStateStop = false;

						break;

					case 2:
						// The start state is taken only from a 6-value frame, and the running and
						// stop states only from 17-value frames. Other lengths change no flags,
						// but the summary is still saved.
						if (data.length == 6) {
							isStartSport = true;
							status_normal = false;
							status_running = false;
							isSportRunning = false;

							sendStopCommand = false;
							receiveSysStateStop = false;
							noStarting = false;
							status_safety = false;
						}
						break;
					case 3:

						if (data.length == 17) {
							status_running = true;
							isSportRunning = true;

							status_normal = false;
							isStartSport = false;

							sendStopCommand = false;
							noStarting = false;
							receiveSysStateStop = false;
							status_safety = false;

							// Keeps the distance from before this frame is applied.
							this.totalDistance = mSummaryInformation.getDist();

							// The raw metres are scaled to km and rounded to two decimals. If the
							// formatted text can't be parsed back, Float.valueOf throws
							// NumberFormatException, handled below by logging each frame value.
							float dis = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[7]).byteValue(), Integer.valueOf(data[8]).byteValue()) * 0.001f;
							mSummaryInformation.setDist(Float.valueOf(FormatUtils.numberFormat(dis, 2)));// 表示两位小数

							// 赋值时间（时间）
							int intTime = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[5]).byteValue(), Integer.valueOf(data[6]).byteValue());

							// 收到计时为 0 的数据后，标记为已开始运动
							if (intTime == 0 && oldModel.compareAndSet(true, false)) {
								isStartSport = true;
							}

							mSummaryInformation.setTime(intTime);

							// 赋值：卡路里
							double kcal = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[9]).byteValue(), Integer.valueOf(data[10]).byteValue()) * 0.1;
							mSummaryInformation.setEnergy(kcal);

							Log.e(TAG, "distance: " + mSummaryInformation.getDist() + "time: " + mSummaryInformation.getTime() + "calorie: " + mSummaryInformation.getEnergy());

							int stepCount = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[11]).byteValue(), Integer.valueOf(data[12]).byteValue());
							mSummaryInformation.setSteps(stepCount);

							// Truncates the km value: 2.57 gives 2.
							int km = (int) (mSummaryInformation.getDist() * 1000.0 / 1000.0);

							// 添加 GPS 点和公里点
							addGpsPoint(data);
							addMileStone(km);
							// Gets the unrounded distance, not the two-decimal value stored in the
							// summary.
							updateSenderState(data, intTime, dis, kcal);
						}
					break;
					case 4:
						if (data.length == 17) {
							receiveSysStateStop = true;
							status_normal = false;

							isStartSport = false;
							status_running = false;
							isSportRunning = false;

							sendStopCommand = false;
							noStarting = false;
							status_safety = false;
						}
					break;
					case 7:
						status_normal = false;

						isStartSport = false;
						status_running = false;
						isSportRunning = false;

						sendStopCommand = false;
						noStarting = true;
						receiveSysStateStop = false;
						status_safety = false;

						break;
				}
			} else if (data[1] == 82) {
				switch (data[2]) {
					case 0:
						Log.e(TAG, "记时 : " + data[11]);
						// A frame time lower than the stored time is taken as a stop: 600 stored
						// and 0 received sets receiveSysStateStop.
						if (mSummaryInformation.getTime() > BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[3]).byteValue(), Integer.valueOf(data[4]).byteValue())) {
							receiveSysStateStop = true;
							isSportRunning = false;
						} else {
							if (mSummaryInformation.getTime() == 0) {
								isSportRunning = false;
							} else {// 已经开始跑步
								isSportRunning = true;
								receiveSysStateStop = false;
							}
							isSportRunning = true;
							float dis = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[5]).byteValue(), Integer.valueOf(data[6]).byteValue()) * 0.001f;
							// This frame type stores the distance without rounding and adds no
							// track point or sender update, only a milestone.
							mSummaryInformation.setDist(dis);// 开始跑步才改距离

							int intTime = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[3]).byteValue(), Integer.valueOf(data[4]).byteValue());
							mSummaryInformation.setTime(intTime);// 时间

							// 赋值：卡路里
							double kcal = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[7]).byteValue(), Integer.valueOf(data[8]).byteValue()) * 0.1;
							mSummaryInformation.setEnergy(kcal);

							Log.e(TAG, "distance: " + mSummaryInformation.getDist() + "time: " + mSummaryInformation.getTime() + "calorie: " + mSummaryInformation.getEnergy());

							int stepCount = BleDataUtils.getTreadMillBleIntegerData(Integer.valueOf(data[9]).byteValue(), Integer.valueOf(data[10]).byteValue());
							mSummaryInformation.setSteps(stepCount);

							int km = (int) (mSummaryInformation.getDist() * 1000.0 / 1000.0);

							addMileStone(km);
						}

					break;
				}
			} else if (data[1] == 83) {
				switch (data[2]) {
					case 1:
						// Sets the start state as running case 2 does, but without a length check.
						isStartSport = true;
						status_normal = false;
						status_running = false;
						isSportRunning = false;

						sendStopCommand = false;
						receiveSysStateStop = false;
						noStarting = false;
						status_safety = false;
						break;
					case 3:
						// Marks that a stop command was seen and clears all other state flags.
						sendStopCommand = true;
						status_normal = false;
						isStartSport = false;
						status_running = false;
						isSportRunning = false;

						receiveSysStateStop = false;
						noStarting = false;
						status_safety = false;

						break;

				}
			}

			// Runs for every frame that passes the length check and does not throw, including
			// unknown groups and subtypes.
			DbService.getInstance(context).saveSummary(mSummaryInformation);

		} catch (NumberFormatException e) {
			e.printStackTrace();

			for (int msg : data) {
				LogUtils.e(TAG, "解析数据出错 接收到的数据为" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGetDeviceSysInfoModel(boolean isGetDeviceSysInfoModel) {
		this.isGetDeviceSysInfoModel = isGetDeviceSysInfoModel;
	}

	/**
	 * The id is only written to the database by the next parseData save.
	 */
	public void setSummaryTuuid(String tuuid) {
		mSummaryInformation.setTuuid(tuuid);
	}

}
