/*
 * Lets the user bind a username to their account, plus a password when none is set yet. onCreate
 * starts an empty list of names the server has rejected. When stored user info reports loaded,
 * it also creates a GuestLogin binder. onViewCreated gives the three MyEditLayer inputs their
 * checkers and hides the password pair when AccountManager reports a password already exists; the
 * submit button validates the fields in order before requestBind posts a device-signed request.
 * Every outcome ends in onBindResult, which closes the progress dialog and either shows an error
 * toast or finishes the host activity with RESULT_OK and the bound value under the "_contnet"
 * extra.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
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

public class BindAccountFragment extends BaseFragment {

    private MyEditLayer accountInput;
    private MyEditLayer passwordInput;
    private MyEditLayer confirmPasswordInput;
    private Button submitButton;

    /* 已注册过的用户名 */
    private List<String> registeredNames;
    /* 游客登录绑定使用 */
    private GuestLogin binder;

    /**
     * Builds the fragment with an empty arguments bundle; this class reads no arguments, so its
     * setup comes from AccountManager in onCreate.
     */
    public static BindAccountFragment newInstance() {
        Bundle args = new Bundle();
        BindAccountFragment fragment = new BindAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These are the same objects as the MyEditLayer fields, kept as plain View references for the
     * visibility checks and changes.
     */
    View accountView;
    View passwordView;
    View confirmPasswordView;

    /**
     * The password is sent as typed even when its field is hidden, because the click handler reads
     * it without checking visibility.
     */
    private void requestBind(final String username, String password) {
        String bindAccountUrl = ApiUrls.bindAccountUrl;
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("username", username);
        params.put("password", password);

        HttpClient.post(activity, bindAccountUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A missing or empty body counts as a failure with code -1 and no message, which
                // onBindResult turns into the generic bind_fail toast.
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean status = json.getBoolean("status");
                        int code = json.getInt("code");
                        String message = json.getString("msg");
                        if (status) {
                            String _username = username;
                            AccountManager.markPasswordSet(activity);
                            // Without a binder the result is final and the activity finishes with
                            // the username. With one, the account is logged out and
                            // binder.register() runs, and its callback calls onBindResult instead,
                            // so the progress dialog stays up until then.
                            if (binder == null) {
                                UserInfo2 userInfo = AccountManager.getUserInfo(activity);
                                userInfo.username = _username;
                                AccountManager.saveUserInfo(activity, userInfo);
                                onBindResult(status, code, _username);
                            } else {
                                AccountManager.logout(activity);
                                binder.register();
                            }
                        } else {
                            // A failure with code 30004 remembers the username, so both the
                            // account checker and the click handler refuse it locally without
                            // sending another request.
                            if (code == 30004) { //手机已存在
                                registeredNames.add(username);
                            }
                            onBindResult(status, code, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();
                        onBindResult(false, -1, null);
                    }

                } else {
                    onBindResult(false, -1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP failure is reported with no message, which gives the generic
                // bind_fail toast.
                onBindResult(false, -1, null); //绑定失败
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed only in onBindResult.
                showProgress(activity.getResources().getString(R.string.sending));
            }
        });
    }

    //处理绑定结果
    private void onBindResult(boolean success,  int code, String message) {
        // message does two jobs. On success it is the result handed to finishWithResult, either
        // the username or the uid from the binder callback. On failure it is the server text to
        // show, and an empty value falls back to bind_fail.
        dismissProgress();
        if (success) {
            Toast.makeText(activity, R.string.bind_success, Toast.LENGTH_SHORT).show();
            finishWithResult(message);
        } else {
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(activity, R.string.bind_fail, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns content to the caller under the exact key "_contnet" with RESULT_OK and closes the
     * host activity; content may be null after a failed register.
     */
    public void finishWithResult(String content) {
        Intent intent = new Intent();
        intent.putExtra("_contnet", content);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty for each fragment instance and is only ever added to, never cleared.
        registeredNames = new ArrayList<>();
        // The binder exists only when stored user info reports loaded; requestBind uses its
        // presence to choose between finishing directly and re-registering.
        if (AccountManager.getUserInfo(activity).loaded) { // 游客登录
            binder = new GuestLogin(activity, new GuestLogin.GuestLoginCallback() {
                @Override
                public void onSuccess2() {
                    // After register succeeds, the result carries the uid from the refreshed user
                    // info rather than the username that was bound.
                    onBindResult(true, 0, AccountManager.getUserInfo(activity).uid);
                }

                @Override
                public void onFailure2(String reason) {
                    // The bind itself already succeeded when register fails, so the user is told
                    // to log in again and the activity still finishes, with a null result.
                    Toast.makeText(activity, "绑定成功，请重新登录", Toast.LENGTH_SHORT).show();
                    onBindResult(true, 0, null);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_bind_account_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountView = view.findViewById(R.id.input_account);
        passwordView = view.findViewById(R.id.input_password);
        confirmPasswordView = view.findViewById(R.id.input_confirm_psw);

        accountInput = (MyEditLayer) accountView;
        passwordInput = (MyEditLayer) passwordView;
        confirmPasswordInput = (MyEditLayer) confirmPasswordView;
        // Both password fields are capped at 36 characters here; the checker enforces the minimum
        // of 6.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        submitButton = (Button) view.findViewById(R.id.btn_submit);

        // When a password is already set, only the username is collected; the password checkers
        // return no error for hidden fields, so submit still gets through.
        if (AccountManager.hasPassword(activity)) {
            //设置密码界面都隐藏
            passwordView.setVisibility(View.GONE);
            confirmPasswordView.setVisibility(View.GONE);
        }
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        accountInput.setHint(R.string.msg_input_empty_username);
        passwordInput.setHint(R.string.edit_password_hint);
        confirmPasswordInput.setHint(R.string.msg_confirm_passwd);

        accountInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                // The name is trimmed, so a name of only spaces counts as empty.
                String username = editable.toString().trim();
                if (TextUtils.isEmpty(username)) {
                    return activity.getResources().getString(R.string.warn_empty_account);
                }
                if (registeredNames.contains(username)) {
                    return  activity.getResources().getString(R.string.msg_input_phone_existed);
                }
                return null;
            }
        });

        passwordInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                // Nothing is checked while the field is hidden. Checks stop at the first failure:
                // "abc12" fails the length check, while "123456" passes length but is rejected by
                // isDigits before the non-ASCII and pattern checks run.
                if (passwordInput.getVisibility() == View.VISIBLE) {
                    String password = editable.toString().trim();

                    if (TextUtils.isEmpty(password)) {
                        return activity.getResources().getString(R.string.err_empty_password);
                    }
                    if (password.length() < 6) {
                        return activity.getResources().getString(R.string.msg_passwd_length_less); //密码长度小于六

                    }
                    if (AppUtils.isDigits(password)) {
                        return activity.getResources().getString(R.string.msg_passwd_edit_hint); //密码格式不正确
                    }
                    if (AppUtils.containsNonAscii(password)) {
                        return  activity.getResources().getString(R.string.msg_passwd_pattern_error);
                    }
                    if (!AppUtils.isValidPassword(password)) {
                        return  activity.getResources().getString(R.string.msg_passwd_pattern_error);
                    }
                }
                return null;
            }
        });

        confirmPasswordInput.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable editable) {
                // Nothing is checked while the field is hidden, and an empty confirmation is
                // reported before any comparison.
                if (confirmPasswordInput.getVisibility() == View.VISIBLE) {
                    String  password =  passwordInput.getText().toString().trim();

                    String  confirmPassword =  confirmPasswordInput.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPassword)) {
                        return activity.getResources().getString(R.string.msg_confirm_psw_empty);
                    }
                    if (!confirmPassword.equals(password)) {
                        return activity.getResources().getString(R.string.msg_confirm_psw_different);
                    }
                }
                return null;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are validated top to bottom, and submission stops at the first invalid
                // one.
                if (!accountInput.validate()) return;
                if (!passwordInput.validate()) return;
                if (!confirmPasswordInput.validate()) return;
                String username = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // These repeat the account checker's empty and already-rejected tests as a second
                // guard right before the request.
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(activity, R.string.empty_input_account, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (registeredNames.contains(username)) {
                    Toast.makeText(activity, R.string.msg_input_phone_existed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty password blocks submission only when the password field is shown.
                if (passwordView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(password)) {
                    Toast.makeText(activity, R.string.err_empty_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                requestBind(username, password);
            }
        });
    }
}
