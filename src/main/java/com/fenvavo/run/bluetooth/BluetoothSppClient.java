/*
 * Wraps one RFCOMM socket to the device with the given MAC address. createConn opens the socket
 * and its streams and resets the empty-read counter. Sends and receives work only while isConnect
 * holds, and an IOException on either one closes the socket. ReceiveData counts polls that find no
 * data, and isNoResponse reports true after 20 such polls in a row.
 */
package com.fenvavo.run.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙串口（SPP）连接。createConn 会阻塞，须在后台线程调用；
 * SendData 返回写出的字节数，未连接返回 -1，链路断开返回 -3；ReceiveData 取走已到达的字节，没有则返回 null。
 */
public class BluetoothSppClient {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 连续这么多次读不到数据即视为对方无响应
     */
    private static final int MAX_EMPTY_READS = 20;

    private final String mac;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    private int emptyReads;

    public BluetoothSppClient(String mac) {
        this.mac = mac;
    }

    public boolean createConn() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled before connecting because an active scan slows the connection.
        adapter.cancelDiscovery();
        socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
        // Blocks until connected or throws IOException. On failure the socket stays assigned but
        // unconnected, so isConnect returns false.
        socket.connect();
        input = socket.getInputStream();
        output = socket.getOutputStream();
        emptyReads = 0;
        return socket.isConnected();
    }

    public boolean isConnect() {
        return socket != null && socket.isConnected();
    }

    public boolean isNoResponse() {
        return emptyReads >= MAX_EMPTY_READS;
    }

    public int SendData(byte[] data) {
        if (!isConnect()) {
            return -1;
        }
        try {
            output.write(data);
            output.flush();
            return data.length;
        } catch (IOException e) {
            closeConn();
            return -3;
        }
    }

    public byte[] ReceiveData() {
        if (!isConnect()) {
            return null;
        }
        try {
            int available = input.available();
            if (available <= 0) {
                // Each empty poll adds one to the counter; the 20th in a row makes isNoResponse
                // true.
                emptyReads++;
                return null;
            }
            byte[] buffer = new byte[available];
            int read = input.read(buffer);
            // The counter resets once data was reported available, even if read then returns
            // nothing.
            emptyReads = 0;
            // available() is only an estimate, so the buffer is cut to the bytes actually read;
            // for example, 8 available and 5 read gives 5 bytes.
            return read <= 0 ? null : Arrays.copyOf(buffer, read);
        } catch (IOException e) {
            closeConn();
            return null;
        }
    }

    public void closeConn() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // Clearing the field makes isConnect false even if close threw.
            socket = null;
        }
    }
}
