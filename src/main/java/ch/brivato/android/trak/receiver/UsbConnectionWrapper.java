/*
 * Pairs an open UsbDeviceConnection with the UsbInterface it works on, so callers reach the
 * connection and the interface's endpoints through one object. Endpoint 0 of the interface is
 * treated as the receiver and endpoint 1 as the sender. close shuts the connection first and then
 * releases the interface.
 */
package ch.brivato.android.trak.receiver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbConnectionWrapper {

    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;

    public UsbConnectionWrapper(UsbDeviceConnection usbConnection, UsbInterface usbInterface) {
        this.usbConnection = usbConnection;
        this.usbInterface = usbInterface;

    }

    public UsbDeviceConnection getUsbConnection() {
        return usbConnection;
    }

    public UsbEndpoint getReceiver() {
        return usbInterface.getEndpoint(0);
    }

    public UsbEndpoint getSender() {
        return usbInterface.getEndpoint(1);
    }

    public void close() {
        usbConnection.close();
        usbConnection.releaseInterface(usbInterface);
    }
}
