/*
 * A button that sends an SMS verification request and then counts down before a resend is allowed.
 * On click it asks the listener for the channel and phone, posts them to the SMS sender URL, and
 * reports start and outcome back through the same listener. The requesting and inputProper flags
 * are read by the overridden setEnabled, so a call to setEnabled(true) still leaves the button
 * disabled while a request or countdown is running, or while the input has not been marked proper.
 * setInputProper(true) must be called before the button can become enabled at all.
 */
package com.brilazo.youlaohu.h5gamebox.account.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码的按钮
 */
public class SendSmsButton extends Button {

    /**
     * Replaced on each successful send; cancelling it skips onFinish, so requesting is then
     * cleared only by the new request's outcome or by reset.
     */
    private CountDownTimer countDownTimer;
    private SendSmsListener listener;

    /**
     * Channel and phone are cached from the last click and returned by getChannel and getPhone;
     * without a listener they keep their previous values, which start as null.
     */
    private String channel;
    private String phone;

    private boolean verifyOld = false;//是否验证旧手机号

    /**
     * True from request start until a failure, a rejected or unreadable response, the end of the
     * countdown, or reset.
     */
    private boolean requesting = false;

    /**
     * Set only through setInputProper; while false, setEnabled always disables the button.
     */
    private boolean inputProper = false;//输入框是否是适合的


    public SendSmsButton(Context context) {
        super(context);
        setupClickListener();

    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public SendSmsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }


    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The listener is asked again on every click, so a channel cleared in the form
                    // stops the next send.
                    channel = listener.getChannel2();
                }

                if (!TextUtils.isEmpty(channel)) {    //选中短信通道才能发送短信
                    sendSms();
                }
            }
        });
    }


    /**
     * 发送短信
     */
    private void sendSms() {
        RequestParams params = new RequestParams();

        if (listener != null) {
            // An empty phone means no request is made and the listener gets no callbacks at all.
            phone = listener.getPhone2();
        }

        if (!TextUtils.isEmpty(phone)) {

            // Stops a countdown still running from an earlier send so its ticks do not overwrite
            // the label of the new one.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            params.put("mobile", phone);
            params.put("channel", channel);

            // Only when verifying the old number is the extra info field added to the request.
            if (verifyOld) {
                params.put("info", "prechange_mobile");
            }

            String url = ApiUrls.smsSenderUrl;

            HttpClient.post(getContext(), url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (listener != null) {
                        listener.onSendResult(false, 0, "");
                    }
                    requesting = false;
                    setEnabled(true);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Marked busy before disabling so any setEnabled(true) from elsewhere is
                    // ignored until the request finishes.
                    requesting = true;
                    setEnabled(false);
                    if (listener != null) {
                        listener.onSendStart();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // An empty body counts as failure and is reported with code 0 and an empty
                    // message, the same as a network failure.
                    if (responseBody == null || responseBody.length <= 0) {
                        if (listener != null) {
                            listener.onSendResult(false, 0, "");
                        }

                        requesting = false;
                        setEnabled(true);

                        return;
                    }


                    String responseBodyStr = new String(responseBody);

                    try {
                        JSONObject jsonObject = new JSONObject(responseBodyStr);

                        // Each getter throws JSONException when its key is missing, so a response
                        // lacking status, code or msg ends in the catch block as a failure with
                        // code 0.
                        boolean success = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (success) {
                            // Sixty seconds with ticks every 999 ms; the label shows whole seconds
                            // by integer division, so 45800 ms remaining displays as (45).
                            countDownTimer = new CountDownTimer(60 * 1000, 999) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    int seconds = (int) (millisUntilFinished / 1000);
                                    String src = "(" + seconds + ")";
                                    String text = getContext().getString(R.string.resend_sms, src);
                                    setText(text);
                                }

                                @Override
                                public void onFinish() {
                                    // requesting must be cleared before setEnabled(true),
                                    // otherwise the override would keep the button disabled.
                                    requesting = false;

                                    String text = getContext().getString(R.string.resend_sms, "");
                                    setText(text);
                                    setEnabled(true);
                                }
                            };

                            // requesting stays true during the countdown, so the button remains
                            // disabled until onFinish.
                            setEnabled(false);
                            countDownTimer.start();

                            if (listener != null) {
                                listener.onSendResult(true, code, msg);
                            }
                        } else {
                            // A request rejected by the server shows the server's message as a
                            // toast before the listener is told.
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onSendResult(false, code, msg);
                            }

                            requesting = false;
                            setEnabled(true);
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onSendResult(false, 0, "");
                        }

                        requesting = false;
                        setEnabled(true);
                    }

                }
            });
        }

    }


    /**
     * Cancels the countdown without running its onFinish, restores the initial label and disables
     * the button whatever the input state.
     */
    public void reset() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        requesting = false;

        setText(R.string.send_sms);

        setEnabled(false);
    }


    public String getChannel() {
        return channel;
    }


    public String getPhone() {
        return phone;
    }


    public SendSmsListener getSendSmsListener() {
        return listener;
    }


    /**
     * The effective state is enabled only when no request is running and input is proper; for
     * example, with inputProper true and requesting true, setEnabled(true) still disables.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if (requesting || !inputProper) {
            super.setEnabled(false);
        } else {
            super.setEnabled(enabled);
        }
    }


    /**
     * Stores the flag first so the setEnabled override below already sees the new value.
     */
    public void setInputProper(boolean inputProper) {
        this.inputProper = inputProper;

        setEnabled(inputProper && !requesting);
    }


    public void setSendSmsListener(SendSmsListener listener) {
        this.listener = listener;
    }


    /**
     * When true, sends add an info field marking the request as a check of the old number before a
     * change.
     */
    public void setVerifyOld(boolean verifyOld) {
        this.verifyOld = verifyOld;
    }

    /**
     * The channel and phone are queried at click time; onSendResult receives code 0 and an empty
     * message for network errors and empty or unparsable responses.
     */
    public interface SendSmsListener {

        String getChannel2();

        String getPhone2();

        void onSendStart();

        void onSendResult(boolean result, int code, String msg);

    }

}
