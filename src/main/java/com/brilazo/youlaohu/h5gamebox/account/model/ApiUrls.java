/*
 * Builds every account endpoint address at class load by appending a fixed path to one base
 * address. The base comes from the "account.host" system property, or from a fixed host chosen by
 * the debug flag when that property is unset.
 */
package com.brilazo.youlaohu.h5gamebox.account.model;

/**
 * 服务器请求地址
 */
public class ApiUrls
{
    /**
     * It is read only while baseUrl is being initialised, so changing it after the class loads has
     * no effect on any address here.
     */
    static boolean debug = true;

    /**
     * System.getProperty returns the second argument only when "account.host" is unset. UserInfo2
     * prefixes this value, with no slash added, to relative avatar paths.
     */
    public static final String baseUrl = System.getProperty("account.host", debug ? "https://h.gamebox.example" : "https://h.dev.gamebox.example");

    /**
     * Each endpoint path is appended to this. Most end in "/", but userIdUrl and
     * userCheckPasswordUrl do not.
     */
    public static final String baseUrlWithSlash = baseUrl + "/";
    
    /**
     * 获取userId的接口
     */
    public static final String userIdUrl = baseUrlWithSlash + "app/user/getuid";

    /**
     * 第三方登录绑定的接口
     */
    public static final String bindUrl = baseUrlWithSlash + "app/oauth/bind/";
    
    /**
     * 登录之后绑定第三方的接口
     */
    public static final String afterLoginBindUrl = baseUrlWithSlash + "app/oauth/afterloginbind/";

    /**
     * 注册流程接口
     */
    public static final String regFlowUrl = baseUrlWithSlash + "app/reg/flow/";

    /**
     * 发送短信验证码接口
     */
    public static final String smsSenderUrl = baseUrlWithSlash + "app/sender/smsapp/";

    /**
     * 用户短信接口
     */
    public static final String userSmsUrl = baseUrlWithSlash + "app/user/sms/";

    /**
     * 手机号绑定接口
     */
    public static final String mobileBindUrl = baseUrlWithSlash + "app/mobile/bind/";

    /**
     * 重置密码接口
     */
    public static final String resetPasswordUrl = baseUrlWithSlash + "app/passwd/doreset/";
    
    /**
     * 登录接口
     */
    public static final String loginIUrl = baseUrlWithSlash + "app/login/i/";
    
    /**
     * 登录接口
     */
    public static final String loginHUrl = baseUrlWithSlash + "app/login/h/";
    
    /**
     * 登出接口
     */
    public static final String logoutUrl = baseUrlWithSlash +"app/logout/";
    
    /**
     * 设置个性签名的接口
     */
    public static final String signatureUrl = baseUrlWithSlash + "app/user/signnature/";
    
    /**
     * 设置昵称的接口
     */
    public static final String nicknameUrl = baseUrlWithSlash + "app/profile/nickname/";
    
    /**
     * 更换绑定手机号的接口
     */
    public static final String mobileChangeUrl = baseUrlWithSlash + "app/mobile/change/";
    
    /**
     * 修改密码接口
     */
    public static final String passwordChangeUrl = baseUrlWithSlash + "app/passwd/change/";
    
    /**
     * 上传头像接口
     */
    public static final String profileUploadUrl = baseUrlWithSlash + "app/profile/upload/";
    
    /**
     * 校验用户密码
     */
    public static final String userCheckPasswordUrl = baseUrlWithSlash + "app/user/checkPassword";
    
    /**
     * 判断密码是否正确
     */
    public static final String passwordCheckUrl = baseUrlWithSlash + "app/passwd/checkpassword/";
    
    /**
     * 判断手机号是否被注册
     */
    public static final String checkMobileExistUrl = baseUrlWithSlash + "app/reg/checkmobileexist/";
    
    /**
     * 绑定账号接口
     */
    public static final String bindAccountUrl = baseUrlWithSlash + "app/bind/account/";
}
