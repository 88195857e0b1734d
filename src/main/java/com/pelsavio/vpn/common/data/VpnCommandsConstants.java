package com.pelsavio.vpn.common.data;

/**
 * Shared names, codes, timings and broadcast actions that let the VPN service, the charon service,
 * the watchdog and the UI talk to each other. Command codes are small ints grouped under one of
 * three command keys, and the groups reuse the same numbers, so a receiver must know which key
 * carried a code before reading it. Every time value is in milliseconds. All fields are
 * compile-time constants, so callers hold copies of the values and must be rebuilt when one
 * changes.
 */
public class VpnCommandsConstants {
    
    /**
     * Names of the three command channels, each with its own code set below.
     */
    public static final String CHARON_VPN_COMMAND = "CHARON_VPN_COMMAND";
    public static final String VPN_COMMAND = "VPN_COMMAND";
    public static final String WATCHDOG_COMMAND = "WATCHDOG_COMMAND";
    public static final int CODE_START_LOCAL_VPN = 1;
    public static final int CODE_START_CLOUD_VPN = 2;
    public static final int CODE_STOP_VPN = 3;
    public static final int CODE_UPDATE_VPN_VERSION = 4;
    public static final int CODE_ENABLE_PRODUCT = 4;
    public static final int CODE_IS_PRODUCT_ENABLE = 5;    
    public static final int CODE_UPDATE_CONFIG = 6;
    /**
     * Charon codes 1 to 3 use the same numbers as the VPN start and stop codes but belong to
     * CHARON_VPN_COMMAND.
     */
    public static final int CODE_START_CHARON_LOCAL = 1;
    public static final int CODE_START_CHARON_CLOUD = 2;
    public static final int CODE_STOP_CHARON       = 3;
    /**
     * Result codes for setting up the VPN start at 1, so 0 is not a defined result.
     */
    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_NO_ERROR = 1;
    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_UNKNOW_STATUS = 2;
    // watch dog
    public static final int CODE_WATCHDOG_PROXY_ENABLED = 1;
    /**
     * The watchdog codes run from 1 to 6 and are read under WATCHDOG_COMMAND.
     */
    public static final int CODE_WATCHDOG_VPN_DISCONNECTED = 2;
    public static final int CODE_WATCHDOG_VPN_SWITCH = 3;
    public static final int CODE_WATCHDOG_VPN_ASK_LATER = 4;
    public static final int CODE_WATCHDOG_VPN_NEVER_ASK = 5;
    public static final int CODE_WATCHDOG_NEW_WAKEUP = 6;


    /**
     * 5000 ms is 5 seconds.
     */
    public static final long VPN_STOP_COMMAND_TIMEOUT = 5000L;
    public static final long VPN_STATUS_CHECK_INTERVAL = 5000L;
    /**
     * 20000 ms, so connection checks run every 20 seconds.
     */
    public static final long VPN_CONNECTION_CHECK_INTERVAL = 20000L;
    public static final long VPN_CONNECTION_CHECK_INTERVAL_DELAY = 5000L;
    /**
     * A retry count of 2, not a time, even though it is declared long.
     */
    public static final long VPN_CONNECTION_CHECK_RETRY = 2;
    
    // watch dog
    public static final long WATCHDOG_CHECK_SERVICE_INTERVAL = 30000L; // 30 sec
    public static final long WATCHDOG_START_MONITOR_DELAY = 10000L; // 10 sec
    /**
     * Milliseconds like the others: 1000 is one second.
     */
    public static final long WATCHDOG_WAKE_UP_NEW_DELAY_SEC = 1000L;
    /**
     * 1000 * 2 = 2000 ms between echo acknowledgements.
     */
    public static final long WATCHDOG_ECHO_ACK_INTERVAL = 1000L * 2;

    
    /**
     * Probe target for connection checks, in the same private address range as VPN_DEFAULT_IP.
     */
    public static final String VPN_CHECK_CONNECTION_REMOTE_SERVER = "http://192.168.9.10/yamato_monitor";
    public static final String VPN_DEFAULT_IP = "192.168.9.9";
    public static final long VPN_CONNECTION_CHECK_HTTP_MIN_TIMEOUT = 10000L;
    public static final long UPDATE_MUP_ACCOUNT = 30000L; // 30 sec
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, which is 6 hours; the int arithmetic stays below
     * Integer.MAX_VALUE.
     */
    public static final long UPDATE_POLICY_DELAY = 1000L * 60 * 60 * 6; // update for white list 6 hr
    public static final long TRUSTED_CERT_CHECK_INTERVAL = 60000L;
    
    /**
     * 30000 ms, typed int rather than long.
     */
    public static final int HTTP_GET_TIMOUT = 30000;
    
    public static final String YAMTAO_TRUSTED_ROOT_CA_NAME = "PelsaVio Trust CA";
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, computed in int arithmetic under the 2,147,483,647
     * limit before widening to long; despite the _SEC suffix the value is in milliseconds.
     */
    public static final long WATCHDOG_ASK_LATER_DELAY_SEC = 1000 * 60 * 60 * 24; // 1 day
    /**
     * 1000 * 10 * 1 = 10,000 ms, the short beta delay.
     */
    public static final long WATCHDOG_ASK_LATER_DELAY_SEC_BETA = 1000 * 10 * 1; // 10 sec
    /**
     * VpnSqliteHelper builds DATABASE_FULL_PATH from this folder name, so renaming it moves where
     * the database is looked for, and the next construction creates a new empty one.
     */
    public static final String YAMATO_LOCATION = "yamato";
    
