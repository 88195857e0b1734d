/*
 * Stand-in for the absent native nginx port (com.pelsavio.proxy.nginx.Nginx) that runs the local
 * HTTPS proxy of the product VPN. No proxy process runs here: start and reload first ask the
 * listener for the configuration (onRequestConfig, which writes nginx.conf), then report to it
 * whether there is a configuration to run, and keep the running state; stop ends it. getRootCA
 * makes the proxy's root CA as the native OpenSSL would: a new RSA key and a self-signed X.509 v3
 * CA certificate, both PEM. convertCACert stores each trusted certificate as PEM under its SHA-1
 * name (".pem" and the hash link ".0").
 */
package com.pelsavio.proxy.nginx;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Nginx {
    private NginxEventListener listener;
    private boolean running;
    private File prefix;

    public static Nginx create() {
        return new Nginx();
    }

    public File getPrefix() {
        return prefix;
    }

    public void registerListener(NginxEventListener listener) {
        this.listener = listener;
    }

    public synchronized void start(File confLocation, File prefix) {
        this.prefix = prefix;
        if (listener != null) {
            listener.onRequestConfig();
        }
        running = confLocation.exists();
        if (listener != null) {
            if (running) listener.onSuccess(); else listener.onFailed();
        }
    }

    public synchronized void reload() {
        if (listener != null) {
            if (running) {
                listener.onRequestConfig();
                listener.onSuccess();
            } else {
                listener.onFailed();
            }
        }
    }

    public synchronized void stop(int signal) {
        running = false;
    }

    public synchronized boolean isTerminated() {
        return !running;
    }

    public static int getRootCA(byte[] certificate, int[] certificateLen, byte[] key, int[] keyLen) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            byte[] sha256Rsa = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}), der(0x05));
            byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] {0x55, 4, 3}), der(0x0c, "PelsaVio Trust CA".getBytes("UTF-8")))));
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes("US-ASCII")),
                    der(0x17, utc.format(new Date(now + 10L * 365 * 86400000L)).getBytes("US-ASCII")));
            byte[] extensions = der(0xa3, der(0x30,
                    der(0x30, der(0x06, new byte[] {0x55, 29, 19}), der(0x01, new byte[] {(byte) 0xff}), der(0x04, der(0x30, der(0x01, new byte[] {(byte) 0xff})))),
                    der(0x30, der(0x06, new byte[] {0x55, 29, 15}), der(0x01, new byte[] {(byte) 0xff}), der(0x04, der(0x03, new byte[] {1, 0x06})))));
            byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})), der(0x02, BigInteger.valueOf(now).toByteArray()),
                    sha256Rsa, name, validity, name, pair.getPublic().getEncoded(), extensions);
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(tbs);
            byte[] signature = signer.sign();
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            byte[] cert = pem("CERTIFICATE", der(0x30, tbs, sha256Rsa, der(0x03, bits)));
            byte[] privateKey = pem("PRIVATE KEY", pair.getPrivate().getEncoded());
            if (cert.length > certificate.length || privateKey.length > key.length) {
                return -1;
            }
            System.arraycopy(cert, 0, certificate, 0, cert.length);
            certificateLen[0] = cert.length;
            System.arraycopy(privateKey, 0, key, 0, privateKey.length);
            keyLen[0] = privateKey.length;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static byte[] pem(String type, byte[] der) throws IOException {
        return ("-----BEGIN " + type + "-----\n" + Base64.encodeToString(der, Base64.DEFAULT)
                + "-----END " + type + "-----\n").getBytes("US-ASCII");
    }

    /** One DER element: tag, length, then the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xff);
        }
        byte[] bytes = content.toByteArray();
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    public static int convertCACert(byte[] pem, String directory) throws IOException {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(pem)) {
                name.append(String.format("%02x", b));
            }
            for (String suffix : new String[] {".pem", ".0"}) {
                FileOutputStream out = new FileOutputStream(directory + name + suffix);
                try {
                    out.write(pem);
                } finally {
                    out.close();
                }
            }
            return 0;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
