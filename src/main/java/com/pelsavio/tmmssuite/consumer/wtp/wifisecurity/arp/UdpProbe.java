/*
 * Base class for one-shot UDP probes over a single DatagramSocket. Subclasses supply the address,
 * port and payload; send builds and resolves them on every call, and receive blocks until a
 * datagram arrives or the timeout expires. Call close after use, because the socket is never
 * reopened.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public abstract class UdpProbe {
	private DatagramSocket socket;
	private byte[] sendBuffer;
	/**
	 * Shared by every receive, so each reply overwrites the last; longer datagrams are cut to 1024
	 * bytes.
	 */
	private byte[] receiveBuffer = new byte[1024];
	
	public abstract String getAddress();
	public abstract int getPort();
	public abstract byte[] buildPayload();
	
	protected UdpProbe() throws SocketException{
		this.socket = new DatagramSocket();
		this.socket.setSoTimeout(1000);
	}
	
	protected UdpProbe(int timeout) throws SocketException{
		this.socket = new DatagramSocket();(this.socket).setSoTimeout(timeout);
	}

    protected void send() throws IOException {
        sendBuffer = buildPayload();
        DatagramPacket packet = new DatagramPacket(sendBuffer, sendBuffer.length,
                InetAddress.getByName(getAddress()), getPort());
        socket.send(packet);
    }

    protected DatagramPacket receive() throws IOException {
        DatagramPacket responsePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        // Throws SocketTimeoutException once the socket timeout passes without a datagram.
        socket.receive(responsePacket);
        return responsePacket;
    }
    
    protected void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
