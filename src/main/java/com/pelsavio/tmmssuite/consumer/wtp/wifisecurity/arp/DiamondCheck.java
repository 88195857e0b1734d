/*
 * UDP probe that sends "DIADCHECK" to the given host on port 24313 and waits for one reply. The
 * reply counts only if its first four bytes read DIAD. probe is single-use because it closes the
 * socket in finally.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;

public class DiamondCheck extends UdpProbe{
	
	private static final String TAG = DiamondCheck.class.getSimpleName();
	
    private String host;
    private int port;

    private final String requestMagic = "DIADCHECK";

    private final String responseMagic = "DIAD";
    private final int magicLength = 4 ;

    public DiamondCheck(String host, int timeout) throws IOException {
    	super(timeout);
        this.host = host;
        this.port = 24313;
    }

    @Override
    public String getAddress() {
        return this.host;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public byte[] buildPayload() {
        String request = requestMagic;
        byte[] payload = request.getBytes();
        return payload;
    }

    /**
     * Starts out assuming an attack: a timeout (a SocketTimeoutException), a send error or a wrong
     * reply all leave true. getData returns the whole 1024-byte buffer, so the length check
     * passes. Example: a reply of "DIAD..." builds "DIAD" and returns false.
     */
    public boolean probe() {
        DatagramPacket receivePacket;
        boolean isAttack = true;
        try {
            send();
            receivePacket = receive();
            byte[] data = receivePacket.getData();
            Log.i(TAG, "diamond receive = " + new String(data));
            if (data.length > magicLength) {
                StringBuffer magicBuf = new StringBuffer(magicLength);
                for (int i = 0; i < magicLength; i++) {
                    // Masking maps each byte to 0..255, so the cast to char does not sign-extend.
                    int rawData = data[i]&0x000000FF;
                    int decodedData = rawData ;
                    magicBuf.append((char)decodedData);
                }
                String magicNum = magicBuf.toString().trim();     
                Log.i(TAG, "magicNum = " + magicNum);
                if (!TextUtils.isEmpty(magicNum) && magicNum.equals(responseMagic)) {
                    Log.i(TAG, "diamond response is " + magicNum);
                    isAttack = false;
                }
            }
        } catch (IOException e) {
        	Log.i(TAG, "Exception happen");
            e.printStackTrace();
        } finally {
            close();
        }

        return isAttack;
    }	
}
