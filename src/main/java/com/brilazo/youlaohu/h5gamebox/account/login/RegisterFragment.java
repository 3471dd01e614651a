/*
 * Runs account sign-up in one of two ways, chosen by what is typed in the username field. A plain
 * account name is registered at once with its password through doRegister. A phone number first
 * gets an SMS code and then registers through registerWithSmsCode. The smsCodeSent flag splits the
 * sign-up button into these two phases, and the phone and password fields carry the values
 * captured in the first phase into the second. registeredAccounts collects names and numbers the
 * server reports as taken, so the username checker can flag them without another request. A
 * successful reply on either path goes to saveAccount, which builds a UserInfo2, hands it to
 * AccountManager.loginUser and closes the activity.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.DeviceInfo;
import com.util.TextUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.view.SendSmsButton;
import com.brilazo.youlaohu.h5gamebox.account.view.edit.MyEditLayer;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    private MyEditLayer usernameLayer, passwordLayer, confirmPasswordLayer;
    private View codeLayer;
    private View inputLayer;
    private View usernameView, codeView, passwordView, confirmPasswordView;
    private ImageView usernameIcon, passwordIcon, confirmPasswordIcon;
    private TextView smsMessageView;
    private SendSmsButton sendSmsButton;
    private EditText codeEditText;
    private ImageView codeIcon;
    private TextView registButton;
    private final String title = "注册";
    /**
     * Set on the first button press and read later by getPhone2, onSendStart and
     * registerWithSmsCode. Once the code is sent these fields, not the current text, decide what
     * is sent.
     */
    private String phone, password;
    /**
     * Names and numbers the server rejected as already registered. Both validators and both
     * response handlers read or add to it, and duplicates are skipped before adding.
     */
    private List<String> registeredAccounts;
    /**
     * Only onSendResult sets this, and only on a sent result. Nothing in this class sets it back
     * to false, so after one successful send the button stays in the code-entry phase.
     */
    private boolean smsCodeSent = false;

    public RegisterFragment() {
    }

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated installs the checkers that read it.
        registeredAccounts = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.account_regist_layout, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because setupInputs uses every view field it assigns.
        bindViews(view);
        setupInputs();
    }

    private void bindViews(View view) {
        inputLayer = view.findViewById(R.id.input_layer);
        usernameView = view.findViewById(R.id.input_username);
        passwordView = view.findViewById(R.id.input_password);
        confirmPasswordView = view.findViewById(R.id.input_confirm_password);
        // The three input views are cast to MyEditLayer, so the layout must declare them as that
        // type or this throws ClassCastException.
        usernameLayer = (MyEditLayer) usernameView;
        passwordLayer = (MyEditLayer) passwordView;
        confirmPasswordLayer = (MyEditLayer) confirmPasswordView;
        registButton = (TextView) view.findViewById(R.id.btn_regist_and_done);

        codeLayer = view.findViewById(R.id.input_code_layer);
        smsMessageView = (TextView) view.findViewById(R.id.tv_sms_msg);
        sendSmsButton = (SendSmsButton) view.findViewById(R.id.btn_send_sms);
        codeView = view.findViewById(R.id.input_code);
        // The code row reuses the same child ids as the other input rows. It is made numeric-only,
        // its padding is removed and its icon is hidden.
        codeIcon = (ImageView) codeView.findViewById(R.id.iv_icon);
        codeEditText = (EditText) codeView.findViewById(R.id.edittext);
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEditText.setHint(R.string.security_code_hint);
        codeView.setPadding(0, 0, 0, 0);
        codeIcon.setVisibility(View.GONE);

        int size = AppUtils.dpToPx(activity, 24);
        StateListDrawable normal = new StateListDrawable();
        StateListDrawable pressed = new StateListDrawable();
        PictureDrawable n = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px, 0xFF000000, Color.parseColor("#757575"), size, size);
        PictureDrawable p = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px, 0xFF000000, Color.parseColor("#4d757575"), size, size);
        normal.addState(new int[]{-android.R.attr.state_pressed}, n);
        normal.addState(new int[]{android.R.attr.state_pressed}, p);
        pressed.addState(new int[]{-android.R.attr.state_pressed}, n);
        pressed.addState(new int[]{android.R.attr.state_pressed}, p);

        usernameIcon = (ImageView) usernameView.findViewById(R.id.iv_icon);
        passwordIcon = (ImageView) passwordView.findViewById(R.id.iv_icon);
        confirmPasswordIcon = (ImageView) confirmPasswordView.findViewById(R.id.iv_icon);
        // Each of the three row icons is drawn 24dp square and tinted with
        // phone_password_icon_color.
        int wh = AppUtils.dpToPx(activity, 24);
        int color = getResources().getColor(R.color.phone_password_icon_color);
        PictureDrawables.setPictureToView(activity, usernameIcon, R.raw.ic_login_phone_24px, 0xFF000000,
                color, wh, wh);
        PictureDrawables.setPictureToView(activity, passwordIcon, R.raw.ic_login_password_24px, 0xFF000000,
                color, wh, wh);
        PictureDrawables.setPictureToView(activity, confirmPasswordIcon, R.raw.ic_login_password_24px, 0xFF000000,
                color, wh, wh);
    }

    private void doRegister(final String username, String password) {

        String url = ApiUrls.baseUrlWithSlash + "app/reg/uflow";
        SignedRequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("username", username);
        params.put("password", password);
        params.put("fromid", com.brilazo.youlaohu.h5gamebox.util.AppUtils.getChannelIdOrDefault(activity));
        MyApplication.addDeviceToken(params);
        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty or null body is ignored silently. Transport failures are reported by
                // onFailure.
                if (responseBody != null && responseBody.length > 0) {
                    String json = new String(responseBody);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        // getBoolean, getInt and getString throw if their key is missing or has
                        // the wrong type. The catch below then only prints the trace, so the user
                        // sees nothing.
                        final boolean status = jsonObject.getBoolean("status");
                        final int code = jsonObject.getInt("code");
                        final String msg = jsonObject.getString("msg");
                        if (status) {
                            // status true with a null data field shows the server message and
                            // leaves the screen open, because saveAccount is never reached.
                            if (!jsonObject.isNull("data")) {
                                JSONObject json1 = jsonObject.getJSONObject("data");
                                // saveAccount ends by finishing the activity, so no toast is shown
                                // on this path.
                                saveAccount(json1);
                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // remember accounts the server reports as already taken
                            if (20103 == code && !registeredAccounts.contains(username)) {
                                // Adding the name here makes the username checker return
                                // msg_input_phone_existed for this exact text the next time it
                                // validates.
                                registeredAccounts.add(username);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Falls back to this text when the body is empty, is not JSON, or has no msg.
                String msg = "unknow";
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        msg = new JSONObject(AppUtils.decodeUtf8(responseBody)).getString("msg");
                    } catch (JSONException e) {
                    }
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Copies the server's user object into a UserInfo2, logs it in, then closes the activity.
     * Optional keys are guarded with isNull, but uid and gender are read directly.
     */
    private void saveAccount(JSONObject json1) {
        try {
            UserInfo2 userInfo = new UserInfo2();
            // A missing uid or gender throws JSONException. The empty catch then skips loginUser,
            // but finish below still runs.
            userInfo.uid = json1.getString("uid");
            if (!json1.isNull("username")) userInfo.username = json1.getString("username");
            if (!json1.isNull("nickname")) userInfo.nickname = json1.getString("nickname");
            // Copies the username in only when the nickname is empty and the username is not. For
            // example, nickname null and username "tom" gives nickname "tom".
            if (!TextUtils.isEmpty(userInfo.nickname) == false && !TextUtils.isEmpty(userInfo.username)) {
                userInfo.nickname = new String(userInfo.username);
            }
            // disabled equal to 0 means enabled. Any other number leaves the account disabled.
            if (!json1.isNull("disabled")) userInfo.enabled = json1.getInt("disabled") == 0;
            if (!json1.isNull("mobile")) userInfo.mobile = json1.getString("mobile");
            // Only a value of exactly 1 counts as verified.
            if (!json1.isNull("mobileverify")) userInfo.mobileVerified = json1.getInt("mobileverify") == 1;
            if (!json1.isNull("mobileverifytime")) userInfo.mobileVerifyTime = json1.getLong("mobileverifytime");
            if (!json1.isNull("email")) userInfo.email = json1.getString("email");
            if (!json1.isNull("regtime")) userInfo.regTime = json1.getLong("regtime");
            // Precedence is figureurl over avatarhd over avatar. Each later key wins only when
            // present and non-empty, and the start value is "" when all three are absent.
            String avatar = "";
            if (!json1.isNull("avatar")) {
                avatar = json1.getString("avatar");
            }
            String avatarHd;
            if (!json1.isNull("avatarhd") && !TextUtils.isEmpty(avatarHd=json1.getString("avatarhd"))) {
                avatar = avatarHd;
            }
            String userHead;
            if (!json1.isNull("figureurl") && !TextUtils.isEmpty(userHead=json1.getString("figureurl"))) {
                avatar = userHead;
            }
            // Values containing "http" are kept as full URLs. Anything else is treated as a path
            // under ApiUrls.baseUrl, so avatar "img/a.png" becomes baseUrl + "img/a.png".
            if (avatar.contains("http")) userInfo.avatarUrl = avatar;
            else userInfo.avatarUrl = ApiUrls.baseUrl + avatar;
            if (!json1.isNull("signnature")) userInfo.signature = json1.getString("signnature");
            userInfo.gender = json1.getString("gender");
            if (!json1.isNull("qqverifytime")) userInfo.qqVerifyTime = json1.getLong("qqverifytime");
            if (!json1.isNull("sinaweiboverifytime")) userInfo.weiboVerifyTime = json1.getLong("sinaweiboverifytime");
            if (!json1.isNull("wechatverify")) userInfo.wechatVerifyTime = json1.getLong("wechatverify");
            if (!json1.isNull("bindqq")) userInfo.bindQq = json1.getBoolean("bindqq");
            if (!json1.isNull("bindweixin")) userInfo.bindWeixin = json1.getBoolean("bindweixin");
            if (!json1.isNull("bindweibo")) userInfo.bindWeibo = json1.getBoolean("bindweibo");
            userInfo.checked = true;
            AccountManager.loginUser(activity, userInfo);
        } catch (final JSONException e) {
        }
        // Runs whether or not parsing succeeded, so the screen closes even when loginUser was
        // skipped.
        activity.finish();
    }

    /**
     * Accepts lengths from 4 to 20 inclusive, as measured by TextUtil.getGbkByteLength rather than
     * by character count.
     */
    private boolean isAccountLengthValid(String account) {
        int len = TextUtil.getGbkByteLength(account);
        return len >= 4 && len <= 20;
    }

    private void setupInputs() {
        // LengthFilter caps typed characters, not the GBK length checked above. A 20-character
        // entry can still fail isAccountLengthValid.
        usernameLayer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordLayer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        confirmPasswordLayer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        registButton.setText(R.string.sign_up);
        // The code row stays hidden until onSendResult reports a successful send.
        codeLayer.setVisibility(View.GONE);
        // Plain text, because this field takes either an account name or a phone number.
        usernameLayer.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordLayer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordLayer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        usernameLayer.setHint(activity.getResources().getString(R.string.your_phone_number));
        passwordLayer.setHint(activity.getResources().getString(R.string.msg_input_passwd));
        confirmPasswordLayer.setHint(activity.getResources().getString(R.string.msg_confirm_passwd));
        usernameLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                // Empty input fails first. Phone numbers skip the length and pattern rules, and
                // every non-empty value, phone or name, is then checked against
                // registeredAccounts.
                String username = s.toString().trim();
                if (TextUtils.isEmpty(username)) {
                    return activity.getResources().getString(R.string.warn_empty_account_or_phone);
                } else if (!AppUtils.isPhoneNumber(username)) {
                    if (!isAccountLengthValid(username)) {
                        return activity.getResources().getString(R.string.msg_account_length_error);
                    } else if (!AppUtils.isValidUsername(username)) {
                        return activity.getResources().getString(R.string.msg_account_pattern_error);
                    }
                }
                if (registeredAccounts.contains(username)) {
                    return activity.getResources().getString(R.string.msg_input_phone_existed);
                }
                return null;
            }
        });
        passwordLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                // Checks run in this order and the first hit wins. "abc" fails on length, "123456"
                // passes length but fails the all-digits rule, and only then are non-ASCII and
                // isValidPassword checked.
                String password = s.toString().trim();
                if (TextUtils.isEmpty(password)) {
                    return activity.getResources().getString(R.string.msg_input_passwd);
                } else if (password.length() < 6) {
                    return activity.getResources().getString(R.string.msg_passwd_length_less);
                } else if (AppUtils.isDigits(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_edit_hint);
                } else if (AppUtils.containsNonAscii(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                } else if (!AppUtils.isValidPassword(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                }
                return null;
            }
        });
        confirmPasswordLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                // Reads both layers directly instead of s, so it compares against the password
                // field's current text whichever field triggered validation.
                String psw = passwordLayer.getText().toString().trim();
                String confirmPsw = confirmPasswordLayer.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPsw)) {
                    return activity.getResources().getString(R.string.msg_confirm_psw_empty);
                } else if (!confirmPsw.equals(psw)) {
                    return activity.getResources().getString(R.string.msg_confirm_psw_different);
                }
                return null;
            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first phase decides between direct registration and the SMS path. The second
                // phase submits the code.
                if (!smsCodeSent) {
                    if (usernameLayer.validate()) {
                        // Captured before branching so getPhone2 and onSendStart have the number
                        // when the SMS button runs.
                        phone = usernameLayer.getText().toString();
                        password = passwordLayer.getText().toString();
                        String account = usernameLayer.getText().toString();
                        if (AppUtils.isPhoneNumber(account)) {
                            // Hands off to the SMS button. Its listener's getPhone2 validates both
                            // password fields and returns null if either fails.
                            sendSmsButton.performClick();
                        } else if (passwordLayer.validate() && confirmPasswordLayer.validate()) {
                            String password = passwordLayer.getText().toString();
                            doRegister(account, password);
                        }
                    }
                } else {
                    if (passwordLayer.validate() && confirmPasswordLayer.validate()) {
                        // An empty code is ignored with no message.
                        String code = codeEditText.getText().toString();
                        if (!TextUtils.isEmpty(code)) {
                            registerWithSmsCode(code);
                        }
                    }
                }
            }
        });
        sendSmsButton.setSendSmsListener(new SendSmsButton.SendSmsListener() {
            @Override
            public String getChannel2() {
                return "reg";
            }

            @Override
            public void onSendResult(boolean sent, int code, String message) {
                if (sent) {
                    smsCodeSent = true;
                    // Hiding the input rows freezes the phone and password captured on the first
                    // press, and those are the values registerWithSmsCode sends.
                    inputLayer.setVisibility(View.GONE);
                    codeLayer.setVisibility(View.VISIBLE);
                    registButton.setText(R.string.sign_up);
                } else {
                    // remember phone numbers the server reports as already registered
                    if (code == 30103 && !registeredAccounts.contains(phone)) {
                        // Recording the number lets the username checker show the
                        // already-registered message next time.
                        registeredAccounts.add(usernameLayer.getText().toString());
                    }
                }
                // Closes the dialog opened in onSendStart for both outcomes.
                dismissProgress();
            }

            @Override
            public String getPhone2() {
                if (passwordLayer.validate() && confirmPasswordLayer.validate()) {
                    // null here means a password field failed validation.
                    return phone;
                }
                return null;
            }

            @Override
            public void onSendStart() {
                // msg_send_number is formatted with the captured phone number.
                String msg = activity.getString(R.string.msg_send_number, phone);
                smsMessageView.setText(msg);
                smsMessageView.setVisibility(View.VISIBLE);
                showProgress(activity.getResources().getString(R.string.verifing));
            }
        });
    }

    private void registerWithSmsCode(String code) {
        // Without a network the method returns early with a toast, before any progress dialog is
        // shown.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        SignedRequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        // Sends the password captured on the first press, taken from the field without trimming.
        params.put("password", password);
        params.put("code", code);
        params.put("device", "android");
        params.put("mobile", phone);
        params.put("fromid", com.brilazo.youlaohu.h5gamebox.util.AppUtils.getChannelIdOrDefault(activity));
        MyApplication.addDeviceToken(params);
        // Each callback below closes this dialog.
        showProgress("正在注册");
        String url = ApiUrls.regFlowUrl;
        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String msg = "unknow";
                if (responseBody != null && responseBody.length > 0) {
                    // The server message from the failure body is shown when it can be read.
                    try {
                        msg = new JSONObject(AppUtils.decodeUtf8(responseBody)).getString("msg");
                    } catch (JSONException e) {
                    }
                }
                dismissProgress();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Closed first, so the dialog is gone before saveAccount finishes the activity.
                dismissProgress();
                boolean success = false;
                String msg = null;
                if (responseBody != null && responseBody.length > 0) {
                    String json = AppUtils.decodeUtf8(responseBody);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        success = jsonObject.getBoolean("status");
                        // A missing or non-numeric code throws here, and the reply is then handled
                        // as a failure.
                        jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");
                        if (success) {
                            JSONObject json1 = jsonObject.getJSONObject("data");
                            saveAccount(json1);
                        }
                    } catch (final JSONException e) {
                        // A reply that cannot be parsed shows the exception message as the toast
                        // text.
                        success = false;
                        msg = e.getMessage();
                    }
                } else {
                    msg = "unknow";
                }
                // A successful reply shows no toast because saveAccount has already closed the
                // screen.
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
