package com.pelsavio.trendvpn.core;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's tun interface, for the tests and the start command: the address checks need
 * Android's InetAddress, and a file stands for the fd the system would hand out (the packet
 * engine reads the apps' packets from it and writes its replies after them). request() is an
 * app's request going through the running tunnel.
 */
@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    static final ArrayList<String> addresses = new ArrayList<String>();
    private static File tun;
    private static int nextPort = 40000;
    @RealObject VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) {
        addresses.add(address + "/" + prefix);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /**
     * An app at the tunnel's address opens each URL, all in one write: the DNS answer for its
     * host, the SYN, then the HTTP GET or the TLS ClientHello. Returns, for each, what came back
     * to its app: the reply's text, "reset" when the connection was refused, or null when the
     * request went on. Waits until the last URL has its answer (the engine handles them in turn)
     * or waitMillis have passed.
     */
    public static String[] request(long waitMillis, String... urls) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int firstPort = nextPort;
        for (String url : urls) {
            URI uri = new URI(url);
            String host = uri.getHost();
            boolean https = "https".equals(uri.getScheme());
            int appPort = nextPort++;
            int serverPort = uri.getPort() > 0 ? uri.getPort() : https ? 443 : 80;
            byte[] app = {10, 1, 10, 1};
            byte[] server = {(byte) 198, 18, (byte) (host.hashCode() >> 8), (byte) host.hashCode()}; // never reached
            out.write(udp(new byte[] {10, 1, 10, 2}, 53, app, appPort, dnsAnswer(host, server)));
            out.write(tcp(app, appPort, server, serverPort, 0x02, new byte[0]));
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            out.write(tcp(app, appPort, server, serverPort, 0x18, https ? clientHello(host)
                    : ("GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes("US-ASCII")));
        }
        long end;
        FileOutputStream append = new FileOutputStream(tun, true);
        try {
            end = tun.length() + out.size();
            append.write(out.toByteArray());
        } finally {
            append.close();
        }
        String[] answers = new String[urls.length];
        for (long stop = System.currentTimeMillis() + waitMillis; ; Thread.sleep(50)) {
            byte[] replies = new byte[(int) (tun.length() - end)];
            RandomAccessFile in = new RandomAccessFile(tun, "r");
            try {
                in.seek(end);
                in.readFully(replies);
            } finally {
                in.close();
            }
            StringBuilder[] texts = new StringBuilder[urls.length];
            for (int at = 0, length; at + 40 <= replies.length; at += length) {
                length = ((replies[at + 2] & 0xff) << 8) | (replies[at + 3] & 0xff);
                int i = (((replies[at + 22] & 0xff) << 8) | (replies[at + 23] & 0xff)) - firstPort;
                if (length < 40 || at + length > replies.length) {
                    break;
                }
                if (i >= 0 && i < urls.length) {
                    texts[i] = texts[i] == null ? new StringBuilder() : texts[i];
                    texts[i].append((replies[at + 33] & 0x04) != 0 ? "reset" : new String(replies, at + 40, length - 40, "UTF-8"));
                }
            }
            for (int i = 0; i < urls.length; i++) {
                answers[i] = texts[i] == null ? null : texts[i].toString();
            }
            if (answers[urls.length - 1] != null || System.currentTimeMillis() > stop) {
                return answers;
            }
        }
    }

    private static byte[] ip(int protocol, byte[] src, byte[] dst, byte[] l4) {
        byte[] p = new byte[20 + l4.length];
        p[0] = 0x45;
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        p[8] = 64;
        p[9] = (byte) protocol;
        System.arraycopy(src, 0, p, 12, 4);
        System.arraycopy(dst, 0, p, 16, 4);
        System.arraycopy(l4, 0, p, 20, l4.length);
        return p;
    }

    private static byte[] tcp(byte[] src, int srcPort, byte[] dst, int dstPort, int flags, byte[] data) {
        byte[] t = new byte[20 + data.length];
        t[0] = (byte) (srcPort >> 8);
        t[1] = (byte) srcPort;
        t[2] = (byte) (dstPort >> 8);
        t[3] = (byte) dstPort;
        t[7] = (byte) (flags == 0x02 ? 0 : 1); // sequence number
        t[12] = 5 << 4;
        t[13] = (byte) flags;
        t[14] = (byte) 0xff;
        System.arraycopy(data, 0, t, 20, data.length);
        return ip(6, src, dst, t);
    }

    private static byte[] udp(byte[] src, int srcPort, byte[] dst, int dstPort, byte[] data) {
        byte[] u = new byte[8 + data.length];
        u[0] = (byte) (srcPort >> 8);
        u[1] = (byte) srcPort;
        u[2] = (byte) (dstPort >> 8);
        u[3] = (byte) dstPort;
        u[4] = (byte) (u.length >> 8);
        u[5] = (byte) u.length;
        System.arraycopy(data, 0, u, 8, data.length);
        return ip(17, src, dst, u);
    }

    private static byte[] dnsAnswer(String host, byte[] address) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(new byte[] {0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 1, 0, 1, 0, 0, 0, 0}, 0, 12);
        for (String label : host.split("\\.")) {
            m.write(label.length());
            m.write(label.getBytes(), 0, label.length());
        }
        m.write(new byte[] {0, 0, 1, 0, 1, (byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4}, 0, 17);
        m.write(address, 0, 4);
        return m.toByteArray();
    }

    private static byte[] clientHello(String host) {
        int n = host.length();
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(new byte[] {0x16, 3, 1, 0, (byte) (n + 56), 1, 0, 0, (byte) (n + 52), 3, 3}, 0, 11);
        h.write(new byte[32], 0, 32); // random
        h.write(new byte[] {0, 0, 2, 0x13, 1, 1, 0, 0, (byte) (n + 9), 0, 0, 0, (byte) (n + 5), 0, (byte) (n + 3), 0, 0, (byte) n}, 0, 18);
        h.write(host.getBytes(), 0, n);
        return h.toByteArray();
    }
}
