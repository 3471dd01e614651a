/*
 * Binds a phone number to the account, or changes it when stored user info already holds one.
 * onCreate reads the old mobile to choose first-bind or change mode and, when user info reports
 * loaded, creates a GuestLogin binder. onViewCreated wires the inputs in initViews, then
 * checkPhoneStatus decides, locally or through the server, whether the password pair is shown. In
 * change mode, save first sends the old phone and its SMS code to verifyOldPhone; success sets
 * isFirstBind to true and resets the form, so the next save calls bindPhone with the new number.
 * Numbers the server rejects collect in registeredPhones, which the phone checker and the SMS
 * button consult.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.view.ConditionalClickListener;
import com.brilazo.youlaohu.h5gamebox.account.view.SendSmsButton;
import com.brilazo.youlaohu.h5gamebox.account.view.edit.MyEditLayer;
import com.brilazo.youlaohu.h5gamebox.dialog.GuestLogin;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;
import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneFragment extends BaseFragment {

    private MyEditLayer phoneInput;
    private MyEditLayer passwordInput;
    private MyEditLayer confirmPasswordInput;
    private TextInputLayout securityCodeLayout;
    private EditText codeInput;
    private SendSmsButton sendSmsButton;

    private Button saveButton;
    /**
     * This overlay covers the form until checkPhoneStatus resolves; on failure errorView is shown
     * with a reload button.
     */
    private View loadingView;
    private View errorView;

    /* 已注册的手机号 */
    private List<String> registeredPhones;
    /* 游客登录绑定手机使用 */
    private GuestLogin binder;

    private final String TAG = "BindPhoneFragment";

    /* 是否首次绑定 true:首次绑定手机 false:更换手机*/
    private boolean isFirstBind = true;
    /* 若有值则说明已经绑定过手机，且为更换手机*/
    private String oldPhone;

    /**
     * oldPhone and isFirstBind must already be set by onCreate, because the phone hint, the save
     * button text and the SMS verify mode are chosen from them here.
     */
    private void initViews(View view) {
        phoneInput = (MyEditLayer) view.findViewById(R.id.input_phone);
        passwordInput = (MyEditLayer) view.findViewById(R.id.input_password);
        confirmPasswordInput = (MyEditLayer) view.findViewById(R.id.input_confirm_psw);

        passwordInput.setPadding(0,0,0,0);
        confirmPasswordInput.setPadding(0,0,0,0);

        if (!TextUtils.isEmpty(oldPhone)) {
            phoneInput.setHint(R.string.old_phone_number);
        } else {
            phoneInput.setHint(R.string.phone_number);
        }
        passwordInput.setHint(R.string.edit_password_hint);
        confirmPasswordInput.setHint(R.string.msg_confirm_passwd);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        securityCodeLayout = (TextInputLayout) view.findViewById(R.id.input_security_code);
        // The code field shows its errors through this TextInputLayout but has no floating hint.
        securityCodeLayout.setHintEnabled(false);
        codeInput = (EditText) view.findViewById(R.id.edit_code);

        sendSmsButton = (SendSmsButton) view.findViewById(R.id.btn_send_sms);
        // Starts disabled; the phone TextWatcher below later drives it through setInputProper.
        sendSmsButton.setEnabled(false);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        if (!isFirstBind) {
            saveButton.setText(R.string.next_step);
        }

        loadingView = view.findViewById(R.id.loading_view);
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        //加载界面的背景色设置为白色
        loadingView.setBackgroundColor(Color.WHITE);

        // In change mode the SMS goes to the already bound number; verifyOldPhone turns this off
        // once that number is confirmed.
        sendSmsButton.setVerifyOld(!isFirstBind); //更换手机之前需要验证原手机号
        sendSmsButton.setSendSmsListener(new SendSmsButton.SendSmsListener() {
            @Override
            public String getPhone2() {
                return phoneInput.getText().toString().trim();
            }

            @Override
            public String getChannel2() {
                // Every SMS from this screen uses the "safeverify" channel, for both the old and
                // the new number.
                return "safeverify";
            }

            @Override
            public void onSendStart() {
                showProgress(activity.getResources().getString(R.string.verifing));  //验证中
            }

            @Override
            public void onSendResult(boolean success, int code, String message) {
                dismissProgress();
                // A failed send shows the server message on the phone field. Code 30103 also
                // records the number, so the phone checker and the watcher refuse it afterwards.
                if (!success) {
                    phoneInput.setError(message);
                    if (code == 30103) { //手机号已被注册，记录下来以供校验
                        registeredPhones.add(sendSmsButton.getPhone());
                    }
                }
            }
        });

        saveButton.setOnClickListener(new ConditionalClickListener() {
            @Override
            public void onClickAllowed(View v) {
                // password stays empty when the password field is hidden, and bindPhone sends that
                // empty value.
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                String password = "";
                if (passwordInput.getVisibility() == View.VISIBLE) {
                    password = passwordInput.getText().toString().trim();
                }
                // isFirstBind picks the step. True binds the entered number. False only verifies
                // the old one, and verifyOldPhone then sets it to true so the next click binds the
                // new number.
                if (isFirstBind) {
                    bindPhone(phone, code, password);
                } else {
                    verifyOldPhone(phone, code);
                }
            }

            // 有输入未通过校验时返回 true
            @Override
            protected boolean canClick() {
                // Returns true as soon as one check fails, so later fields are not validated on
                // that click. Hidden password fields are skipped, and the security code is checked
                // last.
                if (!phoneInput.validate()) return true;
                if (passwordInput.getVisibility() == View.VISIBLE && !passwordInput.validate())
                    return true;
                if (confirmPasswordInput.getVisibility() == View.VISIBLE && !confirmPasswordInput.validate())
                    return true;
                if (!validateSecurityCode()) return true;
                return false;
            }
        });
        phoneInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                String phone = editable.toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    return activity.getResources().getString(R.string.warn_empty_phone);
                }
                if (!AppUtils.isPhoneNumber(phone)) {
                    return activity.getResources().getString(R.string.msg_input_phone_not_vaild);
                }
                if (registeredPhones.contains(phone)) {
                    return activity.getResources().getString(R.string.err_bind_phone_exist);
                }
                // oldPhone stays set after verifyOldPhone, so once isFirstBind turns true in
                // change mode the new number must differ from it. Before that verification, typing
                // the old number is exactly what is expected.
                if (!TextUtils.isEmpty(oldPhone)) {
                    if (isFirstBind) {
                        if (phone.equals(oldPhone)) {
                            return activity.getResources().getString(R.string.msg_repeat_phone_number);
                        }
                    }
                }
                return null;
            }
        });
        // Checks stop at the first failure: a 5-character entry gets the length error, while
        // "12345678" passes length but fails isDigits before the non-ASCII and pattern checks.
        // Visibility is not tested here; canClick skips hidden fields.
        passwordInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                String password = editable.toString().trim();
                if (TextUtils.isEmpty(password)) {
                    return activity.getResources().getString(R.string.err_empty_password);
                }
                if (password.length() < 6) {
                    return activity.getResources().getString(R.string.msg_passwd_length_less);
                }
                if (AppUtils.isDigits(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_edit_hint);
                }
                if (AppUtils.containsNonAscii(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                }
                if (!AppUtils.isValidPassword(password)) {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                }
                return null;
            }
        });
        // Visibility is not tested here either, and an empty confirmation is reported before any
        // comparison.
        confirmPasswordInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                String  password =  passwordInput.getText().toString().trim();
                String  confirmPassword =  confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPassword)) {
                    return activity.getResources().getString(R.string.msg_confirm_psw_empty);
                }
                if (!confirmPassword.equals(password)) {
                    return activity.getResources().getString(R.string.msg_confirm_psw_different);
                }
                return null;
            }
        });

        phoneInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the first three phone checks, so the SMS button is marked usable only
                // for a non-empty, well-formed number the server has not already rejected.
                String phone = s.toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    sendSmsButton.setInputProper(false);
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    sendSmsButton.setInputProper(false);
                } else if (registeredPhones.contains(phone)) {
                    sendSmsButton.setInputProper(false);
                } else {
                    sendSmsButton.setInputProper(true);
                }
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checking on focus loss shows the empty-code error before the save button is
                // pressed.
                if (!hasFocus) {
                    validateSecurityCode();
                }
            }
        });
    }

    /**
     * Same result contract as the account screen: RESULT_OK with content under "_contnet", then
     * the activity closes.
     */
    private void finishWithResult(String content) {
        Intent intent = new Intent();
        intent.putExtra("_contnet", content);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Throws IllegalArgumentException when phone or code is empty; the save listener's canClick
     * checks both first. password may be empty when the user already has one.
     */
    private void bindPhone(final String phone, String code, String password) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("绑定手机号出错，手机号及验证码不能为空");
        }

        String mobileBindUrl = ApiUrls.mobileBindUrl;
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        HttpClient.post(activity, mobileBindUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean status = json.getBoolean("status");
                        json.getInt("code");
                        String message = json.getString("msg");
                        // On success the password is recorded locally. Without a binder the
                        // activity finishes with the bound phone. With one, the account is logged
                        // out and binder.register() runs, and the callback from onCreate either
                        // finishes or shows a toast.
                        if (status) {
                            AccountManager.markPasswordSet(activity);
                            Toast.makeText(activity, R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                            if (binder == null) {
                                finishWithResult(phone);
                            } else {
                                AccountManager.logout(activity);
                                binder.register();
                            }
                        } else {
                            // On a server rejection the progress dialog is closed and the server
                            // message shown, and the form stays open for another try.
                            dismissProgress();
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgress();
                        Toast.makeText(activity, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(activity, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress(activity.getResources().getString(R.string.during_bind));
            }
        });
    }

    /**
     * Sets the empty-code error and returns false when the trimmed code is empty; otherwise it
     * clears the error by setting an empty string and returns true.
     */
    private boolean validateSecurityCode() {
        String securityCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(securityCode)) {
            securityCodeLayout.setError(getResources().getString(R.string.err_empty_security_code));
            return false;
        } else {
            securityCodeLayout.setError("");
            return true;
        }
    }

    /**
     * 检查手机是否存在
     */
    void checkPhoneStatus() {
        // A locally recorded password makes the server check unnecessary: the password pair is
        // hidden and the loading overlay removed at once.
        if (AccountManager.hasPassword(activity)) {
            //无需接口验证手机已经存在，本地已经设置过密码了
            passwordInput.setVisibility(View.GONE);
            confirmPasswordInput.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            String url = ApiUrls.checkMobileExistUrl;
            // Posted with no parameters; the reply's data.is_exist decides whether a password is
            // recorded locally before showLoadResult runs.
            HttpClient.post(activity, url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null && responseBody.length > 0) {
                        String response = new String(responseBody);
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean status = json.getBoolean("status");
                            json.getInt("code");
                            String message = json.getString("msg");
                            // data is read only when status is true because of the short-circuit,
                            // and a missing data object throws JSONException, which is handled
                            // like a parse failure.
                            if (status && json.getJSONObject("data").getBoolean("is_exist")) {
                                AccountManager.markPasswordSet(activity);
                            }
                            showLoadResult(status, message);
                        } catch (JSONException e) {
                            showLoadResult(false, "");
                        }
                    } else {
                        showLoadResult(false, "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP failures pass a message that includes the status code.
                    showLoadResult(false, "错误码:" + statusCode);
                }
            });
        }
    }

    /**
     * Confirms the old number with its SMS code, using plain RequestParams unlike the signed ones
     * in bindPhone. Success switches the screen into first-bind mode for the new number.
     */
    void verifyOldPhone(String phone, String code) {
        String url = ApiUrls.baseUrlWithSlash + "app/mobile/prechange/";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("code", code);
        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean status = json.getBoolean("status");
                        json.getInt("code");
                        String message = json.getString("msg");
                        if (status) {
                            // From here the save button calls bindPhone, and the phone checker
                            // starts refusing the old number.
                            isFirstBind = true;//第一次绑定
                            phoneInput.setHint(R.string.new_phone_number);
                            // All inputs are cleared so the old number and its code are not
                            // carried into the new binding.
                            phoneInput.setText("");
                            codeInput.setText("");
                            passwordInput.setText("");
                            confirmPasswordInput.setText("");

                            saveButton.setText(R.string.btn_submit);
                            // The SMS button now targets the new number, and reset() returns it to
                            // its starting state for the next send.
                            sendSmsButton.setVerifyOld(false); //第一次绑定新手机号时无需验证原手机号
                            sendSmsButton.reset();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress(activity.getResources().getString(R.string.verifing));  //验证中
            }
        });
    }

    /**
     * On success, hasPassword is checked again because checkPhoneStatus may have just recorded it.
     * On failure, errorView appears and its reload button repeats checkPhoneStatus. The loading
     * overlay is hidden in both cases.
     */
    void showLoadResult(boolean result, String message) {
        if (result) {
            errorView.setVisibility(View.GONE);
            if (AccountManager.hasPassword(activity)) {
                //无需接口验证手机已经存在，本地已经设置过密码了
                passwordInput.setVisibility(View.GONE);
                confirmPasswordInput.setVisibility(View.GONE);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            // setOnClickListener replaces the previous listener, so repeated failures do not stack
            // reload handlers.
            errorView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPhoneStatus();
                }
            });
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty for each fragment instance and is only ever added to.
        registeredPhones = new ArrayList<>();
        // A non-empty stored mobile means change mode; oldPhone then also sets the phone hint and
        // drives the repeat-number check.
        oldPhone = AccountManager.getUserInfo(activity).mobile;
        if (!TextUtils.isEmpty(oldPhone)) {
            isFirstBind = false;  //更换手机
        }
        // The binder exists only when user info reports loaded; bindPhone then logs out and
        // calls register instead of finishing directly.
        if (AccountManager.getUserInfo(activity).loaded) {
            binder = new GuestLogin(activity, new GuestLogin.GuestLoginCallback() {
                @Override
                public void onSuccess2() {
                    dismissProgress();
                    // The result carries the mobile from the refreshed user info rather than the
                    // typed phone.
                    finishWithResult(AccountManager.getUserInfo(activity).mobile);
                }

                @Override
                public void onFailure2(String reason) {
                    dismissProgress();
                    // The phone bind already succeeded when register fails, so the user is asked
                    // to log in again; here, unlike on the account screen, the activity is not
                    // finished.
                    Toast.makeText(activity, "手机绑定成功，请重新登录", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because checkPhoneStatus uses the password inputs and the
        // loading view that it assigns.
        initViews(view);
        checkPhoneStatus();
    }
}
