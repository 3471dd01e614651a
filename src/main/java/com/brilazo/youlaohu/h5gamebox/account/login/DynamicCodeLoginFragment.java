/*
 * Runs a login screen where the user signs in with a phone number and an SMS code, or through QQ,
 * WeChat or Weibo, and routes every path into the same server calls. The phone path runs
 * verifyAndLogin, then loginByPhone, then handleLoginResponse. Each third-party path collects a
 * token, an id and profile fields and ends in loginThirdParty, which posts them to the bind
 * endpoint. Both paths finish in onLoginSuccess, which stores the user through AccountManager and
 * closes the activity when this is its only fragment. The fields qqUser, weiboToken, tencent and
 * ssoHandler are filled by earlier steps before later callbacks read them, and a local broadcast
 * receiver lives from onCreate to onDestroy.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.AppConfig;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.StringPair;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.view.SendSmsButton;
import com.brilazo.youlaohu.h5gamebox.account.view.edit.MyEditLayer;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;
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
import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态码登录
 */
public class DynamicCodeLoginFragment extends BaseFragment {

    MyEditLayer phoneInput;
    android.support.design.widget.TextInputLayout codeInputLayout;
    EditText codeInput;
    Button loginButton;
    View switchGeneralLogin;
    SendSmsButton sendSmsButton;
    ImageView passwordIcon,qqLoginIcon,wechatLoginIcon,sinaLoginIcon;
    private AlertDialog dialog;
    private final String tag = DynamicCodeLoginFragment.class.getSimpleName();
    //second :openid first:access_token
    StringPair qqUser;
    /**
     * Set by WeiboAuthCallback after a valid authorization and read later by weiboRequestListener
     * when the profile arrives, so the bind request carries the token from that same
     * authorization.
     */
    String weiboToken;
    private LoginReceiver receiver;
    /**
     * Assigned only in onAttach when the host context implements IntCallback; it stays null
     * otherwise, and the switch link then does nothing.
     */
    IntCallback loginPageListener;
    //qq
    public static Tencent tencent;

