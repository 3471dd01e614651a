/*
 * Runs the reset-password form, which has a phone number, a new password, a confirmation and an
 * SMS code. initViews wires each field's input checker, the SMS button's listener and the save
 * button's gate. registeredPhones is shared by the SMS result callback, the phone checker and the
 * phone text watcher. A save click runs four validations in order, and when they pass, submitReset
 * posts a signed request that uses the same channel as the SMS send. On success it shows a toast
 * and finishes the activity with the phone as its result; otherwise it shows the server message or
 * a network toast.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.Intent;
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

import com.util.DeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.view.ConditionalClickListener;
import com.brilazo.youlaohu.h5gamebox.account.view.SendSmsButton;
import com.brilazo.youlaohu.h5gamebox.account.view.edit.MyEditLayer;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设密码界面
 */
public class ResetPasswordFragment2 extends BaseFragment
{
    /**
     * The same value is returned by getChannel2 for the SMS send and posted as "channel" in the
     * reset request, so both requests name one channel.
     */
    private static final String reset_channel = "resetpasswd";

    private final String title = "找回密码";

    private MyEditLayer phoneLayer;

    private MyEditLayer passwordLayer;

    private MyEditLayer confirmPasswordLayer;

    private TextInputLayout securityCodeLayout;

    private EditText codeEdit;

    private SendSmsButton sendSmsButton;

    private Button saveButton;

    private View loadingView;

    private View errorView;

    /**
     * Holds the phones that the SMS send rejected with code 30103. It is created in onCreate,
     * which runs before onViewCreated, so the listeners never see null. A phone can be added
     * twice; only contains is ever called.
     */
    private List<String> registeredPhones;

    public static ResetPasswordFragment2 newInstance()
    {
        // The bundle is empty, and no shown code reads arguments from it.
        Bundle args = new Bundle();

        ResetPasswordFragment2 fragment = new ResetPasswordFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        registeredPhones = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bind_phone_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initViews looks up every child view, so it needs the view that onCreateView inflated.
        initViews(view);
    }

