/*
 * Compares two dotted version strings numerically, one segment at a time.
 */
package com.brameria.certificationsystem.utils;

/**
 * 通用工具类
 */
public class Utils {

    /**
     * 比较版本号，如 1.0.10 与 1.0.9，按点分隔逐段比较数字，缺少的段按0算
     *
     * @param serverVersion    服务器上的版本号
     * @param installedVersion 已安装的版本号
     * @return 服务器版本比已安装版本新时返回true
     */
    public static boolean compareVersions(String serverVersion, String installedVersion) {
        String[] serverParts = serverVersion.split("\\.");
        String[] installedParts = installedVersion.split("\\.");
        int length = Math.max(serverParts.length, installedParts.length);
        for (int i = 0; i < length; i++) {
            // A missing segment counts as 0, so 1.0 equals 1.0.0; numeric parsing makes 1.0.10
            // newer than 1.0.9, which string order would not; a non-numeric part such as 1.0-beta
            // throws NumberFormatException.
            int serverPart = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
            int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            if (serverPart != installedPart) {
                // The first differing segment decides; for example, 2.1 against 2.0.5 returns true
                // at index 1.
                return serverPart > installedPart;
            }
        }
        // Equal versions do not count as newer.
        return false;
    }
}
