/*
 * The outer class holds no state and only scopes InfoBean, which carries a payment order number
 * plus the id, path and build type of a mini program to launch.
 */
package com.brameria.certificationsystem.bean;

/**
 * 商品支付内容
 */
public class ShopContentBean {

    /**
     * 小程序支付参数，由fastjson解析
     */
    public static class InfoBean {
        /**
         * 支付订单号
         */
        private String payOrderNum;
        /**
         * Identifier of the mini program to launch; no format is checked here.
         */
        private String miniId;
        /**
         * Page path inside the mini program; stays null if the source data omits it.
         */
        private String miniPath;
        /**
         * 小程序版本：test、preview或release
         */
        private String miniType;

        public String getPayOrderNum() {
            return payOrderNum;
        }

        public void setPayOrderNum(String payOrderNum) {
            this.payOrderNum = payOrderNum;
        }

        public String getMiniId() {
            return miniId;
        }

        public void setMiniId(String miniId) {
            this.miniId = miniId;
        }

        public String getMiniPath() {
            return miniPath;
        }

        public void setMiniPath(String miniPath) {
            this.miniPath = miniPath;
        }

        public String getMiniType() {
            return miniType;
        }

        public void setMiniType(String miniType) {
            this.miniType = miniType;
        }
    }
}
