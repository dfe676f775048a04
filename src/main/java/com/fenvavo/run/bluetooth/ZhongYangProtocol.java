/*
 * Builds frames for a protocol framed by 0x02 and 0x03, with command bytes 0x50 to 0x53 and a
 * checksum that XORs the bytes between the header and the checksum. info() sends either the
 * current date and time (INFO_MODEL) or a short query for any other info code; sysInfoDate,
 * sysInfoSpeed and sysInfoIncline are shortcuts for that query. status, start, stop and control
 * each build their own fixed-size frame, and queryWithClear reuses status. start fills a byte
 * array directly, while the others pass through encodePacket.
 */
package com.fenvavo.run.bluetooth;

import io.chgocn.plug.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhongYangProtocol extends BaseProtocol {

    private static final String TAG = ZhongYangProtocol.class.getSimpleName();

    public enum CMD {
        SYS_INFO(0x50),
        SYS_STATUS(0x51),
        SYS_DATA(0x52),
        SYS_CONTROL(0x53);

        private int value;

        CMD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sub-codes that go in byte 2 of an info frame. Only INFO_MODEL selects the date-and-time
     * layout in info().
     */
    public enum SYS_INFO {
        INFO_MODEL(0x00),
        INFO_DATE(0x01),
        INFO_SPEED(0x02),
        INFO_INCLINE(0x03),
        INFO_TOTAL(0x04);

        private int value;

        SYS_INFO(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SYS_STATUS {
        STATUS_NORMAL(0x00),
        STATUS_END(0x01),
        STATUS_START(0x02),
        STATUS_RUNNING(0x03),
        STATUS_STOP(0x04),
        STATUS_ERROR(0x05),
        STATUS_SAFETY(0x06),
        STATUS_DISRUN(0x07);

        public int value;

        SYS_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SYS_DATA {
        DATA_SPORT(0x00),
        DATA_INFO(0x01),
        DATA_SPEED(0x02),
        DATA_INCLINE(0x03),
        DATA_CACHE(0x04);

        private int value;

        SYS_DATA(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes for byte 2 of control frames: start uses CONTROL_START, stop uses CONTROL_STOP and
     * control uses CONTROL_RUN.
     */
    public enum SYS_CONTROL {
        CONTROL_USER(0x00),
        CONTROL_START(0x01),
        CONTROL_RUN(0x02),
        CONTROL_STOP(0x03),
        CONTROL_SPEED(0x04),
        CONTROL_INCLINE(0x05);

        private int value;

        SYS_CONTROL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * INFO_DATE is 0x01, so this takes the short five-byte branch of info(), not the frame that
     * carries the clock.
     */
    public byte[] sysInfoDate() {
        return info(SYS_INFO.INFO_DATE.getValue());
    }

    public byte[] sysInfoIncline() {
        return info(SYS_INFO.INFO_INCLINE.getValue());
    }

    public byte[] sysInfoSpeed() {
        return info(SYS_INFO.INFO_SPEED.getValue());
    }

    @Override
    public long getIntervalTimeMills() {
        return 200;
    }

    @Override
    public byte[] info(int infoType) {
        byte[] info;
        int j;
        //0x00 时间查询
        if (infoType == SYS_INFO.INFO_MODEL.getValue()) {
            // Eleven bytes: header, 0x50, 0x00, year minus 2000, month, day, hour, minute, second,
            // XOR checksum and trailer.
            int sendInfo_SysInfo01[] = new int[11];
            sendInfo_SysInfo01[0] = 0x02;
            sendInfo_SysInfo01[1] = CMD.SYS_INFO.getValue();

            sendInfo_SysInfo01[2] = SYS_INFO.INFO_MODEL.getValue();

            // The pattern gives four space-separated fields that the splits below index into, in
            // the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
            String dtString = formatter.format(curDate);
            String[] dtTime = dtString.split(" ");
            int year = Integer.valueOf(dtTime[0]) - 2000;
            sendInfo_SysInfo01[3] = (year & 0x000000ff);
            sendInfo_SysInfo01[4] = (Integer.valueOf(dtTime[1]) & 0x000000ff);
            sendInfo_SysInfo01[5] = (Integer.valueOf(dtTime[2]) & 0x000000ff);

            String[] timeInfo = dtTime[3].split(":");
            sendInfo_SysInfo01[6] = (Integer.valueOf(timeInfo[0]) & 0x000000ff);
            sendInfo_SysInfo01[7] = (Integer.valueOf(timeInfo[1]) & 0x000000ff);
            sendInfo_SysInfo01[8] = (Integer.valueOf(timeInfo[2]) & 0x000000ff);

            // length - 2 is 9, so bytes 1 to 8 are XORed into index 9, which starts at 0. XOR of
            // values within 0 to 255 stays in that range.
            for (j = 1; j < sendInfo_SysInfo01.length - 2; j++) {
                sendInfo_SysInfo01[9] ^= sendInfo_SysInfo01[j];
            }

            sendInfo_SysInfo01[10] = 0x03;
            // Logs the frame as decimal ints, separated by spaces, before they are narrowed to
            // bytes.
            StringBuilder str = new StringBuilder();
            for (int value : sendInfo_SysInfo01) {
                str.append(value).append(" ");
            }
            Logger.e(TAG, str.toString());
            info = encodePacket(sendInfo_SysInfo01);
        } else {
            //0x01/0x02/0x03
            // 5-byte frame whose checksum is 0x50 XOR infoType, e.g. INFO_SPEED gives 0x52.
            int sendInfo_SysInfo02[] = new int[5];
            sendInfo_SysInfo02[0] = 0x02;
            sendInfo_SysInfo02[1] = CMD.SYS_INFO.getValue();

            sendInfo_SysInfo02[2] = infoType;


            for (j = 1; j < sendInfo_SysInfo02.length - 2; j++) {
                sendInfo_SysInfo02[3] ^= sendInfo_SysInfo02[j];
            }

            sendInfo_SysInfo02[4] = 0x03;
            info = encodePacket(sendInfo_SysInfo02);
        }
        return info;
    }

    @Override
    public byte[] queryWithClear() {
        return status();
    }

    @Override
    public byte[] status() {
        // Four bytes. With one byte to check, the checksum equals the command, 0x51.
        int sendInfo_CmdStatusSys01[] = new int[4];
        //帧头
        sendInfo_CmdStatusSys01[0] = 0x02;
        //指令字
        sendInfo_CmdStatusSys01[1] = CMD.SYS_STATUS.getValue();
        //校验和 ----- [1]
        sendInfo_CmdStatusSys01[2] ^= sendInfo_CmdStatusSys01[1];
        //帧尾
        sendInfo_CmdStatusSys01[3] = 0x03;
        return encodePacket(sendInfo_CmdStatusSys01);
    }

    @Override
    public byte[] start() {
        // Built as bytes rather than ints, so it skips encodePacket. The compound ^= below narrows
        // back to byte implicitly.
        byte sendInfo_ControlSys[] = new byte[9];
        sendInfo_ControlSys[0] = 0x02;
        sendInfo_ControlSys[1] = (byte) CMD.SYS_CONTROL.getValue();
        sendInfo_ControlSys[2] = (byte) SYS_CONTROL.CONTROL_START.getValue();
        sendInfo_ControlSys[3] = 0x00;
        sendInfo_ControlSys[4] = 0x00;
        sendInfo_ControlSys[5] = 0x00;
        // This payload byte has the same value as the trailer and is included in the checksum.
        sendInfo_ControlSys[6] = 0x03;
        sendInfo_ControlSys[7] = 0x00;

        // XORs indexes 1 to 6 into index 7: 0x53 ^ 0x01 ^ 0x03 = 0x51.
        for (int i = 1; i < sendInfo_ControlSys.length - 2; i++) {
            sendInfo_ControlSys[7] ^= sendInfo_ControlSys[i];
        }

        sendInfo_ControlSys[8] = 0x03;
        return sendInfo_ControlSys;
    }

    @Override
    public byte[] stop() {
        // Five bytes with no parameters. The checksum at index 3 starts at 0 and becomes 0x53 ^
        // 0x03 = 0x50.
        int sendInfo_ControlSys[] = new int[5];
        sendInfo_ControlSys[0] = 0x02;
        sendInfo_ControlSys[1] = CMD.SYS_CONTROL.getValue();
        sendInfo_ControlSys[2] = SYS_CONTROL.CONTROL_STOP.getValue();
        sendInfo_ControlSys[3] ^= sendInfo_ControlSys[1];

        sendInfo_ControlSys[3] ^= sendInfo_ControlSys[2];
        sendInfo_ControlSys[4] = 0x03;
        return encodePacket(sendInfo_ControlSys);
    }

    @Override
    public byte[] control(String controlType, int paramByte4, int paramByte5) {
        // Seven bytes: header, 0x53, CONTROL_RUN (0x02), the two parameters, XOR checksum and
        // trailer.
        int sendInfo_ControlSys[] = new int[7];
        sendInfo_ControlSys[0] = 0x02;
        sendInfo_ControlSys[1] = CMD.SYS_CONTROL.getValue();
        sendInfo_ControlSys[2] = SYS_CONTROL.CONTROL_RUN.getValue();
        sendInfo_ControlSys[3] = paramByte4;
        sendInfo_ControlSys[4] = paramByte5;

        // Example: parameters 0x0A and 0x01 give 0x53 ^ 0x02 ^ 0x0A ^ 0x01 = 0x5A. Bits above 0xFF
        // in a parameter are dropped by encodePacket.
        sendInfo_ControlSys[5] ^= sendInfo_ControlSys[1];
        sendInfo_ControlSys[5] ^= sendInfo_ControlSys[2];
        sendInfo_ControlSys[5] ^= sendInfo_ControlSys[3];
        sendInfo_ControlSys[5] ^= sendInfo_ControlSys[4];

        sendInfo_ControlSys[6] = 0x03;
        return encodePacket(sendInfo_ControlSys);
    }
}
