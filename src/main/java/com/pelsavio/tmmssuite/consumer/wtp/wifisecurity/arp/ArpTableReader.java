/*
 * Takes one snapshot of /proc/net/arp on its own thread and merges new IP-to-MAC pairs into the
 * owner's shared ipToMac map. foundEntries counts only the pairs this reader added, for the log
 * line. The reader with index 2 starts last and then triggers detectAttack.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArpTableReader implements Runnable {

    public Thread thread;
    private int groupIndex;
    private Map<String , String> foundEntries;
    private ArpDetectHandler owner;
    public ArpTableReader (ArpDetectHandler handler, int groupIndex) {
        foundEntries = new HashMap<String , String>();
        this.owner = handler;
        this.groupIndex = groupIndex;
    }

    /**
     * The header line is skipped. The IP is the text up to the first space, and the MAC is the
     * first regex match on the line.
     */
    public void readArpTable() {
        String filePath = "/proc/net/arp";
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            if (br != null) {
                String str = br.readLine();
                // ignore the first line
                while ((str = br.readLine()) != null) {
                    String ip = str.substring(0, str.indexOf(" "));
                    String regExp = "((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})";
                    Matcher matcher = Pattern.compile(regExp).matcher(str);
                    if (matcher.find()) {
                        String mac = matcher.group(1);
                        // Entries with an all-zero MAC are not recorded.
                        if(mac.equals("00:00:00:00:00:00")){
                            continue;
                        }
                        String existMac = owner.ipToMac.get(ip);
                        // The first reader to see an IP wins, and a later MAC for that IP is
                        // ignored. Upper-casing keeps the string comparisons in detectAttack
                        // consistent.
                        if(TextUtils.isEmpty(existMac)){
                            foundEntries.put(ip, mac.toUpperCase(Locale.US));

                            owner.ipToMac.put(ip ,mac.toUpperCase(Locale.US));
                        }

                    }
                }
                br.close();
            }
        } catch (FileNotFoundException e) {
            // On a read error the map keeps what was read, and reader 2 still runs detectAttack.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        readArpTable();
        Log.d("ArpDetectRunnable", "arp detect group: " + groupIndex + " find " + foundEntries.size() + " IP_MAC");
        // Only the last reader, launched at 3000 ms, decides.
        if (groupIndex == 2) {
            owner.detectAttack();
        }
    }
}
