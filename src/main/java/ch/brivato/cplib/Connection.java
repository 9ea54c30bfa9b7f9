/*
 * Declares the operations a link to the dive computer offers: sending commands, either whole or as
 * a byte range, reading typed reply values, downloading a dive log as Dive objects for a given
 * payload size, and adjusting the transport's MTU and write delays.
 */
package ch.brivato.cplib;

import ch.brivato.cplib.com.OneWireDevice;
import ch.brivato.cplib.persistence.entity.Dive;

import java.util.List;

public interface Connection {

    byte getValueByte();

    short getValueShort();

    byte[] getValue6Bytes();

    byte[] getValue16Bytes();

    List<Dive> getValueDives(long payloadSize,byte transmitterType,long userSerial,long comDevSerial);

    int getValueInt();

    long getValueLong();

    int getValueS16();

    OneWireDevice getTransDevice();

    public void maximizeMtuSize();
    public void initializeMtuSize();

    public int sendLarge(byte[] buffer, int offset, int count);
    public int send(byte[] data, Connection con);
    public int send(byte[] data);

    public int getWriteDelay();
    public void setWriteDelay(int writeDelay);

    public int getWriteDelayMax();
    public void setWriteDelayMax(int writeDelayMax);

}
