package com.pelsavio.vpn.common;

parcelable TmVPNVersionInfo;
