/*
 * Runs the login screen: a phone-and-password form with per-field clear buttons, plus QQ, WeChat
 * and Weibo buttons that each lead to a server login. Password logins go attemptLogin →
 * loginWithPassword → handleLoginResponse → finishLogin. QQ and Weibo first fetch the user's
 * profile through their SDK callbacks, a WeChat result arrives as a local broadcast to
 * LoginReceiver, and all three end in thirdPartyLogin, which posts to the bind URL and calls
 * finishLogin on success. finishLogin stores the user, sets RESULT_OK, then checks whether a
 * password is set before closing the host when this is its only fragment. The receiver lives from
 * onCreate to onDestroy, while the SDK objects are created at the end of onViewCreated, so clicks
 * and onActivityResult depend on the view having been set up.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.AppConfig;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.RegistActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.RetrievePasswordActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.StringPair;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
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

public class LoginFragment extends Fragment {

    /**
     * Static, so every instance shares the client most recently created by initTencent; loginQq,
     * setQqToken and tencentListener all read it.
     */
    public static Tencent tencent;
    private AuthInfo authInfo;
    private Oauth2AccessToken accessToken;
    Activity activity;
    ImageView phoneIcon, passwordIcon;
    ImageView qqButton, wxButton, sinaButton;
    View forgetPasswordView;
    EditText phoneEdit;
    EditText passwordEdit;
    ImageView cleanPhoneButton, cleanPasswordButton;
    Button loginButton, registerButton;
    View switchDcodeView;
    /**
     * Set in onAttach only when the host implements IntCallback, otherwise it stays null and the
     * switch link does nothing.
     */
    IntCallback callback;
    private SsoHandler ssoHandler;
    private WeiboAuthListener authListener;
    /**
     * Raw Weibo token written by WeiboAuthCallback.onComplete and read later by weiboListener, so
     * the auth callback must run before the user lookup completes.
     */
    String weiboToken;
    /**
     * Holds the dialog last opened by showDialog so the next call can dismiss it, keeping at most
     * one of these dialogs on screen.
     */
    private android.support.v7.app.AlertDialog alertDialog;
    private final String TAG = LoginFragment.class.getSimpleName();
    private LoginReceiver loginReceiver;
    /**
     * QQ credentials shared between tencentListener, which fills first with the access token and
     * second with the openid, and the QqLoginListener handler, which passes them to
     * thirdPartyLogin.
     */
    StringPair thirdPartyUser;
    /**
     * Opened by showProgressDialog and dismissed by the QQ handler and both thirdPartyLogin
     * callbacks, whichever runs first.
     */
    private android.support.v7.app.AlertDialog progressDialog;

    /**
     * Dispatches on the clicked view's id; WeChat and Weibo check the network first and stop with
     * a toast, while QQ goes straight to loginQq.
     */
    View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_by_qq:
                    loginQq();
                    break;
                case R.id.btn_login_by_wx:
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // No callback is passed with this request; a WeChat user reaches
                    // thirdPartyLogin through the WeChat-login broadcast handled by LoginReceiver.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    MyApplication.getInstance().getWxApi().sendReq(req);
                    break;
                case R.id.btn_login_by_sina:
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // ssoHandler is built in initWeibo at the end of onViewCreated; the outcome
                    // arrives in authListener, with onActivityResult forwarding the result through
                    // authorizeCallBack.
                    ssoHandler.authorize(authListener);
                    break;

                default:
                    break;
            }

        }
    };

    View.OnClickListener forgetPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RetrievePasswordActivity.start(activity);
        }
    };

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard from whichever of the two fields has focus before
            // validating; if neither has focus the keyboard is left as it is.
            if (passwordEdit.hasFocus()) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) ;
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            } else if (phoneEdit.hasFocus()) {

                InputMethodManager inputMethodManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) ;
                inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            }

            attemptLogin();
        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, RegistActivity.class);
            activity.startActivity(intent);
        }
    };

    View.OnClickListener switchDcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports the value 1 to the host; with no IntCallback host the click is ignored.
            if (callback != null) {
                callback.onResult(1);
            }
        }
    };

    public LoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checks the type instead of casting, so a host that does not implement IntCallback can
        // still attach this fragment.
        if (IntCallback.class.isInstance(context)) {
            callback = (IntCallback) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once here; every later click and async callback uses this reference rather than
        // calling getActivity again.
        activity = getActivity();

        // Registered in onCreate and unregistered in onDestroy, so broadcasts are received even
        // while the view is destroyed and recreated.
        registerLoginReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view does not take layout params from the
        // container; all wiring happens in onViewCreated.
        View view = inflater.inflate(R.layout.login_layout_2, null);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against onDestroy running when registration never happened.
        if (null != loginReceiver) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qqButton = (ImageView) view.findViewById(R.id.btn_login_by_qq);
        wxButton = (ImageView) view.findViewById(R.id.btn_login_by_wx);
        sinaButton = (ImageView) view.findViewById(R.id.btn_login_by_sina);
        forgetPasswordView = view.findViewById(R.id.tv_forget_passwd);
        phoneEdit = (EditText) view.findViewById(R.id.edit_phonenumber);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        cleanPhoneButton = (ImageView) view.findViewById(R.id.iv_clean_phone);
        cleanPasswordButton = (ImageView) view.findViewById(R.id.iv_clean_password);
        phoneIcon = (ImageView) view.findViewById(R.id.iv_phone);
        passwordIcon = (ImageView) view.findViewById(R.id.iv_password);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        registerButton = (Button) view.findViewById(R.id.btn_register);
        switchDcodeView = view.findViewById(R.id.switch_dcode_login);

        // Both clear buttons share the same two 24dp pictures, one tinted with the default colour
        // and one with the pressed colour.
        int cleanIconSize = AppUtils.dpToPx(activity, 24.0F);
        StateListDrawable phoneDrawable = new StateListDrawable();
        StateListDrawable passwordDrawable = new StateListDrawable();
        PictureDrawable normalDrawable = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px,
                0xFF000000, activity.getResources().getColor(R.color.clean_icon_def_color), cleanIconSize, cleanIconSize);
        PictureDrawable pressedDrawable = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px,
                0xFF000000, activity.getResources().getColor(R.color.clean_icon_press_color), cleanIconSize, cleanIconSize);
        // The negated state matches whenever the view is not pressed, so each list shows the
        // normal picture by default and the pressed picture only while touched.
        phoneDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        phoneDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        passwordDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        passwordDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        // Picture-based drawables are drawn through a software layer on these views; setLayerType
        // exists from API 11, hence the check.
        if (Build.VERSION.SDK_INT >= 11) {
            cleanPasswordButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            cleanPhoneButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        cleanPhoneButton.setImageDrawable(phoneDrawable);
        cleanPasswordButton.setImageDrawable(passwordDrawable);

        // 1 is InputType.TYPE_CLASS_TEXT, so the phone field accepts any text rather than digits
        // only.
        phoneEdit.setInputType(1);
        // Both fields start empty; the last user's name is restored further down, after the
        // listeners are attached.
        passwordEdit.setText("");
        phoneEdit.setText("");

        // Input is capped at 20 characters for the phone and 36 for the password; longer pasted
        // text is cut to fit.
        InputFilter[] phoneFilters = new InputFilter[]{new InputFilter.LengthFilter(20)};
        phoneEdit.setFilters(phoneFilters);
        InputFilter[] passwordFilters = new InputFilter[]{new InputFilter.LengthFilter(36)};
        passwordEdit.setFilters(passwordFilters);

        // The clear button is shown only while the field both has focus and holds text; losing
        // focus always hides it.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit.getText() == null || phoneEdit.getText().length() == 0) {
                        if (cleanPhoneButton.getVisibility() == View.VISIBLE) {
                            cleanPhoneButton.setVisibility(View.GONE);
                        }
                    } else if (cleanPhoneButton.getVisibility() != View.VISIBLE) {
                        cleanPhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    cleanPhoneButton.setVisibility(View.GONE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEdit.getText() == null || passwordEdit.getText().length() == 0) {
                        if (cleanPasswordButton.getVisibility() == View.VISIBLE) {
                            cleanPasswordButton.setVisibility(View.GONE);
                        }
                    } else if (cleanPasswordButton.getVisibility() != View.VISIBLE) {
                        cleanPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    cleanPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        // Applies the same show-only-when-focused-and-non-empty rule on every edit, e.g. deleting
        // the last character hides the button.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()> 0 && phoneEdit.hasFocus()) {
                    if (cleanPhoneButton.getVisibility() != View.VISIBLE) {
                        cleanPhoneButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (cleanPhoneButton.getVisibility() == View.VISIBLE) {
                        cleanPhoneButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length()> 0 && passwordEdit.hasFocus()) {
                    if (cleanPasswordButton.getVisibility() != View.VISIBLE) {
                        cleanPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cleanPasswordButton.getVisibility() == View.VISIBLE) {
                        cleanPasswordButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Setting empty text fires afterTextChanged with length 0, which hides the button again.
        cleanPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        cleanPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        // The left icons are drawn as compound drawables inside each field; the separate icon
        // views are still filled but then hidden.
        int drawableSize = AppUtils.dpToPx(activity, 24.0F);
        int grayColor = activity.getResources().getColor(R.color.phone_password_icon_color);
        PictureDrawable phoneLeftDrawable;
        PictureDrawable passwordLeftDrawable;
        phoneLeftDrawable = PictureDrawables.createPictureDrawable(activity, R.raw.ic_index_mine_24px, 0xFF000000,
                grayColor, drawableSize, drawableSize);
        passwordLeftDrawable = PictureDrawables.createPictureDrawable(activity, R.raw.ic_login_password_24px,
                0xFF000000, grayColor, drawableSize, drawableSize);
        PictureDrawables.setPictureToView(activity, phoneIcon, R.raw.ic_login_phone_24px, 0xFF000000,
                grayColor, drawableSize, drawableSize);
        PictureDrawables.setPictureToView(activity, passwordIcon, R.raw.ic_login_password_24px, 0xFF000000,
                grayColor, drawableSize, drawableSize);
        phoneIcon.setVisibility(View.GONE);
        passwordIcon.setVisibility(View.GONE);
        phoneEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        passwordEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        phoneEdit.setCompoundDrawablesWithIntrinsicBounds(phoneLeftDrawable, null, null, null);
        passwordEdit.setCompoundDrawablesWithIntrinsicBounds(passwordLeftDrawable, null, null, null);

        // Third-party icons are drawn at 36dp with zero for both colour arguments, unlike the
        // tinted field icons above.
        int thirdPartyIconSize = AppUtils.dpToPx(activity, 36.0F);
        PictureDrawables.setPictureToView(activity, qqButton, R.raw.ic_login_qq_36px, 0, 0,
                thirdPartyIconSize, thirdPartyIconSize);
        PictureDrawables.setPictureToView(activity, wxButton, R.raw.ic_login_wechat_36px, 0, 0,
                thirdPartyIconSize, thirdPartyIconSize);
        PictureDrawables.setPictureToView(activity, sinaButton, R.raw.ic_login_sina_36px, 0, 0,
                thirdPartyIconSize, thirdPartyIconSize);


        forgetPasswordView.setOnClickListener(forgetPasswordListener);

        qqButton.setOnClickListener(thirdPartyClickListener);
        wxButton.setOnClickListener(thirdPartyClickListener);
        sinaButton.setOnClickListener(thirdPartyClickListener);

        loginButton.setOnClickListener(loginClickListener);

        registerButton.setOnClickListener(registerClickListener);

        switchDcodeView.setOnClickListener(switchDcodeListener);

        // Restores the first element of the stored last user into the phone field; nothing is
        // filled when no user is stored.
        String[] user = AccountManager.getLastUser(activity);
        if (user != null) {
            phoneEdit.setText(user[0]);
        }

        // The QQ client and Weibo handler only exist after these calls, so the third-party buttons
        // and onActivityResult rely on onViewCreated having run.
        initTencent();

        initWeibo();

    }


    /**
     * Receives the QQ user-info response; its constructor opens the progress dialog, and each
     * callback posts a message to a Handler bound to the looper of the thread that built the
     * listener, so profile parsing and thirdPartyLogin run there.
     */
    class QqLoginListener implements IUiListener {

        private Context context;

        public QqLoginListener(Context context, String scope) {
            this.context = context;
            showProgressDialog();
        }

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The dialog is dismissed for every message, so a cancel (what 2) or an error
                // (what 1) just closes it and only a completed response (what 0) continues.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        JSONObject response = (JSONObject) msg.obj;
                        try {
                            String nickName = response.getString("nickname");
                            String iconUrl1 = response.getString("figureurl_qq_1");
                            String iconUrl2 = response.getString("figureurl_qq_2");
                            String sex = response.getString("gender");
                            String userSex = "";
                            // The gender text is compared with two fixed strings and mapped to M
                            // or F; any other value sends an empty sex.
                            if (sex.equalsIgnoreCase("男")) {
                                userSex = "M";
                            } else if (sex.equalsIgnoreCase("女")) {
                                userSex = "F";
                            }

                            // Uses the token and openid that tencentListener stored in
                            // thirdPartyUser; QQ supplies no unionid, so an empty one is sent.
                            thirdPartyLogin(thirdPartyUser.first, "qq", thirdPartyUser.second, "" ,nickName, iconUrl1, iconUrl2, userSex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }

        };
        private boolean finished;

        /**
         * Message codes: 0 carries the JSON response, 1 carries the UiError, 2 marks cancellation.
         */
        public void onCancel() {
            if (!finished) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

        public void onComplete(Object response) {
            if (!finished) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }

        public void onError(UiError e) {
            if (!finished) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Handles the Weibo authorization result: a valid token is saved with AccessTokenKeeper and
     * kept in weiboToken, read back, and used to look up the user through UsersAPI, whose reply
     * goes to weiboListener.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An unparseable or expired token ends the flow without any message.
            if (accessToken != null && accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), accessToken);
                weiboToken = accessToken.getToken();
                Oauth2AccessToken temp = AccessTokenKeeper
                        .readAccessToken(activity.getApplicationContext());
                if (temp == null || !temp.isSessionValid())
                    return;
                UsersAPI temp1 = new UsersAPI(temp);
                // The uid must be numeric; a non-numeric value makes parseLong throw
                // NumberFormatException.
                long tempValue = Long.parseLong(temp.getUid());
                temp1.show(activity, tempValue, weiboListener);
            }
        }

        @Override
        public void onCancel() {
            // Shows a fixed short toast when the user backs out of Weibo authorization.
            Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 保存信息，然后跳转
    private void finishLogin(UserInfo2 userInfo) {
        // Stores the user through AccountManager before anything else, so the account is saved
        // even if the password check below fails.
        saveUserInfo(userInfo);

        // RESULT_OK is set before the async check, so the result stands whether that request
        // succeeds or not.
        activity.setResult(Activity.RESULT_OK, null);

        // Asks the server whether the account has a password; it only marks the flag and never
        // blocks closing the screen.
        final AsyncHttpResponseHandler getInfoHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String result = new String(responseBody);

                    try {
                        JSONObject object = new JSONObject(result);

                        // Marks the password as set only for a reply like
                        // {"status":true,"data":{"has_password":true}}; any other shape, including
                        // a parse error, leaves the flag untouched.
                        if (object.getBoolean("status")) {
                            object = object.getJSONObject("data");
                            if (object.getBoolean("has_password")) {
                                AccountManager.markPasswordSet(activity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on every success path, including after a JSON error, so the host closes
                // whenever this is its only fragment.
                finishActivityIfLast();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                finishActivityIfLast();
            }
        };

        // Sent without parameters.
        HttpClient.post(activity, ApiUrls.passwordCheckUrl, null, getInfoHandler);
    }

    /**
     * Parses the server reply: on status true it remembers the phone number and uid and calls
     * finishLogin; on status false it shows the server's message and leaves the screen open;
     * unparseable JSON shows the error and cancels through finishWithFailure.
     */
    private void handleLoginResponse(String response) {
        UserInfo2 info = null;
        boolean success = false;
        try {
            JSONObject object = new JSONObject(response);
            success = object.getBoolean("status");
            info = UserInfo2.fromJson(object);
            if (success) {
                String phoneNum = phoneEdit.getText().toString();
                // The password slot is written as an empty string, so only the phone number is
                // kept.
                AccountManager.saveLastUser(activity, phoneNum, "");
                AccountManager.saveLastUid(activity, info.uid);
                finishLogin(info);
            }  else {
                showDialog("", info.response.message, true, activity.getResources().getString(
                        R.string.positive), "");
            }
        } catch (JSONException e) {
            showDialog("", e.getMessage(), true, activity.getResources().getString(
                    R.string.positive), "");
            finishWithFailure();
        }
    }

    // 手机号密码登录
    private void loginWithPassword(String username, String password) {
        // Builds the request on SignedRequestParams with the device id, then adds the credentials
        // and the device token.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("username", username);
        params.put("password", password);
        MyApplication.addDeviceToken(params);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty successful body is ignored: no dialog, no result and the screen stays
                // open.
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    handleLoginResponse(result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Shows any error body as a long toast, then cancels with RESULT_CANCELED.
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    Toast.makeText(activity, "" + result, Toast.LENGTH_LONG).show();
                }

                finishWithFailure();
            }
        };

        HttpClient.post(activity, ApiUrls.loginIUrl, params, handler);
    }

    // 第三方账号登录
    private void thirdPartyLogin(final String accessToken,final String tag,final String openId, String unionid, String userName, String iconUrl, String headIconUrl, String sex) {
        // Callers from QQ and WeChat have already opened the progress dialog, so it is dismissed
        // here before returning.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }

        // Same request shape for every provider: from carries the tag ("qq", "weibo" or "weixin"),
        // unionid is filled only by WeChat, and fromid is the channel id.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("access_token", accessToken);
        params.put("oauth_id",openId);
        params.put("unionid", unionid);
        params.put("username", userName);
        params.put("avatar", iconUrl);
        params.put("avatarhd",headIconUrl );
        params.put("device","android");
        params.put("from", tag);
        params.put("fromid", com.brilazo.youlaohu.h5gamebox.util.AppUtils.getChannelIdOrDefault(activity));
        MyApplication.addDeviceToken(params);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    UserInfo2 info = null;
                    boolean success = false;
                    String errorMessage = null;
                    // success is read before msg; for {"status":true} without msg, the catch shows
                    // the exception, info stays null, and the success branch then replaces that
                    // dialog with the null-info one.
                    try {
                        JSONObject object = new JSONObject(result);
                        success = object.getBoolean("status");
                        errorMessage = object.getString("msg");
                        info = UserInfo2.fromJson(object);
                    } catch (JSONException e) {
                        showDialog("\u7b2c\u4e09\u65b9\u767b\u5f55\u51fa\u9519\u4e86",
                                e.getMessage(), true, activity.getResources().getString(
                                        R.string.positive), "");
                        errorMessage = e.getMessage();
                    }
                    if (success) {
                        // Tokens and user ids are kept in the private "oauth" preferences under
                        // provider-specific keys, skipping empty values; commit writes
                        // synchronously.
                        SharedPreferences preferences = activity.getSharedPreferences("oauth", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        if (tag.equalsIgnoreCase("qq")) {
                            if (!TextUtils.isEmpty(accessToken))
                                edit.putString("QQaccessToken", accessToken);
                            if (!TextUtils.isEmpty(openId)) {
                                edit.putString("QQremoteUserId", openId);
                            }
                        } else if (tag.equalsIgnoreCase("weibo")) {
                            if (!TextUtils.isEmpty(accessToken))
                                edit.putString("SiNaaccessToken", accessToken);
                            if (!TextUtils.isEmpty(openId)) {
                                edit.putString("SiNaUserId", openId);
                            }
                        } else if (tag.equalsIgnoreCase("weixin")) {
                            if (!TextUtils.isEmpty(accessToken))
                                edit.putString("WeiChatccessToken", accessToken);
                            if (!TextUtils.isEmpty(openId)) {
                                edit.putString("WeiChatUserId", openId);
                            }
                        }
                        edit.commit();
                        // Both the top-level status and the parsed info.status must be true before
                        // the login is finished.
                        if (info != null && info.status) {
                            finishLogin(info);
                        }else {
                            showDialog("\u7b2c\u4e09\u65b9\u767b\u5f55\u51fa\u9519\u4e86",
                                    "UserInfo is null or state is false",
                                    true, activity.getResources().getString(
                                            R.string.positive), "");
                        }
                    } else {
                        showDialog("\u7b2c\u4e09\u65b9\u767b\u5f55\u51fa\u9519\u4e86",
                                errorMessage, true, activity.getResources().getString(
                                        R.string.positive), "");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike the password login, a failed request only dismisses the dialog and shows
                // the body; the result is not set and the screen stays open.
                if(progressDialog!=null)
                    progressDialog.dismiss();
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpClient.post(activity, ApiUrls.bindUrl, params, handler);

    }

    /**
     * Builds and shows a single dialog; every call in this class passes oneBtn true, so only the
     * positive button appears and it simply dismisses.
     */
    private void showDialog(String title, String message, boolean oneBtn,
                            String pos, String neg) {

        // Dismisses the previous dialog first so stacked errors do not pile up.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        int colorPos = android.graphics.Color
                .parseColor("#212121");
        int colorNeg = android.graphics.Color
                .parseColor("#757575");

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        final String okStr = pos;
        dialogBuilder.setPositiveButton(okStr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        // The negative button, when used, has an empty handler and relies on the dialog's default
        // dismissal.
        if (!oneBtn) {
            final String cancel = neg;
            dialogBuilder.setNegativeButton(cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
        }

        alertDialog = dialogBuilder.show();
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent within this app reach the
     * receiver.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brilazo.youlaohu.h5gamebox.action_weichat_login");
        intentFilter.addAction(AccountManager.loginSuccessAction);
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Handles two actions: a WeChat login result that is forwarded to thirdPartyLogin, and a login
     * success from elsewhere that closes the host if it is a LoginActivity.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null && "com.brilazo.youlaohu.h5gamebox.action_weichat_login".equals(action)) {
                // The WeChat profile must arrive as a serializable UserInfo2 under "_user";
                // without it the broadcast is dropped silently.
                UserInfo2 user = (UserInfo2) intent.getSerializableExtra("_user");
                if (user == null) {
                    return;
                }
                String accessToken = intent.getStringExtra("_access_token");
                String openId = intent.getStringExtra("_open_id");
                String unionid = intent.getStringExtra("_unionid");
                showProgressDialog();
                // WeChat gives one avatar URL, so it is sent as both the normal and the large
                // icon.
                thirdPartyLogin(accessToken, "weixin", openId, unionid, user.nickname, user.avatarUrl, user.avatarUrl, user.gender);
            } else if (AccountManager.loginSuccessAction.equals(action)) {
                if (LoginActivity.class.isInstance(activity)) {
                    activity.finish();
                }
            }

        }
    }

    // 保存用户信息
    private void saveUserInfo(UserInfo2 userInfo) {

        // Delegates storage of the logged-in user to AccountManager.
        AccountManager.loginUser(activity, userInfo);
    }

    // 手机号密码登录
   private void attemptLogin() {

        // Store values at the time of the login attempt.
        String phoneNumber = phoneEdit.getText().toString();
        // Values are not trimmed, so a phone number of a single space passes the empty check and
        // is sent.
        String password = passwordEdit.getText().toString();

       // Checks in order: empty phone number, empty password, then network; each failure stops
       // before any request is made.
       if (TextUtils.isEmpty(phoneNumber)) {

           showDialog("", activity.getResources().getString(
                   R.string.msg_input_empty_username), true, activity.getResources().getString(
                   R.string.positive), "");
       } else if (TextUtils.isEmpty(password)) {

           showDialog("", activity.getResources().getString(
                   R.string.msg_input_passwd), true, activity.getResources().getString(
                   R.string.positive), "");
       } else {
           if (!AppUtils.isNetworkAvailable(activity)) {
               Toast.makeText(activity,
                       activity.getResources().getString(R.string.no_network),
                       Toast.LENGTH_SHORT).show();
               return;
           }
           loginWithPassword(phoneNumber, password);
       }
   }

    /**
     * Closes the host only when the support fragment manager holds exactly one fragment,
     * presumably this one; with more fragments, or a null list, the host stays open.
     */
    private void finishActivityIfLast() {
        // The cast requires the host to be a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            if (fragments.size() == 1) {
                activity.finish();
            }
        }
    }

    private void finishWithFailure() {
        // Sets the cancelled result before possibly closing, so the caller sees RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED, null);

        finishActivityIfLast();
    }

    private void initTencent() {
        // A new client is created on each view creation and replaces the shared static one.
        tencent = Tencent.createInstance(AppConfig.appId, activity);
    }

    private void loginQq() {
        // Starts QQ login for the "all" scope; the response arrives in tencentListener, either
        // directly or through onActivityResult.
        tencent.login(this, "all", tencentListener);
    }

    private void initWeibo() {

        String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
        String REDIRECT_URL = "http://redirect.example/"; // 应用的回调页
        // 应用申请的高级权限
        String SCOPE = "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";

        // Weibo SDK setup: the app key, redirect URL and scope define the authorization request
        // that ssoHandler later starts.
        authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL,
                SCOPE);
        /** 微博登录授权回调 */
        authListener = new LoginFragment.WeiboAuthCallback();
        // Loads any token previously saved by AccessTokenKeeper into the field.
        accessToken = AccessTokenKeeper.readAccessToken(activity);

        ssoHandler = new SsoHandler(activity, authInfo);
    }

    /**
     * Receives the Weibo user lookup; errors are ignored, and an empty or "{}" reply ends the flow
     * without a message.
     */
    RequestListener weiboListener = new RequestListener() {
        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response) && !response.equals("{}")
                    && !TextUtils.isEmpty(response)) {
                User userBean = User.parse(response);
                String userSex = "";
                // Only M and F are passed through; any other gender value is sent as empty.
                if (userBean.gender.equalsIgnoreCase("M")) {
                    userSex = "M";
                } else if (userBean.gender.equalsIgnoreCase("F")) {
                    userSex = "F";
                }

                // Sends the string id as the openid, the profile image as the normal icon and
                // avatar_large as the large icon, with the token saved by WeiboAuthCallback.
                thirdPartyLogin(weiboToken, "weibo", userBean.idstr, "",
                        userBean.screen_name, userBean.profile_image_url,
                        userBean.avatar_large, userSex);
            }

        }

    };

    /**
     * Each call builds a new dialog and overwrites the field, so only the most recent one can be
     * dismissed by the callbacks.
     */
    protected void showProgressDialog() {
        View pv = View.inflate(activity,
                R.layout.progress_dialog_layout, null);
        final TextView progressTxt = (TextView) pv
                .findViewById(R.id.progress_txt);
        progressTxt.setText(R.string.during_logining);
        android.support.v7.app.AlertDialog.Builder pboo = new android.support.v7.app.AlertDialog.Builder(
                activity);
        pboo.setView(pv);
        progressDialog = pboo.show();
    }

    /**
     * Adapts the QQ listener so subclasses override only onUserInfo; the response is cast to
     * JSONObject, and errors and cancels do nothing.
     */
    class BaseQqListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            onUserInfo((JSONObject) response);
        }

        protected void onUserInfo(JSONObject response) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Applies the login response to the shared QQ client only when token, expiry and openid are
     * all non-empty; a missing key throws inside the try and is swallowed, leaving the client
     * unchanged.
     */
    public void setQqToken(JSONObject values) {
        try {
            String accessToken = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            String openid = values.getString("openid");
            if (!TextUtils.isEmpty(accessToken)
                    && !TextUtils.isEmpty(expiresIn)
                    && !TextUtils.isEmpty(openid)) {
                tencent.setAccessToken(accessToken, expiresIn);
                tencent.setOpenId(openid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the QQ login response: it sets the token, starts the user-info request with a
     * QqLoginListener, which opens the progress dialog, and keeps the token and openid for that
     * listener.
     */
    IUiListener tencentListener = new BaseQqListener() {

        @Override
        protected void onUserInfo(JSONObject response) {
            // A null response, empty text or an empty JSON object "{}" is ignored, so no dialog is
            // opened.
            if (response != null && !TextUtils.isEmpty(response.toString())
                    && !response.toString().equals("{}")) {
                setQqToken(response);
                UserInfo info = new UserInfo(activity, tencent.getQQToken());
                info.getUserInfo(new QqLoginListener(activity, "get_simple_userinfo"));
                thirdPartyUser = new StringPair();

                // If either key is missing, the exception is swallowed and the pair keeps whatever
                // fields were already set.
                try {
                    thirdPartyUser.second = response.getString("openid");
                    thirdPartyUser.first = response.getString("access_token");
                } catch (JSONException e) {

                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is forwarded to both the QQ and Weibo handlers; ssoHandler must already
        // exist, which holds once onViewCreated has run.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                tencentListener);
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

}
