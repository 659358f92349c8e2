package com.welbelix.pos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * Talks to a Bluetooth printer over an RFCOMM (serial port) socket. Connecting runs on its own
 * thread; every change is reported to the handler with the codes in msgTypes. States: 0 none,
 * 1 listen, 2 connecting, 3 connected, 4 disconnected.
 */
public class btPrintFile {
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private volatile int mState = 0;
    private volatile BluetoothSocket mSocket;

    public btPrintFile(Context context, Handler handler) {
        mHandler = handler;
    }

    public int getState() {
        return mState;
    }

    private void setState(int state) {
        mState = state;
        mHandler.obtainMessage(msgTypes.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void sendString(int what, String key, String value) {
        android.os.Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Connects to the device on a new thread. On success the state becomes 3 and the device's name
     * follows; on failure a toast and state 0.
     */
    public void connect(final BluetoothDevice device) {
        setState(2);
        new Thread() {
            @Override
            public void run() {
                try {
                    mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    mSocket.connect();
                    setState(3);
                    sendString(msgTypes.MESSAGE_DEVICE_NAME, msgTypes.DEVICE_NAME, device.getName());
                } catch (IOException e) {
                    mSocket = null;
                    sendString(msgTypes.MESSAGE_TOAST, msgTypes.TOAST, "Unable to connect device");
                    setState(0);
                }
            }
        }.start();
    }

    /**
     * Sends the bytes on the open socket and echoes them as MESSAGE_WRITE; a failed write means the
     * connection is lost.
     */
    public void write(byte[] out) {
        try {
            mSocket.getOutputStream().write(out);
            mHandler.obtainMessage(msgTypes.MESSAGE_WRITE, out.length, -1, out).sendToTarget();
        } catch (IOException e) {
            sendString(msgTypes.MESSAGE_TOAST, msgTypes.TOAST, "Device connection was lost");
            stop();
        }
    }

    /** Closes the open socket, if any, and reports state 4. */
    public void stop() {
        BluetoothSocket socket = mSocket;
        if (socket != null) {
            mSocket = null;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            setState(4);
        }
    }
}
