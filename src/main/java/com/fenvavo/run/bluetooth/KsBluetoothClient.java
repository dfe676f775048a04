/*
 * Parses notification bytes from a Ks-protocol treadmill into the shared ksDevice held by
 * BaseParser. parseBytes checks that the buffer opens with 0xf8 and closes with 0xfd.
 * splitAndParse then cuts it into frames wherever 0xfd is followed by 0xf8. parseFrame dispatches
 * each frame on its command byte at index 1 to parseSysInfo or parseStatusControl, which read
 * fields at fixed positions and scale them into device values while the instance lock is held.
 */
package com.fenvavo.run.bluetooth;

import android.content.Context;

import com.fenvavo.run.entity.KsDevice;

import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.Log2;

public class KsBluetoothClient extends BaseParser {


    /**
     * Multiplier for raw speed bytes, so a byte of 55 becomes a speed of 5.5.
     */
    private double speedScale = 0.1;


    public KsBluetoothClient(Context context) {
        super(context);
    }


    private void parseStatusControl(int[] ints) {

        // [2] status, [3] speed, [4] incline, [5..7] time, [8..10] distance,
        // [11..13] energy, [14..16] steps, [17] heart rate
        ksDevice.setStatus(KsDevice.Status.getStatus(2, ints[2]));
        Logger.e("KsParser", "电子表状态: " + ints[2]);

        // When onlyParseStatus is set, only the status byte above updates the device.
        if (!onlyParseStatus) {
            // Elapsed time spans three bytes, ints[5] to ints[7].
            int totalTime = ByteUtils.byteArr2Int(Integer.valueOf(ints[5]).byteValue(), Integer.valueOf(ints[6]).byteValue(), Integer.valueOf(ints[7]).byteValue());

            // A time that goes backwards forces the status to stopped. With preTime 120, a frame
            // reporting 100 stops the device and leaves preTime at 120, while a frame reporting 0
            // also resets preTime so time can count up again.
            if (totalTime < ksDevice.getPreTime()) {
                ksDevice.setStatus(KsDevice.Status.STATUS_STOP);

                if (totalTime == 0) {
                    ksDevice.setPreTime(totalTime);
                }

            } else {
                // Metrics and preTime only advance while the decoded status is running. Distance
                // is scaled by 0.01 and energy by 0.1, so a raw 250 gives 2.5 and 25.0.
                if (ksDevice.getStatus() == KsDevice.Status.STATUS_RUNNING) {
                    ksDevice.setSpeed(ints[3] * speedScale);
                    ksDevice.setIncline(ints[4]);
                    ksDevice.setTotalTime(totalTime);
                    ksDevice.setPreTime(totalTime);
                    ksDevice.setTotalDist(ByteUtils.byteArr2Int(Integer.valueOf(ints[8]).byteValue(), Integer.valueOf(ints[9]).byteValue(), Integer.valueOf(ints[10]).byteValue()) * 0.01);
                    ksDevice.setTotalEnergy(ByteUtils.byteArr2Int(Integer.valueOf(ints[11]).byteValue(), Integer.valueOf(ints[12]).byteValue(), Integer.valueOf(ints[13]).byteValue()) * 0.1);
                    ksDevice.setTotalSteps(ByteUtils.byteArr2Int(Integer.valueOf(ints[14]).byteValue(), Integer.valueOf(ints[15]).byteValue(), Integer.valueOf(ints[16]).byteValue()));


                }
            }

            // Heart rate at ints[17] is logged but never stored.
            Logger.e("KsParser", "心率: " + ints[17]);
        }
    }


    /**
     * Each piece runs from an 0xf8 up to, but not including, the next 0xfd, so only the last piece
     * keeps its closing 0xfd. A frame too short for the indices read throws, and the catch logs
     * it, but frames parsed earlier keep their updates.
     */
    private void splitAndParse(byte[] src) {
        int start = 0;
        try {
            for (int i = 0; i < src.length; i++) {
                if ((src[i] & 0xff) == 0xfd && i + 1 < src.length && (src[i + 1] & 0xff) == 0xf8) {
                    byte[] frame = new byte[i - start];
                    System.arraycopy(src, start, frame, 0, frame.length);
                    parseFrame(frame);
                    start = i + 1;
                }
            }
            byte[] frame = new byte[src.length - start];
            System.arraycopy(src, start, frame, 0, frame.length);
            parseFrame(frame);


            if (start != 0)
                Logger.e("KsParser", "there are multi responses form server ," + ByteUtils.byte2HexStr(src, src.length));
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e("KsParser", "something is error , " + ByteUtils.byte2HexStr(src, src.length));
        }
    }


    private void parseSysInfo(int[] ints) {
        if (ints[1] == KsProtocol.CMD.SYS_INFO.getValue()) {

            // Model is built from ints[3] and ints[4], handed to ByteUtils with the later byte
            // first.
            ksDevice.setModel(ByteUtils.byteArr2Int(Integer.valueOf(ints[4]).byteValue(), Integer.valueOf(ints[3]).byteValue()));
            ksDevice.setYear(ints[5]);
            ksDevice.setMonth(ints[6]);
            ksDevice.setMaxSpeed(ints[7] * speedScale);
            ksDevice.setMinSpeed(ints[8] * speedScale);
            ksDevice.setMaxIncline(ints[9]);
            ksDevice.setMetric(ints[10]);
            ksDevice.setVer(ints[15]);
        }
    }


    /**
     * Round-trips the frame through a hex string into an int array so fields can be read by index.
     * Unknown command bytes are only logged.
     */
    private synchronized void parseFrame(byte[] bytes) {
        String cmd = ByteUtils.byte2HexStr(bytes, bytes.length);
        int[] ints = ByteUtils.hexStr2Ints(cmd);
        Logger.i("KsParser", "parseBytes: " + cmd);

        if (ints[1] == KsProtocol.CMD.SYS_INFO.getValue()) {

            parseSysInfo(ints);

        } else if (ints[1] == KsProtocol.CMD.SYS_STATUS_CONTROL.getValue()) {
            parseStatusControl(ints);
        } else {
            Logger.e("KsParser", "");
        }
    }

    @Override
    protected boolean parseStatusBytes(byte[] frame) {
        boolean status = false;
        int index = frame.length;
        if (index > 0 && (frame[0] & 0xff) == 0xf8) {
            if ((frame[--index] & 0xff) == 0xfd)
                status = true;
        }
        return status;
    }

    @Override
    public synchronized void parseBytes(byte[] src) {
        if (parseStatusBytes(src)) {
            splitAndParse(src);
        } else {
            Logger.e("KsParser", "server send an illegal bytes, " + ByteUtils.byte2HexStr(src, src.length));
        }

    }
}
