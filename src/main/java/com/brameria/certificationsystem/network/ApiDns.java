/*
 * Resolves hostnames for OkHttp through the system resolver, then reorders the results so IPv4
 * addresses come before IPv6 ones.
 */
package com.brameria.certificationsystem.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * 自定义域名解析
 */
public class ApiDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        } else {
            try {
                List<InetAddress> result = new ArrayList<>();
                // Failures from getAllByName propagate as UnknownHostException. Each IPv4 address
                // is inserted at the front, so IPv4 entries end up reversed: [v4a, v6a, v4b]
                // becomes [v4b, v4a, v6a].
                for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                    // IPv4地址优先
                    if (inetAddress instanceof Inet4Address) {
                        result.add(0, inetAddress);
                    } else {
                        result.add(inetAddress);
                    }
                }
                return result;
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour");
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    }
}
