/*
 * Builds frames for a variant of MYDOProtocol. Frames open with 0xF7 and close with 0xFD, carry
 * command 0xA5 or 0xA2, and end in an additive checksum that encodePacket cuts to its low byte.
 * The class overrides every abstract BaseProtocol method and sets the interval to 500 ms. speed()
 * and incline() are inherited, so they still yield MYDOProtocol's 0xA1 control frames. Inside this
 * class, the nested CMD and SYS_CONTROL enums hide the parent's enums of the same names.
 */
package com.fenvavo.run.bluetooth;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KsProtocol extends MYDOProtocol {
    public enum CMD {
        SYS_INFO(0xA5),
        SYS_STATUS_CONTROL(0xA2);

        private int value;

        CMD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SYS_CONTROL {
        QUERY_CLEAR(0x15),
        QUERY_STATUS(0x00),
        CONTROL_START(0x10),
        CONTROL_STOP(0x12),
        CONTROL_SPEED(0x04),
        CONTROL_INCLINE(0x08);

        private int value;

        SYS_CONTROL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum STATUS {
        STATUS_SAFETY(0x0A),
        STATUS_NORMAL(0x0B),
        STATUS_START(0x0F),
        STATUS_RUNNING(0x12),
        STATUS_STOP(0x13),
        STATUS_DISRUN(0x14),
        STATUS_PAUSE(0x18),
        STATUS_SELF_CHECK(0x15);

        public int value;

        STATUS(int value) {
            this.value = value;
        }
    }

    public enum ERROR {
        COMMUNICATION_EXCEPTION(0x01),
        OVER_PROTECTION(0x02),
        NO_SPEED_SIGNAL(0x03),
        ABNORMAL_VOLTAGE(0x04),
        NO_ASCENSION_SIGNAL(0x05);

        public int value;

        ERROR(int value) {
            this.value = value;
        }
    }

    @Override
    public long getIntervalTimeMills() {
        return 500;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public byte[] info(int infoType) {
        // Ten-byte clock frame: header, 0xA5, year minus 2000, month, day, hour, minute, second,
        // checksum and trailer.
        int[] packet = new int[10];
        packet[0] = 0xF7;
        packet[1] = CMD.SYS_INFO.getValue();

        // The pattern yields four space-separated fields, the last of which is colon-separated.
        // The split indexes below depend on that. The formatter uses the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        String dtString = formatter.format(curDate);
        String[] dtTime = dtString.split(" ");
        int year = Integer.valueOf(dtTime[0]) - 2000;
        packet[2] = (year & 0x000000ff);
        packet[3] = (Integer.valueOf(dtTime[1]) & 0x000000ff);
        packet[4] = (Integer.valueOf(dtTime[2]) & 0x000000ff);

        String[] timeInfo = dtTime[3].split(":");
        packet[5] = (Integer.valueOf(timeInfo[0]) & 0x000000ff);
        packet[6] = (Integer.valueOf(timeInfo[1]) & 0x000000ff);
        packet[7] = (Integer.valueOf(timeInfo[2]) & 0x000000ff);

        // Sums bytes 1 to 7 into index 8. The total can exceed 255, and only its low eight bits
        // survive the byte cast in encodePacket.
        for (int i = 1; i < 8; i++) {
            packet[8] = packet[8] + packet[i];
        }

        packet[9] = 0xFD;
        return encodePacket(packet);
    }

    @Override
    public byte[] queryWithClear() {
        return buildSysControlPacket(KsProtocol.SYS_CONTROL.QUERY_CLEAR.getValue());
    }

    @Override
    public byte[] status() {
        return buildSysControlPacket(KsProtocol.SYS_CONTROL.QUERY_STATUS.getValue());
    }

    @Override
    public byte[] start() {
        return buildSysControlPacket(KsProtocol.SYS_CONTROL.CONTROL_START.getValue());
    }

    @Override
    public byte[] stop() {
        return buildSysControlPacket(KsProtocol.SYS_CONTROL.CONTROL_STOP.getValue());
    }

    @Override
    public byte[] control(String controlType, int paramByte4, int paramByte5) {
        // Thirteen-byte frame: 0xA2 and 0x37 go in bytes 1 and 2, the caller's two parameters in
        // bytes 4 and 5, and zeros elsewhere up to the checksum.
        int sendInfo_CmdSys01[] = new int[13];
        sendInfo_CmdSys01[0] = 0xf7;
        sendInfo_CmdSys01[1] = 0xA2;

        sendInfo_CmdSys01[2] = 0x37;
        sendInfo_CmdSys01[3] = 0x00;

        sendInfo_CmdSys01[4] = paramByte4;
        sendInfo_CmdSys01[5] = paramByte5;
        sendInfo_CmdSys01[6] = 0x00;

        sendInfo_CmdSys01[7] = 0x00;
        sendInfo_CmdSys01[8] = 0x00;
        sendInfo_CmdSys01[9] = 0x00;
        sendInfo_CmdSys01[10] = 0x00;

        // Example: parameters 0x20 and 0x00 give 0xA2 + 0x37 + 0x20 = 0xF9. A sum past 0xFF keeps
        // only its low byte.
        for (int i = 1; i < 11; i++) {
            sendInfo_CmdSys01[11] += sendInfo_CmdSys01[i];
        }

        sendInfo_CmdSys01[12] = 0xfd;
        return encodePacket(sendInfo_CmdSys01);
    }

    /**
     * Shared builder for queryWithClear, status, start and stop. The control code sits in byte 6,
     * and only the stop code sets byte 2 to 0x37.
     */
    private byte[] buildSysControlPacket(int controlType) {
        int sendInfo_ControlSys[] = new int[13];
        sendInfo_ControlSys[0] = 0xf7;
        sendInfo_ControlSys[1] = CMD.SYS_STATUS_CONTROL.getValue();

        if (controlType == SYS_CONTROL.CONTROL_STOP.getValue()) {
            sendInfo_ControlSys[2] = 0x37;
        } else {
            sendInfo_ControlSys[2] = 0x00;
        }
        sendInfo_ControlSys[3] = 0x00;

        sendInfo_ControlSys[4] = 0x00;
        sendInfo_ControlSys[5] = 0x00;

        sendInfo_ControlSys[6] = controlType;
        sendInfo_ControlSys[7] = 0x00;
        sendInfo_ControlSys[8] = 0x00;

        sendInfo_ControlSys[9] = 0x00;
        sendInfo_ControlSys[10] = 0x00;

        // Examples: start sums to 0xA2 + 0x10 = 0xB2, and stop sums to 0xA2 + 0x37 + 0x12 = 0xEB.
        for (int i = 1; i < 11; i++) {
            sendInfo_ControlSys[11] += sendInfo_ControlSys[i];
        }
        sendInfo_ControlSys[12] = 0xfd;
        return encodePacket(sendInfo_ControlSys);
    }
}