    /**
     * Dispatches on the clicked icon's view id. The WeChat and Weibo branches check connectivity
     * and return with a toast when offline, while the QQ branch calls loginQq directly with no
     * network check.
     */
    View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_login_by_wx://微信
                    if(!AppUtils.isNetworkAvailable(activity)){
                        Toast.makeText(activity,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This listener only sends the WeChat auth request; this fragment receives a
                    // WeChat login only through the broadcast action that LoginReceiver handles.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope="snsapi_userinfo";
                    req.state="wechat_sdk_demo_test";
                    MyApplication.getInstance().getWxApi().sendReq(req);
                    break;
                case R.id.btn_login_by_qq: //qq
                    loginQq();
                    break;
                case R.id.btn_login_by_sina: //新浪微博
                    if(!AppUtils.isNetworkAvailable(activity)){
                        Toast.makeText(activity,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // ssoHandler comes from initWeibo; the authorization result comes back through
                    // onActivityResult, which forwards it to ssoHandler, and then reaches
                    // weiboAuthListener.
                    ssoHandler.authorize(weiboAuthListener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
     * process reach the receiver; onCreate calls this, and onDestroy unregisters it.
     */
    private void initReceiver(){
        receiver = new LoginReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brilazo.youlaohu.h5gamebox.action_weichat_login");
        intentFilter.addAction(AccountManager.loginSuccessAction);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }
    /**
     * Handles two actions: a WeChat result that carries a serialized UserInfo2 plus token, openid
     * and unionid extras, and the app-wide login-success action that closes the hosting login
     * activity.
     */
    class LoginReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null) return;
            final String action = intent.getAction();
            if(action!=null && "com.brilazo.youlaohu.h5gamebox.action_weichat_login".equals(action)){
                // When the _user extra is missing or null, the broadcast is dropped silently, with
                // no progress shown and no request sent.
                UserInfo2 userInfo2 = (UserInfo2) intent.getSerializableExtra("_user");
                if(userInfo2!=null){
                    String accessToken = intent.getStringExtra("_access_token");
                    String open_id = intent.getStringExtra("_open_id");
                    String unionid = intent.getStringExtra("_unionid");
                    // The progress opened here is closed in loginThirdParty's success or failure
                    // callback. The same avatar URL is sent as both the small and the large
                    // avatar.
                    showProgress(activity.getResources().getString(R.string.during_logining));
                    loginThirdParty(accessToken, "weixin", open_id,unionid, userInfo2.nickname, userInfo2.avatarUrl, userInfo2.avatarUrl,userInfo2.gender);
                }
            }else if(AccountManager.loginSuccessAction.equals(action)){
                //退出所有登录页面
                if(LoginActivity.class.isInstance(activity)) {
                    // Finishes only when the host is a LoginActivity, so any other host activity
                    // stays open when the success broadcast arrives.
                    activity.finish();
                }
            }
        }
    }
    /**
     * Persists the user, sets RESULT_OK for the caller, then finishes the activity only when the
     * fragment manager holds exactly one fragment. With a null list or more fragments, the
     * activity is left open.
     */
    private void onLoginSuccess(UserInfo2 userInfo){
        saveLoginInfo(userInfo);
        activity.setResult(Activity.RESULT_OK, null);
        List<Fragment> fragmentList = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        if(fragmentList!=null && fragmentList.size()==1){
            activity.finish();
        }
    }
    /**
     * 处理通用登录回调
     * @param response
     */
    private void handleLoginResponse(String response) {
        // Parses status first, and UserInfo2.fromJson runs on every successful parse so that the
        // false branch can show the server message from userInfo.response. A missing status key or
        // malformed JSON goes to the catch, which shows the parser message and calls
        // onLoginFailed. A false status only shows a dialog and keeps the screen open.
        try {
            JSONObject json = new JSONObject(response);
            boolean flag = json.getBoolean("status");
            UserInfo2 userInfo = UserInfo2.fromJson(json);
            if(flag) {
                onLoginSuccess(userInfo);
            }else {
                showDialog("登录失败", userInfo.response.message, true, getString(R.string.positive), "");
            }
        } catch (JSONException e) {
            showDialog("登录失败", e.getMessage(), true, getString(R.string.positive), "");
            onLoginFailed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root is not attached here and its layout
        // parameters are not resolved against a container; the fragment manager adds the returned
        // view itself.
        final View layout = inflater.inflate(R.layout.dynamic_code_login_layout, null);
        return layout;
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard only when the code field has focus, then runs the validation
            // chain in verifyAndLogin.
            if(codeInput.hasFocus()){
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            }
            verifyAndLogin();
        }
    };

    View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //切换到普通登录
            if(loginPageListener!=null) loginPageListener.onResult(0);
        }
    };

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Binds views, sets up icons, length limits and input checks, wires the click listeners,
        // and finally creates the QQ and Weibo clients that those listeners and onActivityResult
        // rely on.
        super.onViewCreated(rootView, savedInstanceState);
        phoneInput = (MyEditLayer) rootView.findViewById(R.id.view_phone);
        phoneInput.setPadding(0,0,0,0);
        phoneInput.setHint(activity.getResources().getString(R.string.phone_number));
        codeInputLayout = (android.support.design.widget.TextInputLayout) rootView.findViewById(R.id.input_confirm_psw);
        codeInputLayout.setHintEnabled(false);
        qqLoginIcon = (ImageView) rootView.findViewById(R.id.btn_login_by_qq);
        wechatLoginIcon = (ImageView) rootView.findViewById(R.id.btn_login_by_wx);
        sinaLoginIcon = (ImageView) rootView.findViewById(R.id.btn_login_by_sina);
        codeInput = (EditText) rootView.findViewById(R.id.edit_code);
        passwordIcon = (ImageView) rootView.findViewById(R.id.iv_password);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        sendSmsButton = (SendSmsButton) rootView.findViewById(R.id.btn_send_sms);
        switchGeneralLogin = rootView.findViewById(R.id.switch_general_login);
        // The SMS button starts disabled; afterwards the phone TextWatcher below reports through
        // setInputProper whether the current number is usable.
        sendSmsButton.setEnabled(false);
        sendSmsButton.setSendSmsListener(new SendSmsButton.SendSmsListener() {
            @Override
            public void onSendStart() {
                // Progress is shown for the whole SMS request and is closed in onSendResult
                // whatever the outcome; the success flag, code and message are not used here.
                showProgress(activity.getResources().getString(R.string.verifing));
            }

            @Override
            public void onSendResult(boolean success, int code, String msg) {
                dismissProgress();
            }

            @Override
            public String getChannel2() {
                return "hlogin";
            }

            @Override
            public String getPhone2() {
                // validate() runs the InputChecker set below. An invalid number makes this return
                // null rather than the text, and a valid number is returned trimmed.
                return (!phoneInput.validate() ? null : phoneInput.getText().toString().trim());
            }
        });
        final int size = AppUtils.dpToPx(activity, 24);
        StateListDrawable sl1 = new StateListDrawable();
        StateListDrawable sl2 = new StateListDrawable();