    private void initViews(View view)
    {
        phoneLayer = (MyEditLayer)view.findViewById(R.id.input_phone);
        passwordLayer = (MyEditLayer)view.findViewById(R.id.input_password);
        confirmPasswordLayer = (MyEditLayer)view.findViewById(R.id.input_confirm_psw);

        passwordLayer.setPadding(0, 0, 0, 0);
        confirmPasswordLayer.setPadding(0, 0, 0, 0);

        phoneLayer.setHint(R.string.phone_number);

        passwordLayer.setHint(R.string.edit_password_hint);
        confirmPasswordLayer.setHint(R.string.msg_confirm_passwd);

        phoneLayer.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordLayer.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordLayer.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Input is capped at 36 characters, and the checker below needs at least 6 after trimming,
        // so a password between 6 and 36 characters gets past both limits.
        passwordLayer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(36) });
        confirmPasswordLayer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(36) });

        securityCodeLayout = (TextInputLayout)view.findViewById(R.id.input_security_code);
        // Only the hint is turned off; validateSecurityCode still sets error text on this layout.
        securityCodeLayout.setHintEnabled(false);
        codeEdit = (EditText)view.findViewById(R.id.edit_code);

        sendSmsButton = (SendSmsButton)view.findViewById(R.id.btn_send_sms);
        saveButton = (Button)view.findViewById(R.id.btn_save);
        // The SMS button starts disabled, and only the phone watcher below calls setInputProper on
        // it.
        sendSmsButton.setEnabled(false);
        loadingView = view.findViewById(R.id.loading_view);
        errorView = view.findViewById(R.id.error_view);

        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        sendSmsButton.setSendSmsListener(new SendSmsButton.SendSmsListener()
        {
            @Override
            public String getChannel2()
            {
                return reset_channel;
            }

            @Override
            public void onSendResult(boolean success, int errCode, String message)
            {
                // onSendStart shows a progress dialog and this callback dismisses it whatever the
                // outcome. On failure the server message is shown as the phone field's error.
                dismissProgress();
                if (!success)
                {
                    phoneLayer.setError(message);
                    // 30103：手机号已被占用，记录下来避免重复发送
                    if (errCode == 30103)
                    {
                        // The number recorded is the one the button actually sent, not a fresh
                        // read of the field, which may have changed since.
                        registeredPhones.add(sendSmsButton.getPhone());
                    }
                }
            }

            @Override
            public String getPhone2()
            {
                // The number is trimmed here, as in the checker and the watcher, so all three
                // compare the same string.
                return phoneLayer.getText().toString().trim();
            }

            @Override
            public void onSendStart()
            {
                showProgress(activity.getResources().getString(R.string.verifing));
            }
        });

        saveButton.setOnClickListener(new ConditionalClickListener()
        {
            // Runs only when canClick returns false.
            @Override
            public void onClickAllowed(View v)
            {
                String phone = phoneLayer.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // The password stays empty when passwordLayer is not visible, but the request
                // still sends the "password" key.
                String password = "";
                if (passwordLayer.getVisibility() == View.VISIBLE)
                {
                    password = passwordLayer.getText().toString().trim();
                }
                submitReset(phone, code, password);
            }

            @Override
            protected boolean canClick()
            {
                // Checks run in order and stop at the first failure by returning true, so later
                // fields are not validated on that click. False comes only when phone, password,
                // confirmation and code all pass.
                if (!phoneLayer.validate())
                {
                    return true;
                }

                if (!passwordLayer.validate())
                {
                    return true;
                }

                if (!confirmPasswordLayer.validate())
                {
                    return true;
                }

                if (!validateSecurityCode())
                {
                    return true;
                }

                return false;
            }
        });

        phoneLayer.setInputChecker(new MyEditLayer.InputChecker()
        {

            @Override
            public String getError(Editable s)
            {
                String s1 = s.toString().trim();
                if (TextUtils.isEmpty(s1))
                {
                    return activity.getResources().getString(R.string.warn_empty_phone);
                }
                else if (!AppUtils.isPhoneNumber(s1))
                {
                    return activity.getResources().getString(R.string.msg_input_phone_not_vaild);
                }
                else
                {

                    // The registered-phone check runs only after the emptiness and format checks
                    // pass. For example, a 30103-rejected number is reported as already bound
                    // rather than as invalid.
                    if (registeredPhones.contains(s1))
                    {
                        return activity.getResources()
                            .getString(R.string.err_bind_phone_exist);
                    }
                }
                return null;
            }
        });

        passwordLayer.setInputChecker(new MyEditLayer.InputChecker()
        {

            @Override
            public String getError(Editable s)
            {
                // Checks run on the trimmed text in this order: empty, shorter than 6, all digits,
                // non-ASCII, then the AppUtils pattern. For example, "123456" passes the length
                // check but returns the digits-only hint.
                String temp = s.toString().trim();
                if (TextUtils.isEmpty(temp))
                {
                    return activity.getResources().getString(R.string.msg_input_passwd);
                }
                else if (temp.length() < 6)
                {
                    return activity.getResources().getString(R.string.msg_passwd_length_less);
                }
                else if (AppUtils.isDigits(temp))
                {
                    return activity.getResources().getString(R.string.msg_passwd_edit_hint);
                }
                else if (AppUtils.containsNonAscii(temp))
                {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                }
                else if (!AppUtils.isValidPassword(temp))
                {
                    return activity.getResources().getString(R.string.msg_passwd_pattern_error);
                }
                return null;
            }
        });

        confirmPasswordLayer.setInputChecker(new MyEditLayer.InputChecker()
        {

            // Compares the trimmed confirmation with the trimmed password. It reports
            // "empty" before it reports "different".
            @Override
            public String getError(Editable s)
            {
                String password = passwordLayer.getText().toString().trim();
                String confirmPassword = confirmPasswordLayer.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPassword))
                {
                    return activity.getResources().getString(R.string.msg_confirm_psw_empty);
                }
                else if (!confirmPassword.equals(password))
                {
                    return activity.getResources().getString(R.string.msg_confirm_psw_different);
                }
                return null;
            }
        });

        phoneLayer.addTextWatcher(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This mirrors the phone checker's three conditions and enables sending only when
                // all pass. It runs only on a text change, so a phone recorded by onSendResult
                // affects the button at the next edit.
                String s1 = s.toString().trim();
                if (TextUtils.isEmpty(s1))
                {
                    sendSmsButton.setInputProper(false);
                }
                else if (!AppUtils.isPhoneNumber(s1))
                {
                    sendSmsButton.setInputProper(false);
                }
                else if (registeredPhones.contains(s1))
                {
                    sendSmsButton.setInputProper(false);
                }
                else
                {
                    sendSmsButton.setInputProper(true);
                }
            }
        });
    }

    /**
     * Puts the content under the "_contnet" extra, sets RESULT_OK and finishes the host activity,
     * so the caller gets the result once the activity closes.
     */
    private void finishWithResult(String content)
    {
        Intent intent = new Intent();
        intent.putExtra("_contnet", content);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void submitReset(final String phone, String authCode, String password)
    {
        // Reached from the save click, validateSecurityCode has already rejected a blank code. The
        // exception is unchecked and is not caught in this class.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(authCode))
        {
            throw new IllegalArgumentException("找回密码出错，手机号及验证码不能为空");
        }

        String url = ApiUrls.resetPasswordUrl;

        // The parameters are built as SignedRequestParams keyed by the device id before the five
        // form fields are added.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("mobile", phone);
        params.put("code", authCode);
        params.put("password", password);
        params.put("channel", reset_channel);
        params.put("by", "mobile");

        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // A null or empty body ends the call with no toast and no result.
                if (responseBody != null && responseBody.length > 0)
                {
                    String response = new String(responseBody);
                    try
                    {
                        JSONObject result = new JSONObject(response);
                        // status, code and msg are all required. A missing key throws a
                        // JSONException, which is only printed below, so the user sees nothing.
                        boolean isSuccess = result.getBoolean("status");
                        int code = result.getInt("code");
                        String msg = result.getString("msg");

                        if (isSuccess)
                        {
                            Toast.makeText(activity, R.string.retrieve_psw_success,
                                Toast.LENGTH_SHORT).show();
                            // The trimmed phone from the save click becomes the activity result.
                            finishWithResult(phone);
                        }
                        else
                        {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error)
            {
                // The same network message is shown whatever the status code or error.
                Toast.makeText(activity, "找回密码失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false and sets the empty-code error when the trimmed code is blank. Otherwise it
     * clears the error by setting an empty string and returns true.
     */
    private boolean validateSecurityCode()
    {
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim()))
        {
            securityCodeLayout.setError(getResources().getString(R.string.err_empty_security_code));
            return false;
        }
        else
        {
            securityCodeLayout.setError("");
        }
        return true;
    }
}
