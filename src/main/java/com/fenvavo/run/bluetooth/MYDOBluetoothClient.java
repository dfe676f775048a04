/*
 * Parses notification bytes from a MYDO-protocol treadmill into the shared ksDevice from
 * BaseParser. parseBytes rejects buffers not framed by a leading 0xf8 and trailing 0xfd, and
 * splitAndParse cuts the rest wherever 0xfd is followed by 0xf8. parseFrame dispatches each frame
 * on its command byte at index 1 to the info, status, data or control readers. Multi-byte fields
 * here are two bytes wide and are read at fixed offsets, then scaled into speed, distance and
 * energy values.
 */
package com.fenvavo.run.bluetooth;

import android.content.Context;

import com.fenvavo.run.entity.KsDevice;

import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.Log2;

public class MYDOBluetoothClient extends BaseParser {

    /**
     * Multiplier for raw speed bytes, so a byte of 80 becomes 8.0.
     */
    private double speedScale = 0.1;

    public MYDOBluetoothClient(Context context) {
        super(context);
    }

    private void parseControl(int[] ints) {
        if (ints[1] == MYDOProtocol.CMD.SYS_CONTROL.getValue()) {
            // Control frames write the commanded speed and incline and set status to CTRL_RUN
            // whatever the previous state.
            ksDevice.setSpeed(ints[3] * speedScale);
            ksDevice.setIncline(ints[4]);
            ksDevice.setStatus(KsDevice.Status.CTRL_RUN);
        }
    }

    private void splitAndParse(byte[] src) {
        int start = 0;
        try {
            for (int i = 0; i < src.length; i++) {
                // Each piece runs from an 0xf8 up to just before the next 0xfd. A piece too short
                // for its reader throws into the catch below, while pieces already parsed keep
                // their updates.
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
                Logger.e("MYDOParser", "there are multi responses form server ," + ByteUtils.byte2HexStr(src, src.length));
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e("MYDOParser", "something is error , " + ByteUtils.byte2HexStr(src, src.length));
        }
    }

    private void parseData(int[] ints) {
        // data frames are currently ignored
    }


    /**
     * Round-trips the frame through a hex string into an int array so fields can be read by index.
     * Command bytes matching none of the four branches are only logged.
     */
    private synchronized void parseFrame(byte[] bytes) {
        String cmd = ByteUtils.byte2HexStr(bytes, bytes.length);
        int[] ints = ByteUtils.hexStr2Ints(cmd);
        Logger.i("MYDOParser", "parseBytes: " + cmd);

        if (ints[1] == MYDOProtocol.CMD.SYS_INFO.getValue()) {
            parseSysInfo(ints);
        } else if (ints[1] == MYDOProtocol.CMD.SYS_STATUS.getValue()) {
            parseStatus(ints);
        } else if (ints[1] == MYDOProtocol.CMD.SYS_DATA.getValue()) {
            parseData(ints);
        } else if (ints[1] == MYDOProtocol.CMD.SYS_CONTROL.getValue()) {
            parseControl(ints);
        } else {
            Logger.e("MYDOParser", "");
        }
    }

    private void parseStatus(int[] ints) {

        if (ints[1] == MYDOProtocol.CMD.SYS_STATUS.getValue()) {
            ksDevice.setSpeed(ints[3] * speedScale);
            ksDevice.setIncline(ints[4]);
            // Each two-byte field is handed to ByteUtils with the later byte first, so time uses
            // ints[6] then ints[5]. Distance is scaled by 0.01 and energy by 0.1, so a raw 1500
            // gives 15.0 and 150.0.
            ksDevice.setTotalTime(ByteUtils.byteArr2Int(Integer.valueOf(ints[6]).byteValue(), Integer.valueOf(ints[5]).byteValue()));
            ksDevice.setTotalDist(ByteUtils.byteArr2Int(Integer.valueOf(ints[8]).byteValue(), Integer.valueOf(ints[7]).byteValue()) * 0.01);
            ksDevice.setTotalEnergy(ByteUtils.byteArr2Int(Integer.valueOf(ints[10]).byteValue(), Integer.valueOf(ints[9]).byteValue()) * 0.1);
            ksDevice.setTotalSteps(ByteUtils.byteArr2Int(Integer.valueOf(ints[12]).byteValue(), Integer.valueOf(ints[11]).byteValue()));
            // Status comes from ints[14]. A running report with zero time and zero distance is
            // downgraded to STATUS_START.
            ksDevice.setStatus(KsDevice.Status.getStatus(ints[14]));
            if (ksDevice.getStatus() == KsDevice.Status.STATUS_RUNNING) {

                if (ksDevice.getTotalTime() == 0 && ksDevice.getTotalDist() == 0) {
                    ksDevice.setStatus(KsDevice.Status.STATUS_START);

                }
            }
            // Status byte 0x06 carries an error code in ints[15], which is only logged.
            if (ints[14] == 0x06) {
                Logger.e("MYDOParser", "KsDevice has a error, the error code is " + ints[15]);
            }


        }
    }

    private void parseSysInfo(int[] ints) {
        if (ints[1] == MYDOProtocol.CMD.SYS_INFO.getValue()) {
            // Info fields sit one byte later than in the Ks info frame. The model comes from
            // ints[4] and ints[5], passed later byte first.
            ksDevice.setModel(ByteUtils.byteArr2Int(Integer.valueOf(ints[5]).byteValue(), Integer.valueOf(ints[4]).byteValue()));
            ksDevice.setYear(ints[6]);
            ksDevice.setMonth(ints[7]);
            ksDevice.setMaxSpeed(ints[8] * speedScale);
            ksDevice.setMinSpeed(ints[9] * speedScale);
            ksDevice.setMaxIncline(ints[10]);
            // Accumulated distance is a single byte scaled by 0.1, so a raw 37 gives 3.7.
            ksDevice.setAccumulatedDistance(ints[13] * 0.1);
            ksDevice.setVer(ints[16]);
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
            Logger.e("MYDOParser", "server send an illegal bytes, " + ByteUtils.byte2HexStr(src, src.length));
        }
    }


}
