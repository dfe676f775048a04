/*
 * Connects to a Bluetooth heart-rate sensor, filters its readings and publishes them on EventBus.
 * onScan starts a scanner whose ScanCallback posts the devices it finds, and onStart then builds a
 * connection to the chosen device. ConnectionCallback turns each byte on the 2a37 characteristic
 * into a filtered value and hands it to updateHeartRate, which stores it in the static
 * heartRateText and posts it. A timeout thread is created on connect and started by the first
 * positive reading; it posts a lost event when no reading arrives within timeoutMillis. In
 * extended mode, chosen from the advertisement data, a user profile is sent once notifications are
 * enabled, and CommandHandler sends another command on each 9999 reply.
 */
package com.fenvavo.run.heart;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import inmethod.android.bt.BTInfo;
import inmethod.android.bt.b_2;

import java.util.ArrayList;
import java.util.Date;

/**
 * 心率监测
 */
public class HeartRateMonitor {
  private static final String TAG = HeartRateMonitor.class.getSimpleName();

  public HeartRateMonitor(Context context) {
    this.context = context;
  }

  /**
   * Largest jump in bpm from the last accepted reading that standard mode treats as normal;
   * onStart reads it from the ToLerance preference, 25 by default.
   */
  private int tolerance;
  private Looper looper;
  /**
   * Time in milliseconds of the last value posted by updateHeartRate; the timeout thread measures
   * silence from here.
   */
  private long lastHeartRateTime;
  private long currentTime;
  /**
   * Set when the timeout thread has reported a loss, or on destroy; it ends the thread's loop and
   * tells updateHeartRate to build a new thread.
   */
  private boolean stopped;


  public inmethod.android.bt.c.b scanner = null;
  public inmethod.android.bt.a_2 connection = null;
  private inmethod.android.bt.c.a commandProtocol = null;
  private Context context = null;
  private CommandHandler handler = new CommandHandler();
  public boolean destroyed = false;
  /**
   * True after a single out-of-tolerance reading that has been held back; a second one in a row is
   * accepted.
   */
  private boolean possibleOutlier = false;
  /**
   * Last accepted reading; 0 means none yet, so the next reading becomes the baseline.
   */
  private int previousHeartRate = 0;
  private int currentHeartRate = 0;
  /**
   * Set in onStart when an advertisement record begins with E0FE; it switches filtering to
   * clamping and lengthens the timeout to 20000 ms.
   */
  private boolean extendedMode = false;
  //Only display the hr value in notification and activity when detect it.
  //When lost the hr more than 4 seconds,then show no device.
  public static String heartRateText = "--";

  private String deviceName = "";
  private String deviceAddress = "";
  private Thread timeoutThread = null;
  /**
   * Silence allowed before a loss is reported: 4000 ms normally, 20000 ms in extended mode.
   */
  private int timeoutMillis = 4000;

  /**
   * Forces the pending Bluetooth commands of the connection to time out.
   */
  private void forceTimeout() {

    if (connection != null) {
      if (connection.isConnected()) {

        connection.forceBTCommandsTimeout();
      }
    }

  }

  /**
   * Positive values are posted as text and any other value posts "--". In extended mode, a
   * non-positive value returns without posting when the text is already "--", and otherwise posts
   * the lost events first. Every path that posts also restamps lastHeartRateTime.
   */
  private void updateHeartRate(int value) {
    Event.HeartRateEvent eventHR = new Event.HeartRateEvent();
    if (value > 0) {
      eventHR.sHR = String.valueOf(value);
      // The timeout thread exists from DeviceConnected on but runs only once a real reading
      // arrives; after it stopped on a loss, a fresh thread is built, because a finished Thread
      // cannot be started again.
      if (timeoutThread != null && !timeoutThread.isAlive()) {
        if (stopped) {
          stopped = false;
          startTimeoutThread();
        }
        timeoutThread.start();
      }
    } else {
      if (extendedMode) {
        if (heartRateText != null) {
          if (heartRateText.equals("--")) {
            return;
          }
          notifyHeartRateLost();
        }
      }
      eventHR.sHR = "--";
    }
    heartRateText = eventHR.sHR;
    lastHeartRateTime = (new Date()).getTime();
    EventBus.getDefault().post(eventHR);
  }

