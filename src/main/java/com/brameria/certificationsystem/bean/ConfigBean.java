/*
 * Holds a configuration version string and a list of key/value items, filled only through fields
 * since no setters exist.
 */
package com.brameria.certificationsystem.bean;

import java.util.List;

/**
 * 配置表：配置版本号和配置项列表
 */
public class ConfigBean {

    private String configVersion;
    /**
     * Null, not empty, when the source has no configList; items keep source order and duplicate
     * keys stay as separate entries.
     */
    private List<ConfigListBean> configList;

    public String getConfigVersion() {
        return configVersion;
    }

    public List<ConfigListBean> getConfigList() {
        return configList;
    }

    /**
     * 配置项：键和值
     */
    public static class ConfigListBean {
        private String itemKey;
        private String itemVal;

        public String getItemKey() {
            return itemKey;
        }

        public String getItemVal() {
            return itemVal;
        }
    }
}
