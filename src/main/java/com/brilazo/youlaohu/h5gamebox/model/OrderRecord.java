/*
 * Payment order entry whose only logic is in setTimestamp, which turns a seconds value into
 * milliseconds and caches a "yyyy-MM-dd HH:mm" string for display; the other fields are plain
 * values.
 */
package com.brilazo.youlaohu.h5gamebox.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderRecord {
    private String productId;
    private String productName;
    private String payType;
    private String orderId;
    private String status;
    private String remark;
    private long timestamp;
    private String formattedTime;

    public String getFormattedTime() {
        return formattedTime;
    }

    // 时间戳单位为秒
    public void setTimestamp(long timestamp) {
        // The seconds value is multiplied by 1000 as a long (90 becomes 90000 ms);
        // SimpleDateFormat is built without a time zone or locale, so the text follows the device
        // defaults. formattedTime stays null until this is called.
        this.timestamp = timestamp * 1000l;
        Date data = new Date(this.timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formattedTime = format.format(data);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
