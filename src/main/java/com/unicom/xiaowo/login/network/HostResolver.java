/*
 * Turns a host into the text of its first IPv4 address, and turns such text into an int with the
 * first part in the lowest byte. An unknown host gives the empty string, and malformed text gives
 * -1.
 */
package com.unicom.xiaowo.login.network;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 域名解析，以及IPv4地址转换成路由请求使用的整数
 */
final class HostResolver {

    /**
     * 解析主机的IPv4地址
     *
     * @param host 域名或IP
     * @return IPv4地址文本，解析不到时为空串
     */
    static String resolveAddress(String host) {
        // An empty host would resolve to the loopback address.
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        try {
            // IPv6 entries are skipped, so a host with only IPv6 addresses also gives the empty
            // string.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
        }
        return "";
    }

    /**
     * IPv4地址转整数，第一段在最低字节，如 1.2.3.4 为 0x04030201
     *
     * @param ip IPv4地址文本
     * @return 不是IPv4地址时返回-1
     */
    static int addressToInt(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        int address = 0;
        try {
            for (int i = 3; i >= 0; i--) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return -1;
                }
                address = (address << 8) | part;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return address;
    }
}
