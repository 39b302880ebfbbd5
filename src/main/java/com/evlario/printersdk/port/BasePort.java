package com.evlario.printersdk.port;

/**
 * A connection to a printer. write and read return the byte count, or a negative value on
 * failure.
 */
public interface BasePort {
    boolean open();

    void close();

    int write(byte[] srcData);

    int read(byte[] buffer);
}
