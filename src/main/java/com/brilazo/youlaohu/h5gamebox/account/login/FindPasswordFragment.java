/*
 * Lets a user reset a forgotten password by phone in two steps. The send button checks the number
 * and posts it with the channel to the SMS endpoint; a true status starts a 60-second countdown
 * that keeps the button disabled. The submit button checks the number again and posts the number,
 * SMS code, new password, channel and the literal "mobile" as "by" to the reset endpoint, using
 * device-signed parameters. On success the hosting activity finishes with RESULT_OK and the phone
 * number in the "_contnet" extra. The countdown timer is the only state kept between calls, and it
 * is cancelled when the view is destroyed.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.util.DeviceInfo;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.LoadingResponseHandler;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */

public class FindPasswordFragment extends BaseFragment {
    private final String TAG = "ChangePassWordFragment";
    Button sendSmsButton, submitButton;
    EditText phoneInput, codeInput, newPasswordInput;
    /**
     * Set only after a successful SMS send, so it stays null until then; onDestroyView checks for
     * that.
     */
    private CountDownTimer countDownTimer;
    /**
     * Sent as the "channel" parameter on both requests; onCreate may replace it with the fragment
     * argument.
     */
    private String channel = "resetpasswd";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied
        // from a parent here.
        View v = inflater.inflate(R.layout.fragment_find_password, null);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, or with no "channel" key in them, the channel stays "resetpasswd".
        if (args == null) {
            channel = "resetpasswd";
        } else {
            channel = args.getString("channel", "resetpasswd");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from writing to the button after its view is gone;
        // the null check covers the case where no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private void bindViews(View v) {
        phoneInput = (EditText) v.findViewById(R.id.edit_phonenumber);
        codeInput = (EditText) v.findViewById(R.id.edit_code);
        newPasswordInput = (EditText) v.findViewById(R.id.edit_new_password);
        sendSmsButton = (Button) v.findViewById(R.id.btn_send_sms);
        submitButton = (Button) v.findViewById(R.id.btn_submit);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs before the format check, so the user gets a separate
                // message for each case.
                String numberStr = phoneInput.getText().toString();
                if (TextUtils.isEmpty(numberStr)) {
                    Toast.makeText(activity, R.string.msg_input_phone_number, Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isPhoneNumber(numberStr)) {
                    Toast.makeText(activity, R.string.msg_input_phone_not_vaild, Toast.LENGTH_SHORT).show();
                } else {
                    sendSmsCode(numberStr, channel);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberStr = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                if (TextUtils.isEmpty(numberStr)) {
                    Toast.makeText(activity, R.string.msg_input_phone_number, Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isPhoneNumber(numberStr)) {
                    Toast.makeText(activity, R.string.msg_input_phone_not_vaild, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the phone number is checked before submitting; the SMS code and new
                    // password are sent as typed, even when empty.
                    submitReset(numberStr, code, newPassword, channel, "mobile");
                }
            }
        });
    }

    private void sendSmsCode(String mobile, String channel) {
        RequestParams params = new RequestParams();
        // These parameters are plain RequestParams, not signed with the device id as the reset
        // request is.
        params.put("mobile", mobile);
        params.put("channel", channel);
        String url = ApiUrls.smsSenderUrl;
        // Each override calls super first, so LoadingResponseHandler's own handling runs, shown
        // with the R.string.verifing text, before the fragment reacts.
        HttpClient.post(activity, url, params, new LoadingResponseHandler(activity, R.string.verifing) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // With an empty body or JSON that can't be parsed, nothing visible follows and the
                // send button stays enabled, so the user can send again.
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        // getBoolean, getInt and getString throw JSONException when a key is
                        // missing, so all three keys must be present for either branch to run.
                        boolean status = resultObject.getBoolean("status");
                        int code = resultObject.getInt("code");
                        String msg = resultObject.getString("msg");
                        if (status) {
                            // Counts down 60000 ms with ticks about every 999 ms. Integer division
                            // truncates the remaining time: 42700 ms left gives 42, and the label
                            // is built from "(42)" through the resend_sms format string.
                            countDownTimer = new CountDownTimer(60000, 999) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    int seconds = (int) (millisUntilFinished / 1000L);
                                    String seconds_remained = "(" + String.valueOf(seconds) + ")";
                                    String text = activity.getString(R.string.resend_sms, seconds_remained);
                                    sendSmsButton.setText(text);
                                }

                                @Override
                                public void onFinish() {
                                    // When the count ends, the same format string gets an empty
                                    // argument and the button is enabled again.
                                    String text = activity.getString(R.string.resend_sms, "");
                                    sendSmsButton.setText(text);
                                    sendSmsButton.setEnabled(true);
                                }
                            };
                            // 倒计时结束前不可重复发送
                            sendSmsButton.setEnabled(false);
                            // Each successful send replaces the timer field; the disabled button
                            // keeps a second countdown from starting while one runs.
                            countDownTimer.start();
                        } else {
                            // On a false status the server's "msg" text is shown as it is.
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }


                }
            }
        });
    }

    private void submitReset(final String mobile, String code, String newPassword, String channel, String by) {
        String url = ApiUrls.baseUrlWithSlash + "app/passwd/doreset/";
        // The reset request is signed with the device id from DeviceInfo, unlike the SMS request.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(activity));
        params.put("mobile", mobile);
        params.put("channel", channel);
        params.put("code", code);
        params.put("password", newPassword);
        params.put("by", by);

        HttpClient.post(activity, url, params, new LoadingResponseHandler(activity, R.string.submit_toast) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // The base handler runs first, then this fixed message is shown for any network or
                // HTTP failure.
                Toast.makeText(activity, "找回密码失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        boolean status = resultObject.getBoolean("status");
                        int code = resultObject.getInt("code");
                        String msg = resultObject.getString("msg");
                        if (status) {
                            Toast.makeText(activity, R.string.retrieve_psw_success, Toast.LENGTH_SHORT).show();
                            // The caller gets the phone number under the "_contnet" key; the new
                            // password is not returned.
                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("_contnet", mobile));
                            activity.finish();
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that isn't valid JSON is shown raw in the toast.
                        Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }
}