        final PictureDrawable pic1 = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_24px, Color.BLACK, Color.parseColor("#bfbfbf"), size,size);
        final PictureDrawable pic2 = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_24px,Color.BLACK,Color.parseColor("#d9d9d9"),size,size);
        sl1.addState(new int[]{-android.R.attr.state_pressed},pic1);
        sl1.addState(new int[]{android.R.attr.state_pressed},pic2);
        sl2.addState(new int[]{-android.R.attr.state_pressed},pic1);
        sl2.addState(new int[]{android.R.attr.state_pressed},pic2);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Both fields start empty each time the view is created.
        codeInput.setText("");
        phoneInput.setText("");
        // Length caps of 20 characters for the phone and 10 for the code; the filters cut off any
        // longer typed or pasted text.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        final int lockSize = AppUtils.dpToPx(activity, 24);
        int lockColor = activity.getResources().getColor(R.color.phone_password_icon_color);
        // The lock icon is tinted from a color resource and sized to 24dp, while the three
        // third-party icons below are drawn at 36dp with 0 passed for both colors.
        PictureDrawables.setPictureToView(activity,passwordIcon,R.raw.ic_login_password_24px,Color.BLACK,lockColor,lockSize,lockSize);
        final int iconSize = AppUtils.dpToPx(activity, 36);
        PictureDrawables.setPictureToView(activity,qqLoginIcon,R.raw.ic_login_qq_36px,0,0,iconSize,iconSize);
        PictureDrawables.setPictureToView(activity,wechatLoginIcon,R.raw.ic_login_wechat_36px,0,0,iconSize,iconSize);
        PictureDrawables.setPictureToView(activity, sinaLoginIcon, R.raw.ic_login_sina_36px, 0, 0, iconSize, iconSize);
        qqLoginIcon.setOnClickListener(thirdPartyClickListener);
        wechatLoginIcon.setOnClickListener(thirdPartyClickListener);
        sinaLoginIcon.setOnClickListener(thirdPartyClickListener);
        loginButton.setOnClickListener(loginClickListener);
        switchGeneralLogin.setOnClickListener(switchClickListener);
        // Returns the error text for validate(): empty input gives the empty-phone message, a
        // value that fails AppUtils.isPhoneNumber gives the invalid-number message, and null means
        // valid. For example, "" yields the empty warning, and a number accepted by isPhoneNumber
        // yields null.
        phoneInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable error) {
                String phone = error.toString();
                return (TextUtils.isEmpty(phone)) ? activity.getResources().getString(R.string.warn_empty_phone)
                        : (!AppUtils.isPhoneNumber(phone)) ? activity.getResources().getString(R.string.msg_input_phone_not_vaild) : null;
            }
        });
        phoneInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                if(TextUtils.isEmpty(phone)){
                    sendSmsButton.setInputProper(false);
                }else if (!AppUtils.isPhoneNumber(phone)){
                    sendSmsButton.setInputProper(false);
                }else {
                    sendSmsButton.setInputProper(true);
                }
            }
        });
        // Creates the QQ and Weibo clients; onActivityResult calls ssoHandler with no null check,
        // so it relies on this having run first.
        initTencent();
        initWeibo();
    }

    private void showDialog(String prompt,String msg,boolean justOneBtn,String positiveName,String negativeName) {
        // Dismisses any earlier dialog first, so the dialog field tracks at most one. The positive
        // button only closes the dialog. The negative button is added only when justOneBtn is
        // false and has an empty handler; every call in this class passes true.
        if(dialog!=null) dialog.dismiss();
        final int greenTextColor = Color.parseColor("#212121");
        final int grayTextColor = Color.parseColor("#757575");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppUtils.colorText(prompt, greenTextColor));
        builder.setMessage(AppUtils.colorText(msg,grayTextColor));
        builder.setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        if(!justOneBtn){
            builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }
        dialog = builder.show();
    }
    private void verifyAndLogin(){
        // Checks run in order: phone through validate(), then a non-empty code, then connectivity,
        // and each failure returns before any request is made. The code field's error is cleared
        // only once a code is present.
        if(!phoneInput.validate()) return;
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if(TextUtils.isEmpty(code)){
            codeInputLayout.setError(getString(R.string.msg_input_security_code));
            return;
        }
        codeInputLayout.setError("");

        if(!AppUtils.isNetworkAvailable(activity)){
            Toast.makeText(activity,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            return;
        }

        loginByPhone(phone, code);
    }
    private void loginByPhone(String phone, String code) {
        // Posts phonenumber and code as signed params keyed by the device id. A non-empty success
        // body goes to handleLoginResponse, and an empty body is ignored. On failure, any body
        // text is toasted and onLoginFailed sets RESULT_CANCELED, finishing the activity when it
        // holds only this fragment.
        final String url = ApiUrls.loginHUrl;
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("phonenumber", phone);
        params.put("code",code);
        HttpClient.post(activity, url, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    final String temp = AppUtils.decodeUtf8(responseBody);
                    handleLoginResponse(temp);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null && responseBody.length > 0) {
                    String temp = AppUtils.decodeUtf8(responseBody);
                    Toast.makeText(activity, "" + temp, Toast.LENGTH_LONG).show();
                }
                onLoginFailed();
            }
        });
    }
    /**
     * @param accessToken  access_token
     * @param from         渠道
     * @param id       open_id
     * @param nickname     用户名字
     * @param avatar       头像
     * @param avatar_large 大头像
     * @param gender       U(其他)F(女)M(男)
     */
    private void loginThirdParty(final String accessToken, final String from, final String id, final String unionid, final String nickname, final String avatar, final String avatar_large, final String gender) {
        // The offline check returns before anything is posted. On success, the case-insensitive
        // value of from decides which keys in the "oauth" preferences are written; a from value
        // matching none of the three names tested below writes no keys.
        if(!AppUtils.isNetworkAvailable(activity)){
            Toast.makeText(activity,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // Params are signed with the device id. unionid is filled only by the WeChat broadcast;
        // the QQ and Weibo paths pass an empty string.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("access_token", accessToken);
        params.put("oauth_id", id);
        params.put("unionid", unionid);
        params.put("username",nickname);
        params.put("avatar",avatar);
        params.put("avatarhd",avatar_large);
        params.put("device","android");
        params.put("from",from);
        HttpClient.post(activity, ApiUrls.bindUrl,params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Closes the progress and toasts any body text; unlike the phone path, this
                // failure sets no activity result.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (responseBody != null && responseBody.length > 0) {
                    final String temp = AppUtils.decodeUtf8(responseBody);
                    Toast.makeText(activity, temp, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null or empty success body only closes the progress, leaving userInfo null and
                // the screen unchanged.
                UserInfo2 userInfo = null;
                if (progressDialog != null) progressDialog.dismiss();
                if (responseBody != null && responseBody.length > 0) {
                    final String temp = AppUtils.decodeUtf8(responseBody);
                    boolean state;
                    String msg = null;
                    // status, msg and the user are read in that order. A parse failure sets state
                    // to false and msg to the parser message, so control falls to the else branch.
                    try {
                        JSONObject obj = new JSONObject(temp);
                        state = obj.getBoolean("status");
                        msg = obj.getString("msg");
                        userInfo = UserInfo2.fromJson(obj);
                    } catch (JSONException e) {
                        showDialog("第三方登录出错了", e.getMessage(),true,getString(R.string.positive),"");
                        msg = e.getMessage();
                        state = false;
                    }
                    if (state) {
                        // Each token and id is written only when non-empty, so an empty value
                        // never overwrites an earlier stored one; commit() writes synchronously
                        // before the login continues.
                        SharedPreferences preferences=activity.getSharedPreferences("oauth", activity.MODE_PRIVATE);
                        final SharedPreferences.Editor edit = preferences.edit();
                        if(from.equalsIgnoreCase("qq")){
                            if(!TextUtils.isEmpty(accessToken))
                                edit.putString("QQaccessToken",accessToken);
                            if(!TextUtils.isEmpty(id))
                                edit.putString("QQremoteUserId",id);
                        }else if(from.equalsIgnoreCase("weibo")){
                            if(!TextUtils.isEmpty(accessToken))
                                edit.putString("SiNaaccessToken",accessToken);
                            if(!TextUtils.isEmpty(id))
                                edit.putString("SiNaUserId",id);
                        }else if(from.equalsIgnoreCase("weixin")){
                            if(!TextUtils.isEmpty(accessToken))
                                edit.putString("WeiChatccessToken",accessToken);
                            if(!TextUtils.isEmpty(id))
                                edit.putString("WeiChatUserId",id);

                        }
                        edit.commit();
                        // Needs both the top-level status and the parsed user's own status flag;
                        // if either is missing or false, an error dialog is shown instead of
                        // logging in.
                        if(userInfo!=null && userInfo.status){
                            onLoginSuccess(userInfo);
                        }else {
                            showDialog("第三方登录出错了", "UserInfo is null or state is false",true,getString(R.string.positive),"");
                        }
                    } else {
                        showDialog("第三方登录出错了", msg, true, getString(R.string.positive), "");
                    }
                }
            }
        });
    }

    private void onLoginFailed() {
        // Counterpart of onLoginSuccess with RESULT_CANCELED: it finishes the activity only when
        // the fragment manager holds exactly one fragment.
        activity.setResult(Activity.RESULT_CANCELED, null);
        List<Fragment> fragmentList = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        if(fragmentList!=null && fragmentList.size()==1){
            activity.finish();
        }
    }

    private void saveLoginInfo(UserInfo2 userInfo) {
        AccountManager.loginUser(activity,userInfo);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so the receiver lives for the whole
        // fragment lifetime, including while the view is destroyed and recreated.
        initReceiver();
    }
    /**
     * qq 登录监听
     */
    IUiListener qqAuthListener = new QqJsonListener() {
        @Override
        protected void onJsonComplete(JSONObject v) {
            // A null, empty or "{}" reply stops here, so no progress is shown and nothing is
            // stored.
            if (v == null || TextUtils.isEmpty(v.toString())|| v.toString().equals("{}"))
                return;
            setQqToken(v);
            UserInfo qqUserInfo = new UserInfo(activity, tencent.getQQToken());
            qqUserInfo.getUserInfo(new QqAuthListener(activity,"get_simple_userinfo"));
            qqUser = new StringPair();
            try {
                qqUser.second = v.getString("openid");
                qqUser.first = v.getString("access_token");
            } catch (JSONException e) {
            }
        }
    };
    public void setQqToken(JSONObject v) {
        // Applies the token and openid only when access_token, expires_in and openid are all
        // present and non-empty. Any missing key throws inside the try and is ignored, leaving
        // tencent's earlier token unchanged.
        try {
            final String token = v.getString("access_token");
            final String expires = v.getString("expires_in");
            final String openId = v.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化 Tencent
     */
    private void initTencent() {
        tencent = Tencent.createInstance(AppConfig.appId, activity);
    }

    /**
     * qq登录
     */
    private void loginQq() {
        // Passing this fragment lets the SDK return its result through onActivityResult, which
        // forwards it to qqAuthListener.
        tencent.login(this, "all", qqAuthListener);
    }

    /**
     * Base listener that casts the completion object to JSONObject and hands it to onJsonComplete;
     * errors and cancels are ignored, so a failed or cancelled QQ login shows no message.
     */
    class QqJsonListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            onJsonComplete((JSONObject) response);
        }

        protected void onJsonComplete(JSONObject v) {

        }

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Shows progress as soon as it is constructed, then turns each SDK callback into a Handler
     * message: 0 for complete, 1 for error, 2 for cancel, each sent only while cancelled is false.
     */
    class QqAuthListener implements IUiListener {
        private boolean cancelled;

        private Context context;
        public QqAuthListener(Context context, String scope) {
            this.context = context;
            showProgress(activity.getString(R.string.during_logining));
        }
        @Override
        public void onCancel() {
            if (!this.cancelled) {
                final Message msg = this.handler.obtainMessage();
                msg.what = 2;
                this.handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Object obj) {
            if (!this.cancelled) {
                final Message msg = this.handler.obtainMessage();
                msg.what = 0;
                msg.obj = obj;
                this.handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(UiError obj) {
            if (!this.cancelled) {
                final Message msg = this.handler.obtainMessage();
                msg.what = 1;
                msg.obj = obj;
                this.handler.sendMessage(msg);
            }
        }

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every message closes the progress; only what == 0 goes on to build the bind
                // request, so errors and cancels only stop the spinner.
                if (progressDialog != null) progressDialog.dismiss();
                switch (msg.what) {
                    case 0:
                        final JSONObject obj = (JSONObject) msg.obj;
                        try {
                            final String nickname = obj.getString("nickname");
                            final String avatar = obj.getString("figureurl_qq_1");
                            final String avatarhd = obj.getString("figureurl_qq_2");
                            final String odd = obj.getString("gender");
                            // Maps the profile gender text: "男" to M, "女" to F, and anything else
                            // to U; for example, an empty value gives U.
                            String gender = "U";
                            if (odd.equalsIgnoreCase("男")) {
                                gender = "M";
                            } else if (odd.equalsIgnoreCase("女")) {
                                gender = "F";
                            }
                            // Uses the token and openid that qqAuthListener stored in qqUser. If a
                            // profile key is missing, the exception is thrown before this call and
                            // only its stack trace is printed.
                            loginThirdParty(qqUser.first, "qq", qqUser.second,"", nickname, avatar, avatarhd, gender);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }

        };
    }

    /**
     * qq 与微博授权返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to both the QQ and the Weibo SDK, with no request-code check
        // here.
        Tencent.onActivityResultData(requestCode,resultCode,data,qqAuthListener);
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
    /**
     * 新浪
     **/
    private static final String SCOPE =
            "email," +
                    "direct_messages_read," +
                    "direct_messages_write," +
                    "friendships_groups_read," +
                    "friendships_groups_write," +
                    "statuses_to_me_read," +
                    "follow_app_official_microblog," +
                    "invitation_write";
    private AuthInfo authInfo;
    private Oauth2AccessToken weiboAccessToken;
    private SsoHandler ssoHandler;
    private WeiboAuthListener weiboAuthListener;
    /**
     * Receives the Weibo user JSON requested by WeiboAuthCallback. It keeps gender M or F as is
     * and maps anything else to U, then binds using the weiboToken that the same callback stored.
     * Exceptions from the profile request are ignored.
     */
    RequestListener weiboRequestListener = new RequestListener() {
        @Override
        public void onComplete(String s) {
            // A null, empty or "{}" body skips the bind entirely, so no progress or message
            // follows.
            if (!TextUtils.isEmpty(s)
                    && !s.equals("{}") && !TextUtils.isEmpty(s)) {
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(s);
                String gender = "U";
                if (user.gender.equalsIgnoreCase("M")) {
                    gender = "M";
                } else if (user.gender.equalsIgnoreCase("F")) {
                    gender = "F";
                }
                loginThirdParty(weiboToken, "weibo", user.idstr,"", user.screen_name, user.profile_image_url, user.avatar_large, gender);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    };

    private void initWeibo() {
        // 创建微博实例
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://redirect.example/", SCOPE);
        weiboAuthListener = new WeiboAuthCallback();
        weiboAccessToken = AccessTokenKeeper.readAccessToken(activity);

        ssoHandler = new SsoHandler(activity, authInfo);

    }
    /**
     * Parses the token from the result bundle and stops on a null or invalid session. It then
     * saves the token, keeps its string in weiboToken, reads it back, and requests the user
     * profile by the stored uid; the JSON reply arrives in weiboRequestListener.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken weiboAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (weiboAccessToken == null || !weiboAccessToken.isSessionValid())
                return;
            AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), weiboAccessToken);
            weiboToken = weiboAccessToken.getToken();
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
            if (accessToken != null && accessToken.isSessionValid()) {
                final UsersAPI usersAPI = new UsersAPI(accessToken);
                // Long.parseLong throws NumberFormatException when the stored uid is not a decimal
                // number, and nothing here catches it.
                usersAPI.show(activity, Long.parseLong(accessToken.getUid()), weiboRequestListener);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Shows the SDK error text as a short toast; no progress is open on this path, so
            // there is nothing to dismiss.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // loginPageListener stays null when the host context does not implement IntCallback.
        if(IntCallback.class.isInstance(context)) loginPageListener = (IntCallback) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null) {
            // receiver is null only if initReceiver never ran; otherwise this undoes the
            // registration made in onCreate.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }
}
