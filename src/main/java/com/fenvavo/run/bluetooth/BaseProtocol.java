/*
 * Base for command builders. Each subclass returns ready-to-send frames for info, status, start,
 * stop and control requests, plus an interval in milliseconds. Frames are built as int arrays and
 * narrowed to bytes through encodePacket.
 */
package com.fenvavo.run.bluetooth;

public abstract class BaseProtocol {
    abstract public long getIntervalTimeMills();

    abstract public byte[] info(int infoType);

    abstract public byte[] queryWithClear();

    abstract public byte[] status();

    abstract public byte[] start();

    abstract public byte[] stop();

    abstract public byte[] control(String controlType, int paramByte4, int paramByte5);

    // Narrows each int of the packet to a byte
    byte[] encodePacket(int[] packet) {
        int length = packet.length;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) packet[i];
        }
        return bytes;
    }
}
