/*
 * UdpProbe subclass with a settable address and port that sends one fixed query payload.
 * ArpDetectHandler reuses a single instance, changes the address for each target, sets port 137
 * and only calls send, never receive. The no-argument constructor leaves the base timeout at 1000
 * ms.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import java.io.IOException;

public class NetbiosNameQuery extends UdpProbe {

    @SuppressWarnings("unused")
    private static final String TAG = NetbiosNameQuery.class.getSimpleName();

    private String address;
    private int port;

    public NetbiosNameQuery() throws IOException {
        super();
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public byte[] buildPayload() {
        byte[] payload = {
                (byte) 0x00, (byte) 0x00, // Transaction ID
                (byte) 0x00, (byte) 0x10, // Flags
                (byte) 0x00, (byte) 0x01, // Questions
                (byte) 0x00, (byte) 0x00, // Answer Resource Records
                (byte) 0x00, (byte) 0x00, // Authority Resource Records
                (byte) 0x00, (byte) 0x00, // Additional Resources Records
                (byte) 0x20, (byte) 0x43, (byte) 0x4b, // Length = 32, start of encoded name
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, // Encoded Hostname *
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, //
                (byte) 0x41, (byte) 0x41, (byte) 0x00, // Null-terminated
                (byte) 0x00, (byte) 0x21, // Name Request Message Type
                (byte) 0x00, (byte) 0x01  // Name Request Class Code
        };

        return payload;
    }
}
