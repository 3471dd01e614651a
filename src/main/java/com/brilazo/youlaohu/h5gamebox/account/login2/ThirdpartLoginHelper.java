/*
 * Runs third-party sign-in through QQ, Weibo or WeChat and binds the resulting identity to the app
 * account. Each flow gathers an access token, a platform user id and profile fields in its own
 * way, then calls thirdpartLogin, which posts them to the bind endpoint. On success it marks the
 * platform bound in the stored UserInfo2, saves the token and id in the "oauth" preferences, and
 * reports through LoginCallback. The host activity must forward onActivityResult so QQ and Weibo
 * results arrive, and call onDestroy to unregister the WeChat broadcast receiver. The
 * progressDialog, qqUserInfo and accessToken fields carry state between these asynchronous steps.
 */
package com.brilazo.youlaohu.h5gamebox.account.login2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.AppConfig;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.StringPair;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdpartLoginHelper {
    private final String tag = "ThirdpartLoginHelper";

    Activity activity;
    private AuthInfo authInfo;
    // 打开sina客户端进行账号授权操作
    private SsoHandler ssoHandler;

    /**
     * These names are sent as the "from" parameter, and thirdpartLogin compares them
     * case-insensitively to choose which bound flag and preference keys to set.
     */
    private final String weixinPlatform = "weixin";
    private final String qqPlatform = "qq";
    private final String weiboPlatform = "weibo";

    //------------------------------------------------
    // qq
    //------------------------------------------------
    Tencent tencent;
    /**
     * Shared by all three flows; showProgress replaces the reference on every call, so later
     * dismiss calls only reach the most recently shown dialog.
     */
    private android.support.v7.app.AlertDialog progressDialog;
    /**
     * Receives the QQ login result from both tencent.login and onActivityResult; a null or "{}"
     * result stops the flow here, with no dialog shown and no callback.
     */
    IUiListener qqListener = new BaseQqListener() {
        @Override
        protected void onUserInfo(JSONObject jsonObject) {
            if (jsonObject== null || TextUtils.isEmpty(jsonObject.toString()) || jsonObject.toString().equals("{}")) {
                return;
            }
            // The token must be set on the Tencent instance before the UserInfo request is built,
            // because that request takes its credentials from tencent.getQQToken().
            setQqToken(jsonObject);
            //获取个人信息
            UserInfo mInfo = new UserInfo(activity, tencent.getQQToken());
            mInfo.getUserInfo(new QqLoginListener(activity, "get_simple_userinfo"));

            // first holds the access token and second the openid; handleMessage reads them when
            // the profile arrives, and a missing key leaves the pair partly filled because the
            // exception is swallowed.
            qqUserInfo = new StringPair();
            try {
                qqUserInfo.second = jsonObject.getString("openid");
                qqUserInfo.first = jsonObject.getString("access_token");
            } catch (JSONException e) {
            }
        }
    };
    /**
     * Casts every completed response to JSONObject and hands it to onUserInfo; cancel and error
     * end the flow silently.
     */
    class BaseQqListener implements IUiListener {
        protected void onUserInfo(JSONObject json) {
        }
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
            //执行登录的方法
            JSONObject json = (JSONObject) response;
            onUserInfo(json);
        }
        @Override
        public void onError(UiError e) {
        }
    }

    StringPair qqUserInfo;
    /**
     * Handles the QQ profile request; each callback becomes a Handler message, so the profile is
     * processed on the handler's looper rather than the SDK's callback thread.
     */
    class QqLoginListener implements IUiListener {

        private Context context;

        private boolean cancelled;

        /**
         * Creating the listener opens the progress dialog, which is why every message reaching
         * handleMessage dismisses it first, whatever its code.
         */
        public QqLoginListener(Context context, String type) {
            this.context = context;
            showProgress();
        }

        /**
         * Built with no explicit Looper, so it is tied to the looper of the thread that creates
         * the listener.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // Only code 0 (profile received) continues to the bind call; codes 1 (error) and 2
                // (cancel) just close the dialog.
                switch (msg.what) {
                    case 0:
                        JSONObject loginInfo = (JSONObject) msg.obj;
                        try {
                            String userName = loginInfo.getString("nickname");
                            String avatar = loginInfo.getString("figureurl_qq_1");
                            String avatarHd = loginInfo.getString("figureurl_qq_2");
                            String sGender = loginInfo.getString("gender");
                            // Maps the QQ gender text to the one-letter code sent to the server:
                            // "男" gives M, "女" gives F, and anything else, such as an empty
                            // string, gives U.
                            String gender = sGender.equalsIgnoreCase("男") ? "M" : sGender.equalsIgnoreCase("女") ? "F" : "U";
                            // QQ supplies no union id, so an empty string is sent for it.
                            thirdpartLogin(qqUserInfo.first, qqPlatform, qqUserInfo.second, "", userName, avatar, avatarHd, gender);

                        } catch (JSONException e) {
                            // A missing profile field ends the flow here: the dialog is already
                            // closed and no bind request or callback follows.
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void onCancel() {
            if (!cancelled) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Object loginInfo) {
            if (!cancelled) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = loginInfo;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(UiError error) {
            if (!cancelled) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        }
    }

    //------------------------------------------------
    // weibo
    //------------------------------------------------
    private WeiboAuthListener weiboListener; // 微博认证监听
    private Oauth2AccessToken cachedWeiboToken; // 从本地缓存中读取token

    /**
     * Handles the Weibo SSO result: a valid token is saved, then the user's profile is requested,
     * and weiboRequestListener continues to the bind call.
     */
    private class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            
            // An invalid or unparsable token ends the flow without any message to the user.
            if (accessToken != null && accessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(activity
                        .getApplicationContext(), accessToken);

                // Kept in a field because the profile callback receives only the JSON text and
                // still has to send this token to the bind endpoint.
                ThirdpartLoginHelper.this.accessToken = accessToken.getToken();

                // 登录成功后获取token，并从sina服务端请求用户信息
                Oauth2AccessToken mAccessToken = AccessTokenKeeper
                        .readAccessToken(activity
                                .getApplicationContext());
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    UsersAPI usersAPI = new UsersAPI(
                            mAccessToken);
                    // The uid comes from the token read back from preferences, and UsersAPI.show
                    // needs it as a number.
                    long uid = Long.parseLong(mAccessToken
                            .getUid());

                    usersAPI.show(activity, uid,
                            weiboRequestListener);
                }
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity,
                    "授权取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity,
                    e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    String accessToken;
    /**
     * Turns the Weibo profile JSON into bind parameters; an empty or "{}" body stops here, and a
     * request exception is ignored.
     */
    RequestListener weiboRequestListener = new RequestListener() {
        @Override
        public void onComplete(String s) {
            if (TextUtils.isEmpty(s) || s.equals("{}") || TextUtils.isEmpty(s)) {
                return;
            }

            User user = User.parse(s);

            // Weibo gender codes other than M or F, compared case-insensitively, are sent as U.
            String gender = "U";
            if (user.gender.equalsIgnoreCase("M")) {
                gender = "M";
            } else if (user.gender.equalsIgnoreCase("F")) {
                gender = "F";
            }
            thirdpartLogin(accessToken, weiboPlatform, user.idstr, "", user.screen_name, user.profile_image_url, user.avatar_large, gender);
        }
        @Override
        public void onWeiboException(WeiboException e) { }
    };

    //--------------------------------------------------

    public interface LoginCallback {
        /**
         * Called by notifyLogin only after a successful bind, with an empty error string and the
         * updated user.
         */
        void onLoginResult(String error, UserInfo2 user);
    }
    LoginCallback callback;

    private WechatLoginReceiver wechatReceiver;

    /**
     * Continues a WeChat login that is finished elsewhere in the app and delivered as a local
     * broadcast carrying the user under "_user" plus token, openid and unionid strings.
     */
    class WechatLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && "com.brilazo.youlaohu.h5gamebox.action_weichat_login".equals(action)) {
                UserInfo2 userInfo = (UserInfo2) intent.getSerializableExtra("_user");
                // Without a "_user" extra the broadcast is ignored and no dialog is opened.
                if (userInfo != null) {
                    String accessToken = intent.getStringExtra("_access_token");
                    String openId = intent.getStringExtra("_open_id");
                    String unionId = intent.getStringExtra("_unionid");
                    // The dialog is opened here because thirdpartLogin closes it when the request
                    // fails, succeeds or finds no network.
                    showProgress();
                    // WeChat supplies one avatar URL, so it is sent as both the normal and the HD
                    // avatar.
                    thirdpartLogin(accessToken, weixinPlatform, openId, unionId, userInfo.nickname, userInfo.avatarUrl, userInfo.avatarUrl, userInfo.gender);
                }
            }
        }
    }

    /**
     * Sets up both SDKs and registers the WeChat receiver, so the login and onActivityResult
     * methods can be used as soon as construction returns.
     */
    public ThirdpartLoginHelper(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        createTencent();
        initWeibo();

        wechatReceiver = new WechatLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilazo.youlaohu.h5gamebox.action_weichat_login");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(wechatReceiver, filter);
    }

    /**
     * Must be called when the host activity is destroyed; otherwise the receiver stays registered
     * with the LocalBroadcastManager.
     */
    public void onDestroy(){
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(wechatReceiver);
        }
    }

    private void createTencent(){
        tencent= Tencent.createInstance(AppConfig.appId, activity);
    }


    /**
     * The SsoHandler created here is required by both loginWeibo and onActivityResult, which is
     * why the constructor runs this first.
     */
    private void initWeibo(){
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.gamebox.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboListener = new WeiboLoginListener();
        cachedWeiboToken = AccessTokenKeeper.readAccessToken(activity);
        ssoHandler = new SsoHandler(activity, authInfo);

    }

    /**
     * Saves the user before invoking the callback, so the callback can read the updated bound
     * flags from AccountManager.
     */
    private void notifyLogin(String error, UserInfo2 user) {
        AccountManager.saveUserInfo(activity, user);
        if (callback != null)
            callback.onLoginResult("", user);
    }

    /**
     * Posts the third-party identity to the bind endpoint. from must be one of the three platform
     * names. It selects the SharedPreferences keys written on success, and an unknown value still
     * marks no platform as bound. With no network, a toast is shown and any open progress dialog
     * is closed.
     */
    private void thirdpartLogin(final String accessToken, final String from,
                                final String oauthId, String unionId,
                                String userName, String avatar, String avatarHd,
                                String gender) {
        // Closes any open dialog here too, because the WeChat and QQ paths open one before calling
        // this method.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // 添加参数
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("oauth_id", oauthId);
        params.put("unionid", unionId);
        params.put("username", userName);
        params.put("avatar", avatar);
        params.put("avatarhd", avatarHd);
        params.put("device", "android");
        params.put("from", from);

        HttpClient.post(activity, ApiUrls.afterLoginBindUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (responseBody != null && responseBody.length > 0) {
                    String content = AppUtils.decodeUtf8(responseBody);
                    Toast.makeText(ThirdpartLoginHelper.this.activity, content, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // An empty success body only closes the dialog, with no message and no callback.
                if (responseBody != null && responseBody.length > 0) {
                    String content = AppUtils.decodeUtf8(responseBody);
                    boolean status = false;
                    String msg = null;
                    // Both "status" and "msg" are required: for {"status":true} the getBoolean
                    // call sets status to true, getString("msg") then throws, and the catch resets
                    // status to false, so the exception text is shown and nothing is bound.
                    try {
                        JSONObject json = new JSONObject(content);
                        status = json.getBoolean("status");
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        showError("绑定第三方出错了", e.getMessage(), true, activity.getResources().getString(R.string.positive), "");
                        status = false;
                    }

                    if (status) {
                        // 设置用户信息
                        UserInfo2 user = AccountManager.getUserInfo(activity);
                        SharedPreferences sharedPref = activity.getSharedPreferences("oauth", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // 保存accessToken, 用于判断是否有绑定对应第三方
                        if (from.equalsIgnoreCase(qqPlatform)) {
                            user.bindQq = true;
                            if (!TextUtils.isEmpty(accessToken))
                                editor.putString("QQaccessToken", accessToken);
                            if (!TextUtils.isEmpty(oauthId))
                                editor.putString("QQremoteUserId", oauthId);
                        } else if (from.equalsIgnoreCase(weiboPlatform)) {
                            user.bindWeibo = true;
                            if (!TextUtils.isEmpty(accessToken))
                                editor.putString("SiNaaccessToken", accessToken);
                            if (!TextUtils.isEmpty(oauthId))
                                editor.putString("SiNaUserId", oauthId);
                        } else if (from.equalsIgnoreCase(weixinPlatform)) {
                            user.bindWeixin = true;
                            if (!TextUtils.isEmpty(accessToken))
                                editor.putString("WeiChatccessToken", accessToken);
                            if (!TextUtils.isEmpty(oauthId))
                                editor.putString("WeiChatUserId", oauthId);
                        }
                        // commit writes synchronously, so the saved token and id are in place
                        // before the callback runs.
                        editor.commit();
                        notifyLogin(from, user);
                    } else {
                        showError("绑定第三方出错了", msg, true, activity.getResources().getString(R.string.positive), "");
                    }
                }
            }
        });

    }

    /**
     * Only content is shown, as a short toast.
     */
    private void showError(String msg, String content, boolean cancelable, String positiveText, String negativeText) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }
    /**
     * 将qq登录成功返回的信息设置到tencent对象中
     */
    final void setQqToken(JSONObject response){
        try {
            String token = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)){
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        }catch(Exception e) {
        }
    }

    //回调
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);

        // SSO 授权回调
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * The QQ result arrives in qqListener, through this listener or through onActivityResult;
     * unlike the other two flows there is no network check here.
     */
    public void loginQq(){
        tencent.login(activity, "all", qqListener);
    }

    public void loginWeibo(){
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
            return;
        }
        // The SSO result reaches weiboListener once the host forwards it through onActivityResult.
        ssoHandler.authorize(this.weiboListener);
    }

    public void loginWechat(){
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The WeChat response does not come back to this class directly; login continues only when
        // wechatReceiver gets the login broadcast.
        MyApplication.getInstance().getWxApi().sendReq(req);
    }

    /**
     * Each call builds and shows a new dialog and overwrites progressDialog, so a dialog shown
     * earlier can no longer be dismissed through this field.
     */
    protected void showProgress() {
        View view = View.inflate(activity, R.layout.progress_dialog_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.progress_txt);
        textView.setText(R.string.during_logining);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setView(view);
        progressDialog = builder.show();
    }
}
