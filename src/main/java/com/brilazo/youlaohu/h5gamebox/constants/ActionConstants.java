/*
 * Holds the action strings for local broadcasts. NavigationHelper.finishPay sends
 * PAY_SUCCESS_ACTION after a successful payment.
 */
package com.brilazo.youlaohu.h5gamebox.constants;

public class ActionConstants {
    // 支付成功后发送的本地广播.
    public static String PAY_SUCCESS_ACTION = "com_brilazo_youlaohuaction_pay_success";
    // 获取头图的广播.
    public static String GET_HEAD_IMG_ACTION = "com_brilazo_youlaohuaction_get_head_img";
    // 选择头像 (用户资料页打开图片选择时的 action).
    public static String SELECT_HEAD_ACTION = "com_brilazo_youlaohuaction_select_head";
    // 我的页面: 立即刷新用户信息.
    public static String refreshNowAction = "com_brilazo_youlaohuaction_refresh_now";
    public static String userRefreshAction = "com_brilazo_youlaohuaction_user_refresh";
    // 支付成功后刷新余额 (页面不在前台时留到 onResume).
    public static String refreshOnResumeAction = PAY_SUCCESS_ACTION;
    /**
     * This field and refreshOnResumeAction copy the PAY_SUCCESS_ACTION string at class
     * initialization, so receivers of either one get the pay-success broadcast. The fields are not
     * final, and reassigning one later does not update the others.
     */
    public static String balanceRefreshAction = PAY_SUCCESS_ACTION;

}
