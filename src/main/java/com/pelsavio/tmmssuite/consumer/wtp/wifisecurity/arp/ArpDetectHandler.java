/*
 * Runs one ARP-spoofing scan on this handler's thread. Message 0 sends NetBIOS name queries to
 * every other host in the local address range so the system resolves them and /proc/net/arp has
 * entries. It then schedules three ArpTableReader threads at 500, 1000 and 3000 ms, and each one
 * merges the table into the shared ipToMac map. The third reader calls detectAttack, which
 * compares the gateway's MAC with every other entry and sends the verdict to the ResultHandler as
 * message 2. init must run before message 0 so that targetIps and gatewayIp are set; message 1
 * interrupts the reader threads.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArpDetectHandler extends Handler {
    /**
     * Filled by init with hosts .1 to .254 of the local prefix, minus the local and gateway IPs;
     * it stays empty if either address was unknown, and then no queries go out.
     */
    private List<String> targetIps = new ArrayList<String>();
    /**
     * Written by the reader threads and read by detectAttack on another thread, so it is
     * concurrent; values are upper-case MACs. Cleared at each start.
     */
    public Map<String, String> ipToMac = new ConcurrentHashMap<String, String>();
    private String gatewayIp;
    /**
     * Next reader slot; advanced by GroupLauncher on the handler thread each time it fires.
     */
    private int groupIndex;
    private ArpTableReader[] groups = null;
    private Context context;
    private ArpDetector.ResultHandler resultHandler;

    public ArpDetectHandler(Looper looper) {
        super(looper);
    }

    /**
     * The same instance is posted three times, and each run starts a reader for the current
     * groupIndex before advancing it, so the runs at 500, 1000 and 3000 ms get indices 0, 1 and 2.
     */
    private class GroupLauncher implements Runnable {

        ArpTableReader group;

        @Override
        public void run() {
            synchronized (this) {
                group = new ArpTableReader(ArpDetectHandler.this, groupIndex);
                // Keeps a launch from writing past the three slots.
                if (groups.length > groupIndex) {
                    group.thread = new Thread(group,
                            "arp detect Group Index = " + groupIndex);
                    group.thread.setPriority(Thread.MAX_PRIORITY);
                    group.thread.start();
                    groups[groupIndex] = group;
                    groupIndex++;
                }
            }
        }

    }

    /**
     * Slots that were never launched are still null and are skipped; an interrupted reader loses
     * its thread reference.
     */
    private void stopGroups() {
        synchronized (this) {
            if (null != groups) {
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i] != null && groups[i].thread != null) {
                        groups[i].thread.interrupt();
                        groups[i].thread = null;
                    }
                }
            }
        }
    }

    /**
     * One socket is reused for every target and only sends; an IOException ends the loop, so the
     * remaining targets get no query, and the socket is closed either way if it was created.
     */
    private void sendNameQueries() {
        NetbiosNameQuery nbiosquery = null;
        try {
            nbiosquery = new NetbiosNameQuery();
            for (int i = 0; i < targetIps.size(); i++) {
                nbiosquery.setAddress(targetIps.get(i));
                // NetBIOS name service port
                nbiosquery.setPort(137);
                nbiosquery.send();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (nbiosquery != null) {
            nbiosquery.close();
        }
    }

    /**
     * All three launches are posted at once with their own delays. For the last slot,
     * sendNameQueries runs a second time, synchronously, before the 3000 ms launch is posted, so
     * the final reader sees the results of two query rounds.
     */
    private void startGroups() {
        ipToMac.clear();
        groupIndex = 0;
        groups = new ArpTableReader[3];
        GroupLauncher groupLauncher = new GroupLauncher();
        for (int i = 0; i < groups.length; i++) {
            groups[i] = null;
            if (0 == i) {
                postDelayed(groupLauncher, 500);
            } else if (1 == i) {
                postDelayed(groupLauncher, 1000);
            } else {
                sendNameQueries();
                postDelayed(groupLauncher, 3000);
            }
        }
    }

    /**
     * Runs on reader thread 2, not on the handler thread; a result of false means no attack.
     */
    public void detectAttack() {
        boolean result = false;
        String gatewayMac = ipToMac.get(gatewayIp);
        // The gateway's own entry is removed so it is not counted as a duplicate of itself, and
        // the remaining count is stored as the number of connections.
        ipToMac.remove(gatewayIp);

        AppPrefs.setWifiConnectionNum( ipToMac.size() );

        int sameCounter = 0;
        //Case 1: every other entry has the gateway's MAC, no attack is reported
        for (String value : ipToMac.values()) {
            if (value.equals(gatewayMac)) {
                ++sameCounter;
            }
        }
        // This also holds when nothing else was found (0 == 0), and when the gateway MAC is null
        // with an empty map. Example: the gateway has AA, .5 has BB and .7 has AA; the count is 1
        // of 2, so the code goes on to case 2.
        if (sameCounter == ipToMac.size()) {
            Log.i("ArpDetectHandler", "arp attack result:" + result);
            if (null != resultHandler) {
                resultHandler.sendMessage(resultHandler.obtainMessage(2, result));
            }
            return;
        }
        //Case 2: the gateway's MAC also appears for another IP address
        for (String value : ipToMac.values()) {
            if (value.equals(gatewayMac)) {
                Log.i("ArpDetectHandler", "arp attack found");
                /*
                 * check by the diamond probe, if the WiFi match the checked WiFi MAC or diamond probe exists in the WiFi, arp could be false positive and not alert
                */
                try {
                    // A MAC recorded by an earlier clean probe is taken as not an attack, without
                    // probing again.
                    if (AppPrefs.hasWifiCheckDiad(value)) {
                        result = false;
                        Log.i("ArpDetectHandler", "arp detect result:" + result);
                        break;
                    } else {
                        // Broadcast probe with a 1000 ms timeout. probe() returns false only when
                        // a valid reply arrives, and only then is the MAC recorded.
                        DiamondCheck dc = new DiamondCheck("255.255.255.255", 1000);
                        result = dc.probe();
                        if (result) {
                            Log.i("ArpDetectHandler", "arp detect result:" + result);
                            break;
                        }
                        AppPrefs.addWifiCheckDiad(value);

                        Log.i("ArpDetectHandler", "arp detect result:" + result);
                        break;
                    }
                } catch (IOException e) {
                    // Failure to open the probe socket is reported as an attack.
                    result = true;
                    e.printStackTrace();
                    Log.i("ArpDetectHandler", "IOException");
                    break;
                }
            }
        }
        Log.i("ArpDetectHandler", "arp attack result:" + result);
        if (null != resultHandler) {
            resultHandler.sendMessage(resultHandler.obtainMessage(2, result));
        }
    }

    public void init(Context context, ArpDetector.ResultHandler resultHandler) {
        this.context = context;
        this.resultHandler = resultHandler;
        String localIp = NetworkUtils.getLocalIpAddress();
        this.gatewayIp = NetworkUtils.getGatewayIp(this.context);

        if (!TextUtils.isEmpty(localIp) && !TextUtils.isEmpty(this.gatewayIp)) {
            targetIps.clear();
            //Prepare IP list
            int lastDotPosition = localIp.lastIndexOf(".");
            String prefix = localIp.substring(0, lastDotPosition + 1);
            for (int i = 1; i < 255; i++) {
                targetIps.add(prefix + i);
            }
            targetIps.remove(localIp);
            targetIps.remove(this.gatewayIp);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 starts a scan and 1 stops its readers; other codes are ignored.
        switch (msg.what) {
            case 0:
                Log.d("ArpDetectHandler", "receive message: start detect");
                sendNameQueries();
                startGroups();
                break;
            case 1:
                Log.d("ArpDetectHandler", "receive message: stop detect");
                stopGroups();
                break;
            default:
                break;
        }

    }

}