    /**
     * Broadcast action strings must match exactly between sender and receiver, so a change must
     * reach both sides.
     */
    public static final String BROADCAST_STOP_HOST_SERVICE = "com.pelsavio.vpn.comm.STOP";
    public static final String BROADCAST_RESTART_SERVICE_BY_WATCHDOG = "com.pelsavio.vpn.comm.RESTART";
    public static final String BROADCAST_REBIND_SERVICE_TO_HOST = "com.pelsavio.vpn.comm.REBIND";
    public static final String BROADCAST_CHARON_SERVICE_ON = "com.pelsavio.vpn.comm.SERVICE_ON";
    public static final String BROADCAST_CHARON_SERVICE_OFF = "com.pelsavio.vpn.comm.SERVICE_OFF";
    public static final String BROADCAST_CHARON_SERVICE_FAIL = "com.pelsavio.vpn.comm.SERVICE_FAIL";
    
    public static final String BROADCAST_DISABLE_PRODUCT_DISCONNECT_VPN = "com.pelsavio.vpn.disable.product.VPN_DISCONNECTED";
    public static final String BROADCAST_DISABLE_PRODUCT = "com.pelsavio.vpn.DISABLE_PRODUCT";

    public static final String BROADCAST_VPN_STATE_DISABLE = "com.pelsavio.vpn.state.DISABLE";
    public static final String BROADCAST_VPN_STATE_CONNECTED = "com.pelsavio.vpn.state.CONNECTED";
    public static final String BROADCAST_VPN_STATE_CONNECTING = "com.pelsavio.vpn.state.CONNECTING";

    public static final String BROADCAST_PROXY_USED = "com.pelsavio.vpn.PROXY_USED";
    
    // watch dog
    public static final String BROADCAST_WATCHDOG_RECV = "com.pelsavio.vpn.watchdog.recv_echo";
    public static final String BROADCAST_WATCHDOG_ACK = "com.pelsavio.vpn.watchdog.ack_alive";
    public static final String BROADCAST_WATCHDOG_MONITOR_PROXY_ENABLED = "com.pelsavio.vpn.watchdog.PROXY_ENABLED";
    public static final String BROADCAST_WATCHDOG_MONITOR_CRASH = "com.pelsavio.vpn.watchdog.CRASH";
    public static final String BROADCAST_WATCHDOG_VPN_DISCONNECTED = "com.pelsavio.vpn.watchdog.VPN_DISCONNECTED";

    public static final String BROADCAST_WATCHDOG_UI_CMD_VPN_ASK_LATER = "com.pelsavio.vpn.watchdog.ASK_LATER";
    public static final String BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK = "com.pelsavio.vpn.watchdog.NEVER_ASK";
    // vpn watch dog will send this to watch dog to wake up watchdog to global state
    public static final String BROADCAST_WATCHDOG_VPN_GLOBAL = "com.pelsavio.vpn.watchdog.GLOBAL";
    // vpn screen watch dog will use this to wake up watchdog that this is not newly setup
    public static final String BROADCAST_WATCHDOG_WHO_IS_ALIVE_BACK = "com.pelsavio.vpn.watchdog.WHO_IS_ALIVE_BACK";
    
    public static final String BROADCAST_SWITCH_VPN_SERVICE = "com.pelsavio.vpn.VPN_SWITCH";
    public static final String BROADCAST_BIND_NEW_VPN_SERVICE = "com.pelsavio.vpn.BIND_NEW_VPN";
    
    // ui vpn
    public static final String BROADCAST_UI_VPN_DISCONNECTED = "com.pelsavio.vpn.ui.VPN_DISCONNECTED";
    public static final String BROADCAST_UI_VPN_REBOOT = "com.pelsavio.vpn.ui.REBOOT";
    
    
    /**
     * Names of extra values sent with the broadcasts above.
     */
    public static final String KEY_TIME = "KEY_TIME";
    public static final String KEY_PRODUCT_PKG = "KEY_PRODUCT_PKG";
    public static final String KEY_VPN_DISCONNECTED_TYPE = "KEY_VPN_DISCONNECTED_TYPE";
    public static final String KEY_VPN_GLOBAL_STATE = "KEY_VPN_GLOBAL_STATE";
    public static final String KEY_ASK_LATER = "KEY_ASK_LATER";
    
    /**
     * Compile-time boolean: code that branches on it takes a fixed branch, decided when the caller
     * is compiled.
     */
    public static final boolean IS_PRODUCTION = true;
    
     /**
      * Locale tags compared as plain text.
      */
     public static final String TERRA_LOCALE = "en-US";
     public static final String TERRA_LOCALE_JP = "JA-JP";
     public static final String TERRA_LOCALE_TW = "zh-TW";
    
    
    /**
     * Marker text and package names that identify the test apps.
     */
    public static final String TEST_APP_LOG_PREFIX = "this is testing app";
    public static final String TEST_APP_PKG = "com.pelsavio.vpn.module";
    public static final String TEST_APP_DIRECTPASS_PKG = "com.pelsavio.vpn.directpass";
    
    
    // when proxy port occupied by other app, charon give us alarm
    public static final String CHARON_PROXY_PORTS = "CHARON_PROXY_PORTS";
    
    
}
