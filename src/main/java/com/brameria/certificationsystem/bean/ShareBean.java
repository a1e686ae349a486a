package com.brameria.certificationsystem.bean;

public class ShareBean {

    private String copyRightImgs;
    private String blockChainImgs;

    public String getBlockChainImgs() {
        return blockChainImgs;
    }

    public void setBlockChainImgs(String blockChainImgs) {
        this.blockChainImgs = blockChainImgs;
    }

    public String getCopyRightImgs() {
        return copyRightImgs;
    }

    public void setCopyRightImgs(String copyRightImgs) {
        this.copyRightImgs = copyRightImgs;
    }
}
