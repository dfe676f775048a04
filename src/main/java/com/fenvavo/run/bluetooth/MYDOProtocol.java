/*
 * Builds frames for the MYDO protocol, each opened by 0xF7 and closed by 0xFD. Info and status are
 * fixed five-byte frames, and queryWithClear reuses status. Start, stop, speed, incline and
 * control all go through buildControlPacket, which lays out a 13-byte 0xA1 frame with an additive
 * checksum. KsProtocol extends this class and inherits speed and incline unchanged.
 */
package com.fenvavo.run.bluetooth;

public class MYDOProtocol extends BaseProtocol {
    public enum CMD {
        SYS_INFO(0x01),
        SYS_STATUS(0x02),
        SYS_DATA(0x03),
        SYS_CONTROL(0xA1);

        private int value;

        CMD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SYS_CONTROL {
        CONTROL_START(0x01),
        CONTROL_STOP(0x02),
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

    /**
     * STATUS_NORMAL has no constructor argument, so its value field stays at the int default of 0.
     */
    public enum SYS_STATUS {
        STATUS_NORMAL;
        public int value;
    }

    @Override
    public long getIntervalTimeMills() {
        return 200;
    }

    @Override
    public byte[] info(int infoType) {
        return encodePacket(new int[]{0xF7, CMD.SYS_INFO.getValue(), 0x01, 0x02, 0xFD});
    }

    public byte[] speed(int paramByte4, int paramByte5) {
        return buildControlPacket(SYS_CONTROL.CONTROL_SPEED.getValue(), paramByte4, paramByte5);
    }

    public byte[] incline(int paramByte4, int paramByte5) {
        return buildControlPacket(SYS_CONTROL.CONTROL_INCLINE.getValue(), paramByte4, paramByte5);
    }

    @Override
    public byte[] queryWithClear() {
        return status();
    }

    @Override
    public byte[] status() {
        return encodePacket(new int[]{0xF7, CMD.SYS_STATUS.getValue(), 0x01, 0x03, 0xFD});
    }

    @Override
    public byte[] start() {
        return buildControlPacket(SYS_CONTROL.CONTROL_START.getValue(), 0, 0);
    }

    @Override
    public byte[] stop() {
        return buildControlPacket(SYS_CONTROL.CONTROL_STOP.getValue(), 0, 0);
    }

    @Override
    public byte[] control(String controlType, int paramByte4, int paramByte5) {
        // Any string other than "1" selects speed. A null controlType throws NullPointerException
        // here.
        if (controlType.equals("1")) {
            return buildControlPacket(SYS_CONTROL.CONTROL_INCLINE.getValue(), paramByte4, paramByte5);
        } else {
            return buildControlPacket(SYS_CONTROL.CONTROL_SPEED.getValue(), paramByte4, paramByte5);
        }
    }

    /**
     * Byte 2 is always 0x09, byte 3 holds the control code, bytes 4 and 5 hold the parameters, and
     * bytes 6 to 10 are zero.
     */
    private byte[] buildControlPacket(int controlType, int paramByte4, int paramByte5) {
        int sendInfo_ControlSys[] = new int[13];
        sendInfo_ControlSys[0] = 0xf7;
        sendInfo_ControlSys[1] = CMD.SYS_CONTROL.getValue();

        sendInfo_ControlSys[2] = 0x09;
        sendInfo_ControlSys[3] = controlType;

        sendInfo_ControlSys[4] = paramByte4;
        sendInfo_ControlSys[5] = paramByte5;
        sendInfo_ControlSys[6] = 0x00;

        sendInfo_ControlSys[7] = 0x00;
        sendInfo_ControlSys[8] = 0x00;
        sendInfo_ControlSys[9] = 0x00;
        sendInfo_ControlSys[10] = 0x00;

        // Sum of bytes 1 to 10. For example, start gives 0xA1 + 0x09 + 0x01 = 0xAB. Incline with
        // 0x80 gives 0x132, which is sent as 0x32 after encodePacket.
        for (int i = 1; i < 11; i++) {
            sendInfo_ControlSys[11] += sendInfo_ControlSys[i];
        }
        sendInfo_ControlSys[12] = 0xfd;
        return encodePacket(sendInfo_ControlSys);
    }
}
