/*
 * Shared constants: int codes 1 to 6 naming message kinds, and string keys for write, device name,
 * read, state, info and toast data.
 */
package com.welbelix.pos;

public class msgTypes {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_INFO = 6;
    public static final String WRITE = "write";
    public static final String DEVICE_NAME = "device_name";
    public static final String READ = "read";
    public static final String STATE = "state";
    public static final String INFO = "info";
    public static final String TOAST = "toast";
}
