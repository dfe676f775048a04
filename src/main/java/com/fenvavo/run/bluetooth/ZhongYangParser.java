/*
 * Parses byte buffers from a treadmill console over Bluetooth into the shared ksDevice. parseBytes
 * checks only that the whole buffer starts with 0x02 and ends with 0x03. splitFrames then cuts it
 * into frames, and parseFrame routes each frame by the command value at index 1 to info, status,
 * data or control handling. Status and control handling share lastTimestamp and the run counters
 * kept in ksDevice: a start event stamps the time, and later status frames compare the reported
 * time and distance against the stored previous values to detect when a run has ended.
 */
package com.fenvavo.run.bluetooth;

import android.content.Context;

import com.fenvavo.run.entity.KsDevice;

import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

public class ZhongYangParser extends BaseParser {
    public ZhongYangParser(Context context) {
        super(context);
    }

    /**
     * 分包，将多包连在一起的数据分离成一个一个的单独数据包
     *
     * @param bytes 原始数据包
     */
    private void splitFrames(byte[] bytes) {
        byte[] oneFrame;
        int start = 0;
        // Any exception while parsing a frame lands in the catch below. Frames already passed on
        // keep their effects, and the rest of the buffer is dropped.
        try {
            // Splits at each 0x03 followed by 0x02. Each frame keeps its closing 0x03 at i, and the
            // next frame starts at the 0x02.
            // Example: 02 A B 03 02 C D 03 gives 02 A B 03, then 02 C D 03.
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] == (byte) 0x03) && (i + 1 < bytes.length)
                        && (bytes[i + 1] == (byte) 0x02)) {
                    // Length i + 1 - start covers everything from start through the 0x03 at i
                    // inclusive; with start 0 and i 3 that is 4 bytes.
                    oneFrame = new byte[i + 1 - start];
                    System.arraycopy(bytes, start, oneFrame, 0, oneFrame.length);
                    parseFrame(oneFrame);
                    start = i + 1;// 下一包解析
                }
            }
            // The tail after the last split, or the whole buffer when no split occurred, is always
            // parsed; parseBytes has already checked that it ends with 0x03.
            oneFrame = new byte[bytes.length - start];
            System.arraycopy(bytes, start, oneFrame, 0, oneFrame.length);
            parseFrame(oneFrame);// 最后一包解析

            // Log
            if (start != 0) {
                Logger.e("ZhongYangParser",
                        "there are multi responses form server ,"
                                + ByteUtils.byte2HexStr(bytes, bytes.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e("ZhongYangParser", "something is error , "
                    + ByteUtils.byte2HexStr(bytes, bytes.length));
        }
    }

    @Override
    protected boolean parseStatusBytes(byte[] bytes) {
        boolean valid = false;

        // 这里的校验，第一个字节为0x02，最后一个字节为0x03
        int size = bytes.length;
        // Only the outer bytes of the whole buffer are checked; frames inside a multi-frame buffer
        // are not checked one by one. The array must hold at least one byte.
        if (bytes[0] == 0x02) {
            if (bytes[size - 1] == 0x03) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public synchronized void parseBytes(byte[] bytes) {
        // Validation runs first, so splitFrames only sees buffers that begin with 0x02 and end
        // with 0x03; a rejected buffer is logged and otherwise ignored. Being synchronized, one
        // call's frames are never interleaved with another call's.
        if (parseStatusBytes(bytes)) {
            splitFrames(bytes);
        } else {
            Logger.e("ZhongYangParser",
                    "server send an illegal bytes, "
                            + ByteUtils.byte2HexStr(bytes, bytes.length));
        }
    }

    /**
     * 解析每一数据帧
     */
    private synchronized void parseFrame(byte[] bytes) {
        // The bytes are turned into a hex string for logging and then into an int array that the
        // handlers index; values that match no command are only logged.
        String str = ByteUtils.byte2HexStr(bytes, bytes.length);
        int[] hex = ByteUtils.hexStr2Ints(str);

        Logger.i("ZhongYangParser", "parseBytes: " + str);
        if (hex[1] == ZhongYangProtocol.CMD.SYS_INFO.getValue()) {
            parseInfo(hex);
        } else if (hex[1] == ZhongYangProtocol.CMD.SYS_STATUS.getValue()) {
            parseStatus(hex);
        } else if (hex[1] == ZhongYangProtocol.CMD.SYS_DATA.getValue()) {
            parseData(hex);
        } else if (hex[1] == ZhongYangProtocol.CMD.SYS_CONTROL.getValue()) {
            handleControl(hex);
        } else {
            Logger.e("ZhongYangParser", "we do not parse this cmd:" + str);
        }
    }

    /**
     * hex[2] selects the control subcommand; a value with no match leaves the status unchanged.
     */
    private synchronized void handleControl(int [] hex){
        if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_USER.getValue()) {
            ksDevice.setStatus(KsDevice.Status.CTRL_USER);
        } else if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_START.getValue()) {
            // 开始运动标志，记录起始运动时间
            ksDevice.setStatus(KsDevice.Status.CTRL_START);
            // parseStatus later measures its 15000 ms abnormal check from this stamp.
            lastTimestamp = System.currentTimeMillis();
        } else if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_RUN.getValue()) {
            ksDevice.setStatus(KsDevice.Status.CTRL_RUN);
        } else if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_STOP.getValue()) {
            ksDevice.setStatus(KsDevice.Status.CTRL_STOP);
        } else if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_SPEED.getValue()) {
            ksDevice.setStatus(KsDevice.Status.CTRL_SPEED);
        } else if (hex[2] == ZhongYangProtocol.SYS_CONTROL.CONTROL_INCLINE.getValue()) {
            ksDevice.setStatus(KsDevice.Status.CTRL_INCLINE);
        }
    }

    /**
     * Data frames are not parsed
     */
    private synchronized void parseData(int hex[]) {
        Logger.i("ZhongYangParser", "wo do not parse data now, you can do it yourself.");
    }

    private synchronized void parseStatus(int hex[]) {
        // The status value at hex[2] is mapped to a KsDevice status first, and every branch below
        // reads that new status.
        ksDevice.setStatus(KsDevice.Status.getStatus(0, hex[2]));
        Logger.e("ZhongYangParser", "电子表状态: " + hex[2]);
        // With onlyParseStatus set, this only detects the start of a run; otherwise it tracks and
        // accumulates the run's data.
        if (onlyParseStatus) {
            if (ksDevice.getStatus() == KsDevice.Status.STATUS_RUNNING) {
                // 首次收到数据时，修改状态为发令
                if (hex.length == 7) {
                    ksDevice.setStatus(KsDevice.Status.STATUS_DISRUN);
                } else {
                    int time = ByteUtils.byteArr2Int(Integer.valueOf(hex[5]).byteValue(),
                            Integer.valueOf(hex[6]).byteValue());
                    // START is set only when this compareAndSet, which expects (time == 0) and
                    // writes false, succeeds.
                    if (statusReady.compareAndSet(time == 0, false))
                        ksDevice.setStatus(KsDevice.Status.STATUS_START);
                }
            }

            // 记录时间戳
            if (ksDevice.getStatus() == KsDevice.Status.STATUS_START) {
                // Re-stamped on every frame while the status is START, so the stamp follows the
                // most recent START frame.
                lastTimestamp = System.currentTimeMillis();
            }
        } else {
            if (ksDevice.getStatus() == KsDevice.Status.STATUS_START) {
                // setAbnormal runs only when compareAndSet, which expects the result of the 15000
                // ms elapsed test and writes false, succeeds.
                if (dataReady.compareAndSet(System.currentTimeMillis() - lastTimestamp >= 15000, false)) {
                    ksDevice.setAbnormal(true);// 异常设置
                }
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_RUNNING) {
                Logger.e("ZhongYangParser", "运行中");
                int time = ByteUtils.byteArr2Int(Integer.valueOf(hex[5]).byteValue(),
                        Integer.valueOf(hex[6]).byteValue());
                // Distance is a two-byte count scaled by 0.001, so a raw 1500 gives 1.5.
                double distance = ByteUtils.byteArr2Int(Integer.valueOf(hex[7])
                        .byteValue(), Integer.valueOf(hex[8]).byteValue())
                        * 0.001;
                // Once isDistOverFlow reports true, this check is no longer made.
                if (!ksDevice.isDistOverFlow()) {
                    ksDevice.checkDistOverFlow(distance);
                }
                Logger.e("ZhongYangParser", "接收到的时间: " + time + ",距离： " + distance);
                // 时间累计判断，若某次接收到的时间比上一次小，则属于异常情况
                if (time >= ksDevice.getPreTime()) {
                    // A distance more than 0.01 below the stored total also ends the run, and the
                    // return skips every update. With a total of 1.500, a distance of 1.480 stops
                    // the run (1.480 < 1.490), while 1.495 is accepted. The check is skipped after
                    // overflow.
                    if (distance < ksDevice.getTotalDist() - 0.01 && !ksDevice.isDistOverFlow()) {
                        ksDevice.setStatus(KsDevice.Status.STATUS_STOP);
                        return;
                    }
                    // Speed is scaled by 0.1 (85 gives 8.5); incline is used raw.
                    ksDevice.setSpeed(hex[3] * 0.1);
                    ksDevice.setIncline(hex[4]);
                    if (!ksDevice.isDistOverFlow()) {
                        ksDevice.setTotalDist(distance);
                    } else {
                        // 65.535 equals 65535 × 0.001, so after overflow an offset on the same
                        // scale as distance is added.
                        ksDevice.setTotalDist(distance + 65.535);
                    }
                    ksDevice.setTotalTime(time);
                    // preTime must be updated here so that the next frame's time comparison uses
                    // this frame's time.
                    ksDevice.setPreTime(ksDevice.getTotalTime());// 更新上次时间
                    // Energy is two bytes scaled by 0.1; steps are two bytes, unscaled.
                    ksDevice.setTotalEnergy(ByteUtils.byteArr2Int(
                            Integer.valueOf(hex[9]).byteValue(),
                            Integer.valueOf(hex[10]).byteValue()) * 0.1);
                    ksDevice.setTotalSteps(ByteUtils.byteArr2Int(
                            Integer.valueOf(hex[11]).byteValue(),
                            Integer.valueOf(hex[12]).byteValue()));
                } else {
                    // 发生异常，说明运动已经停止
                    ksDevice.setStatus(KsDevice.Status.STATUS_STOP);
                }
            } else {
                // A non-running status sets STOP only when a nonzero previous time has been
                // recorded.
                if (ksDevice.getPreTime() != 0) {
                    Logger.e("ZhongYangParser", "不是运行中。。。");
                    ksDevice.setStatus(KsDevice.Status.STATUS_STOP);
                }
            }
        }
    }

    private synchronized void parseInfo(int hex[]) {
        // hex[2] selects which device information the frame carries; vendor is read from hex[3]
        // and model from hex[4] and hex[5].
        if (hex[2] == ZhongYangProtocol.SYS_INFO.INFO_MODEL.getValue()) {
            int model = ByteUtils.byteArr2Int(Integer.valueOf(hex[4]).byteValue(),
                    Integer.valueOf(hex[5]).byteValue());
            // Serial is a weighted sum: hex[7..10] = 1, 1, 1, 1 gives 1 + 18 + 19 + 20 = 58.
            int serial = hex[7] + hex[8] * 18 + hex[9] * 19 + hex[10] * 20;
            ksDevice.setVendor(hex[3]);// 厂商
            ksDevice.setModel(model);// 型号
            ksDevice.setSerial(serial);// 序列号
        } else if (hex[2] == ZhongYangProtocol.SYS_INFO.INFO_DATE.getValue()) {
            ksDevice.setYear(hex[3]);// 出厂年份
            ksDevice.setMonth(hex[4]);// 出厂月份
        } else if (hex[2] == ZhongYangProtocol.SYS_INFO.INFO_SPEED.getValue()) {
            // Speed limits use the same 0.1 scale as running speed; incline limits are raw.
            double maxSpeed = hex[3] * 0.1;
            double minSpeed = hex[4] * 0.1;
            ksDevice.setMaxSpeed(maxSpeed);// 跑带最大速度
            ksDevice.setMinSpeed(minSpeed);// 跑带最小速度
        } else if (hex[2] == ZhongYangProtocol.SYS_INFO.INFO_INCLINE.getValue()) {
            ksDevice.setMaxIncline(hex[3]);// 最大坡度
            ksDevice.setMinIncline(hex[4]);// 最小坡度
        } else if (hex[2] == ZhongYangProtocol.SYS_INFO.INFO_TOTAL.getValue()) {
        } else {
            Logger.e("ZhongYangParser", "");
        }
    }
}