  /**
   * Commands are dropped without notice when cmd is null or the connection is missing or not
   * connected; the ones sent report back through CommandHandler.
   */
  private void sendCommand(inmethod.android.bt.a.b cmd) {

    if (cmd != null) {
      if (handler == null) handler = new CommandHandler();
      if (connection != null) {
        if (connection.isConnected()) {

          cmd.setCallBackHandler(handler);

          connection.sendBTCommands(cmd);

        }
      }
    }
  }

  /**
   * Only builds the thread; updateHeartRate starts it.
   */
  private void startTimeoutThread() {
    timeoutThread = new Thread() {
      @Override
      public void run() {
        while (!stopped) {
          currentTime = (new Date()).getTime();
          // Example with the 4000 ms default: a reading 1500 ms before a check makes the thread
          // sleep 4000 ms, and if nothing arrives, the next check at 5500 ms reports the loss, so
          // a loss is seen between 4000 and 8000 ms after the last reading.
          if (currentTime - lastHeartRateTime < timeoutMillis) {
            try {
              sleep(timeoutMillis);
            } catch (InterruptedException e) {
              // Don't to anything
            }
          } else {
            notifyHeartRateLost();
            stopped = true;
          }
        }
        if (stopped) {

        }
      }
    };
  }

  /**
   * 通知心率丢失
   */
  private void notifyHeartRateLost() {
    // Posts a lost event followed by a "--" reading, but leaves heartRateText and
    // lastHeartRateTime unchanged.
    Event.HeartRateLostEvent event = new Event.HeartRateLostEvent();
    EventBus.getDefault().post(event);

    Event.HeartRateEvent HR = new Event.HeartRateEvent();
    HR.sHR = "--";
    EventBus.getDefault().post(HR);
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public String getDeviceName() {
    return deviceName == null ? "" : deviceName;
  }

  public boolean isDisconnect(BTInfo info) {


    // True only when a connected connection exists and info matches the stored heart-rate device
    // on both address and name; info is read only after the first three checks pass.
    return !(connection == null
        || (connection != null && !connection.isConnected())
        || (AppContext.getInstance().getHeartRate() == null)
        || (!info.getDeviceAddress().equals(AppContext.getInstance().getHeartRate().getDeviceAddress()))
        || !info.getDeviceName().equals(AppContext.getInstance().getHeartRate().getDeviceName()));
  }

  /**
   * stopped is set before the interrupt, so the woken timeout thread, whose catch ignores the
   * interrupt, leaves its loop; the worker looper is also quit and the shared text reset.
   */
  public void onDestroy() {
    destroyed = true;
    stopped = true;
    if (timeoutThread != null) {
      timeoutThread.interrupt();
    }
    if (connection != null) {
      connection.stop();
      connection = null;
    }

    if (scanner != null) {
      scanner.cancelDiscovery();
      scanner.stopService();
      scanner = null;
    }
    if (looper != null)
      looper.quit();

    heartRateText = "--";

  }

  public void onDisconnect() {
    if (scanner != null) {
      scanner.setDiscoveryMode(1003);
    }
    if (connection != null) {
      connection.stop();
      connection = null;
    }
  }

  /**
   * 心率设备扫描。
   */
  public void onScan() {

    // A running scanner is left alone; otherwise a new one is set up with discovery mode 1002 when
    // already connected and 1003 when not.
    if (scanner == null || !scanner.isRunning()) {
      scanner = inmethod.android.bt.d.b.getInstance();
      scanner.setContext(context);
      if (null != connection && connection.isConnected()) {
        scanner.setDiscoveryMode(1002);
      } else {
        scanner.setDiscoveryMode(1003);
      }

      if (looper != null)
        looper.quit();
      // Scan callbacks run on this new comm-worker thread; the previous looper is quit first so
      // only one worker stays alive.
      HandlerThread t = new HandlerThread("comm-worker", 0);
      t.start();
      looper = t.getLooper();
      scanner.setCallBackHandler(new ScanCallback(looper));

      try {
        // A failure to start is printed and swallowed.
        scanner.startService();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public void onStart(BTInfo selectedInfo) {

    //先清除连接
    if (connection != null) connection.stop();

    // Each start resets mode, timeout and filter state, so nothing carries over from the previous
    // device.
    extendedMode = false;
    timeoutMillis = 4000;

    // The preference is stored as a string; parseInt throws if it is not a whole number.
    tolerance = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("ToLerance", "25"));

    destroyed = false;
    previousHeartRate = 0;
    currentHeartRate = 0;

    ArrayList<String> requiredService = new ArrayList<String>();
    // Looks at the advertisement records of type 2 for one whose hex text begins with E0FE; the
    // first such record enables extended mode.
    for (b_2 record : b_2.parseScanRecord(selectedInfo.getAdvertisementData())) {
      if (record.getType() == 2) {
        String tmp = inmethod.commons.util.a.convertHexByteToHexString(record.getData());
        if (tmp.substring(0, 4).equalsIgnoreCase("E0FE")) {
          extendedMode = true;
          timeoutMillis = 20000;
          break;
        }
      }
    }
    // Extended mode also requires the ff03 service, while 2a37 is required in both modes.
    if (extendedMode) {
      requiredService.add("0000ff03-0000-1000-8000-00805f9b34fb");
    }
    requiredService.add("00002a37-0000-1000-8000-00805f9b34fb");
    commandProtocol = new inmethod.android.bt.d.a(BluetoothAdapter.getDefaultAdapter(), context, requiredService);
    connection = new inmethod.android.bt.a_2(selectedInfo, context, commandProtocol, new ConnectionCallback());
    connection.connect();
  }

  public void setDeviceAddress(String deviceAddress) {
    this.deviceAddress = deviceAddress;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }


  public class CommandHandler extends inmethod.android.bt.b.a {
    Bundle responseBundle;
    BTInfo deviceInfo;


    @Override
    public void handleCommandResponseMessage(Message msg) {
      // On message 9999 it clears queued commands, keeps the reply's BTInfo and sends a new
      // inmethod.a.b command, so each such reply triggers the next request; other codes are
      // ignored, and with no connection it only resets heartRateText.
      switch (msg.what) {
        case 9999:
          if (connection == null) {
            heartRateText = "--";
            return;
          }

          connection.clearBTCommands();
          responseBundle = msg.getData();
          deviceInfo = (BTInfo) responseBundle.getParcelable("BTInfo");

          inmethod.a.b setGetRun = new inmethod.a.b();
          sendCommand(setGetRun);
          break;

        default:
          break;

      }
    }
  }

  public class ConnectionCallback extends inmethod.android.bt.b.b {

    @Override
    public void responseData(BTInfo deviceInfo, byte data, String serviceUUID) {

      // Only the 2a37 characteristic carries readings; the unsigned read turns a byte of -76 into
      // 180.
      if (null != serviceUUID && serviceUUID.equals("00002a37-0000-1000-8000-00805f9b34fb")) {

        // Read the byte as an unsigned value
        currentHeartRate = ((int) data & 0xFF);
        // Extended mode: 0 reports no contact, values outside 30 to 250 are ignored, and accepted
        // values move at most 20 bpm per reading. Example: a first reading of 50 is replaced by
        // 90, and a next reading of 130 becomes 110.
        if (extendedMode) {
          if (currentHeartRate == 0) {
            updateHeartRate(-1);
          } else if (currentHeartRate <= 250 && currentHeartRate >= 30) {
            //Add abnormal heart rate value fault-tolerant processing
            if (previousHeartRate == 0) {
              if (currentHeartRate >= 200 || currentHeartRate <= 60)
                currentHeartRate = 90; // Unexpected initial heart rate?
              previousHeartRate = currentHeartRate;
            }
            if (currentHeartRate - previousHeartRate > 20) {

              currentHeartRate = previousHeartRate + 20;
            }
            if (previousHeartRate - currentHeartRate > 20) {

              currentHeartRate = previousHeartRate - 20;
            }
            previousHeartRate = currentHeartRate;
            updateHeartRate(currentHeartRate);
          }
          return;
        }

        // Standard mode drops values outside 30 to 250 without touching state, then filters by
        // tolerance.
        if (currentHeartRate > 250 || currentHeartRate < 30) {
          return;
        }

        if (previousHeartRate == 0) {
          previousHeartRate = currentHeartRate;
        }
        com.debug.log.DebugLog.d(TAG, "Current HeartRate=" + currentHeartRate + ",Previous =" + previousHeartRate);
        // A reading more than tolerance away is held back once. Example with tolerance 25 and
        // previous 80: 120 is held; a following 85 is accepted as within range, while a following
        // 118 is accepted as a confirmed jump and becomes the new baseline.
        if (currentHeartRate <= previousHeartRate + tolerance && currentHeartRate >= previousHeartRate - tolerance) {
          previousHeartRate = currentHeartRate;
          possibleOutlier = false;
        } else {
          if (possibleOutlier) {
            possibleOutlier = false;
            previousHeartRate = currentHeartRate;
          } else {
            possibleOutlier = true;
          }
        }

        if (!possibleOutlier) {
          updateHeartRate(currentHeartRate);
        }
        // Called after every in-range reading, even a held one.
        forceTimeout();

      }
    }

    @Override
    public void NotificationEnabled(BTInfo deviceInfo, String serviceUUID) {

      // Runs only for the ff03 service while connected in extended mode. It builds a profile from
      // the stored mode settings, falling back to the user's gender, age from birthday, height and
      // weight, then sends it followed by an inmethod.a.b command.
      if (null != serviceUUID && serviceUUID.equalsIgnoreCase("0000ff03-0000-1000-8000-00805f9b34fb")) {
        if (connection != null) {
          if (connection.isConnected() && extendedMode) {
            String sex = AppContext.get("heart_rate_mode_sex", AppContext.getInstance().getUserInfo().getGender());
            if (!sex.equals(AppContext.getInstance().getUserInfo().getGender())) {
              sex = AppContext.get("heart_rate_mode_sex", AppContext.getInstance().getUserInfo().getGender());
            }
            int age = CommonUtils.getInstance().getAgeByDate(AppContext.getInstance().getUserInfo().getBirthday()); // default
            int ageSetByUser = AppContext.get("heart_rate_mode_age", age);
            if (ageSetByUser != age) {  // 如果已经存在一个不一样的年龄
              age = AppContext.get("heart_rate_mode_age", age);
            }
            Integer height = Integer.valueOf(AppContext.getInstance().getUserInfo().getHeight()); // default
            Integer weight = Integer.valueOf(AppContext.getInstance().getUserInfo().getWeight()); // default
            // A gender of 男 is sent as 1 and any other as 0.
            inmethod.a.c userProfile = new inmethod.a.c(20161212,
                sex.equals("男") ? 1 : 0, age, height, weight, "InMethod", 0);
            inmethod.a.a profileCommand = new inmethod.a.a(userProfile);
            sendCommand(profileCommand);
            inmethod.a.b setGetRun = new inmethod.a.b();
            sendCommand(setGetRun);
          }
        }
      }
    }

    @Override
    public void NotificationEnableFail(BTInfo deviceInfo, String serviceUUID) {

      com.debug.log.DebugLog.d(TAG, "NotificationEnableFail");

    }

    @Override
    public void DeviceConnected(BTInfo deviceInfo) {

      AppContext.showToast("心率设备连接成功");
      // An empty string, not "--", marks a connection with no reading yet.
      heartRateText = "";

      // Creates the timeout thread without starting it.
      startTimeoutThread();

      //缓存连接成功的设备
      AppContext.setNoClearString("myDevices", JSON.toJSONString(deviceInfo));
      Event.HeartSensorConnectSuccessEvent event2 = new Event.HeartSensorConnectSuccessEvent();
      event2.address = getDeviceAddress();
      event2.name = getDeviceName();
      event2.aBTInfo = deviceInfo;
      event2.code = 4;
      EventBus.getDefault().post(event2);
    }

    @Override
    public void DeviceConnectionLost(BTInfo arg0) {
      // Reconnects on the same object unless onDestroy ran, then posts a missing reading.
      if (connection != null && !destroyed) {  // retry again
        connection.connect();
      }
      updateHeartRate(-1);
    }


  }

  public class ScanCallback extends inmethod.android.bt.b.c {

    public ScanCallback(Looper looper) {
      super(looper);
    }

    @Override
    public void OnlineDeviceNotFound() {
      // When no device is found, another discovery starts at once.
      scanner.doDiscovery();
    }

    @Override
    public void StartServiceSuccess() {
      if (scanner.isRunning()) {
        scanner.doDiscovery();
      }
    }

    @Override
    public void getOnlineDevice(BTInfo aBTInfo) {

    }


    @Override
    public void getScanDevice(ArrayList<BTInfo> mDevices) {

      // Empty or null results post nothing.
      if (mDevices != null && mDevices.size() > 0) {
        Event.HeartSensorScanEvent event = new Event.HeartSensorScanEvent();
        event.scanDeviceList = mDevices;
        EventBus.getDefault().post(event);
      }
    }
  }

}
