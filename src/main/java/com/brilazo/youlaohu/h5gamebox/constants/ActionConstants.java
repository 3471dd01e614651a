package com.brilazo.youlaohu.h5gamebox.constants;

/**
 * Action strings for local broadcasts; sender and receiver must use exactly these values.
 */
public class ActionConstants {
    // 支付成功后发送的本地广播.
    public static String PAY_SUCCESS_ACTION = "com_brilazo_youlaohuaction_pay_success";
    // 获取头图的广播.
    public static String GET_HEAD_IMG_ACTION = "com_brilazo_youlaohuaction_get_head_img";

}
