/*
 * Runs one screen for editing a single account detail: nickname, signature, password, or a bound
 * or changed phone number. The integer extra "_type" in the launching intent is stored in
 * requestType. onCreate uses it to pick a setup method that shows or hides the shared input rows
 * and relabels them. The save click uses it to choose how to validate and which request to post.
 * Server replies come back on callbacks that can move the screen to its next step: password check,
 * then new number, then SMS code. On success the activity finishes with RESULT_OK and the new text
 * under the "_contnet" extra.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.DeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.util.DesEncryptor;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.sensitive.SensitiveWordChecker;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two EditTexts are reused for every mode, so their meaning changes with requestType.
 * inputPhone holds a nickname, signature, old password, account password, phone number or SMS
 * code. inputPasswd holds either the security code or the new password.
 */
public class ModifyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private EditText inputPhone;
    private EditText inputPasswd;
    private TextView saveView;
    /**
     * Send-SMS button for the bind-phone mode, labelled by requestSmsCode's CountDownTimer.
     */
    private Button resendButton;
    /**
     * Assigned only in setupCodeMode; other setup methods use a local of the same name.
     * countDownHandler and the resend click both write to this field, so they depend on
     * setupCodeMode having run first.
     */
    private TextView resendCountView;
    /**
     * Holds the most recent dialog from showProgressDialog so the HTTP callbacks can dismiss it.
     */
    private AlertDialog progressDialog;
    private Context context;

    private final String tag = "ModifyActivity";

    // 1107 nickname, 1108 change phone, 1109 signature, 1110 bind phone,
    // 1111 change password, 1112 password check before changing phone
    int requestType = 1107;
    /**
     * Shared value read later by submitChange, handleSubmitResponse and finishWithContent.
     * Depending on the step it holds the nickname, signature, old or current password, or the new
     * phone number. In code mode it keeps the phone number while inputPhone holds the code.
     */
    private String inputText;
    /**
     * New password for mode 1111; it is filled only in that branch of the save click.
     */
    private String password;
    /**
     * Phone numbers the SMS endpoint answered with code 30103 during this activity's life. The
     * resend button refuses them locally without another request.
     */
    private List<String> occupiedPhones;
    /**
     * Number already bound to the account. It is read only from the "phone" extra in mode 1110 and
     * stays null in other modes.
     */
    private String currentPhone;

    private final int MSG_COUNT_DOWN = 1;
    /**
     * Seconds left before the code-mode resend link is re-enabled. It is decremented once per
     * handler message and reset to 60 only by the resend click.
     */
    private int countdown = 60;
    /**
     * Set by setupCodeMode. It makes the 1108 save branch treat inputPhone as a code, and stops
     * finishWithContent from overwriting inputText with that code.
     */
    private boolean waitingForCode = false;

    /**
     * Byte budget, in GBK bytes, shared by ByteLengthFilter and truncateToByteLimit. It is 3 until
     * setupNicknameMode sets it to 20 or setupSignatureMode sets it to 60.
     */
    private int maxLength = 3;

    private CountDownTimer countDownTimer;
    /**
     * One-second tick driver for the code-mode resend link. Each MSG_COUNT_DOWN message reposts
     * itself until countdown reaches zero.
     */
    Handler countDownHandler = new Handler() {
        // Example: countdown starts at 60 and setupCodeMode posts the first message, so after one
        // second the label reads 59, grey and disabled. When a tick brings countdown to 0 the
        // label switches to the resend text and is enabled. No further message is posted, which is
        // what the resend click checks with hasMessages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    --countdown;
                    if (countdown > 0) {
                        resendCountView.setEnabled(false);
                        String format = String.format(getString(R.string.msg_re_send_number), "" + countdown);
                        resendCountView.setText(format);
                        resendCountView.setTextColor(Color.parseColor("#bebebe"));
                        sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        resendCountView.setTextColor(Color.parseColor("#202020"));
                        resendCountView.setText(R.string.msg_re_send_number2);
                        resendCountView.setEnabled(true);
                        removeMessages(MSG_COUNT_DOWN);
                    }
                    break;
            }
        }
    };
    /**
     * Task-switcher icon decoded in onResume and recycled in onDestroy.
     */
    Bitmap appIcon;
    /**
     * Sensitive-word filter consulted only by the nickname save branch. It is created after the
     * listeners are attached, which works because it is first used on a click.
     */
    SensitiveWordChecker checker;

    /**
     * Order matters here. initViews and setupActionBar must run before the mode setup, because
     * every setup method writes to titleView and the input views. A missing "_type" extra defaults
     * to 1108. Any value other than 1109–1112, that default included, shows the nickname layout,
     * while requestType keeps the passed value and so still decides the save branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        context = this;
        initViews();
        setupActionBar();

        Intent intent = getIntent();
        requestType = intent.getIntExtra("_type", 1108);
        switch (requestType) {
            case 1109:
                setupSignatureMode();
                break;
            case 1110:
                currentPhone = intent.getStringExtra("phone");
                setupPhoneBindMode();
                break;
            case 1111:
                setupPasswordMode();
                break;
            case 1112:
                setupPasswordTipsMode();
                break;
            default:
                setupNicknameMode();
                break;
        }

        occupiedPhones = new ArrayList<String>();
        setupListeners();
        checker = new SensitiveWordChecker();
        checker.init(this);
    }

    /**
     * Cancels both countdown mechanisms and drops pending handler ticks so no callback touches
     * views after destruction. It also recycles the task-description bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appIcon != null && !appIcon.isRecycled()) {
            appIcon.recycle();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownHandler.removeMessages(MSG_COUNT_DOWN);
    }

    /**
     * Looks up views that exist in every mode. The resend link view is looked up later by the
     * setup methods that show it.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        inputPhone = (EditText) findViewById(R.id.et_input_phone);
        inputPasswd = (EditText) findViewById(R.id.et_input_passwd);
        saveView = (TextView) findViewById(R.id.btn_save);
        resendButton = (Button) findViewById(R.id.btn_resend_sms);
        resendButton.setText(R.string.send_sms);
    }

    /**
     * Replaces the standard title with a custom action-bar view holding a back button and the
     * title text. titleView is assigned only when a support action bar exists, and the mode setup
     * methods call titleView.setText unconditionally.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayOptions(16);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBarView = inflater.inflate(R.layout.actionbar_simple_view, null);
            actionBar.setCustomView(customActionBarView, new android.support.v7.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View backButton = customActionBarView.findViewById(R.id.home_back);
            ImageView iv_back = (ImageView) customActionBarView.findViewById(R.id.iv_back);
            // The back arrow is drawn 24 dp square, tinted with the light toolbar title colour.
            int pixels = AppUtils.dpToPx(context, 24.0F);
            int fillcolor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, iv_back, R.raw.ic_back_topbar_24px, Color.BLACK, fillcolor,
                    pixels, pixels);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            titleView = (TextView) customActionBarView.findViewById(R.id.title);
        }
    }

    /**
     * Keeps the longest prefix whose GBK byte length fits maxLength, so maxLength must be set
     * before calling. GBK uses one byte for ASCII and two for common Chinese characters. Example:
     * with maxLength 20, twelve Chinese characters (24 bytes) become the first ten (20 bytes), and
     * "abc" plus ten Chinese characters (23 bytes) keeps "abc" and eight characters (19 bytes),
     * since one more would make 21. If encoding fails, the original text is returned unchanged.
     */
    private String truncateToByteLimit(String text) {
        try {
            int length = text.length();
            StringBuilder stringBuilder = new StringBuilder();
            char[] toCharArray = text.toCharArray();
            int total = 0;
            for (int i = 0; i < toCharArray.length; i++) {
                char c_0 = toCharArray[i];
                String charToString = new String(new char[] { c_0 });
                int byteLength = charToString.getBytes("GBK").length;
                if (total + byteLength > maxLength)
                    break;
                stringBuilder.append(c_0);
                total += byteLength;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Nickname mode: single text field limited to 20 GBK bytes, prefilled with the stored
     * nickname.
     */
    private void setupNicknameMode() {
        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.GONE);
        inputPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        titleView.setText("修改昵称");
        inputPhone.setHint("请输入昵称");
        inputPhone.setFilters(new InputFilter[] { new ByteLengthFilter() });
        saveView.setText("保存");
        maxLength = 20;
        String nickname = AccountManager.getUserInfo(context).nickname;
        // ByteLengthFilter accepts anything while the field is empty, so an over-long stored
        // nickname would appear whole without this truncation.
        if (getByteLength(nickname) > maxLength) {
            nickname = truncateToByteLimit(nickname);
        }
        inputPhone.setText(nickname);
        inputPhone.setSelection(inputPhone.getText().toString().length());
    }

    /**
     * Signature mode: like the nickname mode but with a 60-byte budget. The stored signature is
     * not truncated and is only prefilled when non-empty.
     */
    private void setupSignatureMode() {
        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.GONE);
        inputPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        titleView.setText("个性签名");
        inputPhone.setHint("无签名，不个性");
        saveView.setText("保存");
        inputPhone.setFilters(new InputFilter[] { new ByteLengthFilter() });
        maxLength = 60;
        String signature = AccountManager.getUserInfo(context).signature;
        if (!TextUtils.isEmpty(signature)) {
            inputPhone.setText(signature);
            inputPhone.setSelection(signature.length());
        }
    }

    /**
     * Bind or change phone mode. inputPhone takes the number and inputPasswd the SMS security
     * code. The title and hint switch to the change wording when a number is already bound.
     */
    private void setupPhoneBindMode() {
        titleView.setText("绑定手机号码");
        findViewById(R.id.rl_input_passwd).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(currentPhone)) {
            titleView.setText("修改手机号码");
            inputPhone.setHint("新手机号码");
        }
        inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        saveParams.topMargin = 0;
        inputPasswd.setHint(R.string.security_code);
        inputPasswd.setInputType(InputType.TYPE_CLASS_NUMBER);
        saveView.setText("下一步");
        waitingForCode = false;
    }

    /**
     * Password mode: inputPhone is reused for the old password and inputPasswd for the new one,
     * both masked.
     */
    private void setupPasswordMode() {
        titleView.setText("修改密码");
        findViewById(R.id.rl_input_passwd).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.GONE);
        inputPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        inputPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        saveView.setText("完成");
        inputPhone.setHint("输入旧的的密码");
        inputPasswd.setHint("输入新的密码");
        waitingForCode = false;
    }

    /**
     * First step of changing the phone number, which asks for the account password. The
     * resend-number text view is reused as a centred tip. removeRule only exists from API 17, so
     * older devices keep ALIGN_PARENT_RIGHT alongside CENTER_IN_PARENT.
     */
    private void setupPasswordTipsMode() {
        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.VISIBLE);
        TextView resendCountView = (TextView) findViewById(R.id.tv_re_send_number);
        resendCountView.setGravity(Gravity.CENTER);
        resendCountView.setTextColor(Color.parseColor("#737373"));
        resendCountView.setText(getString(R.string.info_passwd_tips));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendCountView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        inputPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        titleView.setText("修改手机号码");
        inputPhone.setHint("密码");
        saveView.setText("下一步");
    }

    /**
     * Second step, entered from handleSubmitResponse after the password check succeeds. Switching
     * requestType to 1108 routes the next save click to the new-number branch, and the input is
     * cleared because it still holds the password.
     */
    private void setupChangePhoneMode() {
        requestType = 1108;
        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);
        findViewById(R.id.tv_display_send_number).setVisibility(View.GONE);
        findViewById(R.id.rl_re_send).setVisibility(View.VISIBLE);
        TextView resendCountView = (TextView) findViewById(R.id.tv_re_send_number);
        resendCountView.setGravity(Gravity.CENTER);
        resendCountView.setTextColor(Color.parseColor("#737373"));
        resendCountView.setText(getString(R.string.info_change_phone_tips));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendCountView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) saveView.getLayoutParams();
        titleView.setText("修改手机号码");
        inputPhone.setText("");
        inputPhone.setHint("新的手机号码");
        saveView.setText("下一步");
    }

    /**
     * Code-entry step for mode 1108 (and 1110 through handleSubmitResponse). It turns on
     * waitingForCode, shows which number the SMS went to, moves the resend view back to the right
     * and starts the 60-second handler countdown.
     */
    private void setupCodeMode() {
        waitingForCode = true;

        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);
        TextView sendNumberView = (TextView) findViewById(R.id.tv_display_send_number);
        sendNumberView.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_re_send).setVisibility(View.VISIBLE);
        inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);

        resendCountView = (TextView) findViewById(R.id.tv_re_send_number);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendCountView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // inputText is the phone number captured on the previous save click, shown in the sent-to
        // message.
        sendNumberView.setText(String.format(getString(R.string.msg_send_number), inputText));
        String format = String.format(getString(R.string.msg_re_send_number), "" + countdown);
        resendCountView.setText(format);
        inputPhone.setText("");
        inputPhone.setHint("请输入验证码");
        saveView.setText("完成");

        countDownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        resendCountView.setEnabled(false);
        resendCountView.setTextColor(Color.parseColor("#bebebe"));
        // The resend link acts only once the countdown has ended, when no tick is pending. It
        // restarts the count at 60 and calls submitChange with send false, which asks for a new
        // SMS for the same inputText.
        resendCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCountView.setEnabled(false);
                if (!countDownHandler.hasMessages(MSG_COUNT_DOWN)) {
                    countdown = 60;
                    countDownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    String format = String.format(getString(R.string.msg_re_send_number), "" + countdown);
                    resendCountView.setText(format);
                    resendCountView.setTextColor(Color.parseColor("#bebebe"));
                    submitChange("", false);
                }
            }
        });
    }

    // Rejects input that would push the GBK byte length past maxLength
    class ByteLengthFilter implements InputFilter {
        /**
         * Adds the GBK byte length of the whole current text to that of the incoming text. If the
         * sum exceeds maxLength the insertion is rejected by returning an empty string. Example
         * with maxLength 20: 18 bytes present plus one Chinese character (2) gives 20 and is
         * accepted, and one more gives 22 and is dropped. When the field is empty, destLen is 0,
         * so any input is accepted whatever its size.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLen = getByteLength(dest.toString());
            int sourceLen = getByteLength(source.toString());
            if (sourceLen + destLen > maxLength && destLen != 0) {
                return "";
            }
            return source;
        }
    }

    /**
     * Counts bytes in GBK. If that charset is unavailable it falls back to the UTF-16 char count.
     */
    public int getByteLength(String value) {
        int valueLength = value.length();
        try {
            return value.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
        }
        return valueLength;
    }

    /**
     * Builds and shows a new progress dialog each call and keeps only the latest in progressDialog
     * for the callbacks to dismiss.
     */
    protected void showProgressDialog() {
        View inflate = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView progressTxet = (TextView) inflate.findViewById(R.id.progress_txt);
        progressTxet.setText(R.string.during_modify);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        progressDialog = builder.show();
    }

    /**
     * Wires the save and send-SMS buttons. The save click checks connectivity first, then
     * validates per requestType before any request is made. A validation failure shows a toast and
     * sends nothing.
     */
    private void setupListeners() {
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (requestType) {
                    case 1107: {
                        String nickname = inputPhone.getText().toString();
                        // An unchanged nickname closes the screen without a request or result, so
                        // the caller gets the default cancelled result.
                        if (AccountManager.getUserInfo(context).nickname.equals(nickname)) {
                            finish();
                            break;
                        }
                        if (TextUtils.isEmpty(nickname)) {
                            Toast.makeText(context, "请输入一个昵称", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Re-checks the byte budget because the filter lets any text in while the
                        // field is empty, for example a long paste.
                        if (getByteLength(nickname) > maxLength) {
                            Toast.makeText(context, R.string.nickname_length_limit, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (checker.containsSensitiveWord(nickname, 0)) {
                            Toast.makeText(context, R.string.nickname_contain_sensitive_word, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        showProgressDialog();
                        submitNickname(nickname);
                        break;
                    }
                    // Signature is sent without validation, so an empty signature clears it.
                    case 1109: {
                        inputText = inputPhone.getText().toString();
                        showProgressDialog();
                        submitChange("", false);
                        break;
                    }
                    // Bind mode verifies the number and code directly through verifyCode rather
                    // than submitChange.
                    case 1110: {
                        String phone = inputPhone.getText().toString();
                        String code = inputPasswd.getText().toString();
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(context, R.string.msg_input_phone_number, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        if (!AppUtils.isPhoneNumber(phone)) {
                            Toast.makeText(context, R.string.msg_input_phone_not_vaild, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        if (TextUtils.isEmpty(code)) {
                            Toast.makeText(context, R.string.msg_input_security_code, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        verifyCode(phone, code);
                        break;
                    }
                    case 1111: {
                        inputText = inputPhone.getText().toString();
                        password = inputPasswd.getText().toString();
                        if (TextUtils.isEmpty(inputText)) {
                            Toast.makeText(context, "请输入旧的密码", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(context, "请输入新的密码", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // New passwords shorter than six characters are refused; exactly six
                        // passes.
                        if (password.length() < 6) {
                            Toast.makeText(context, "新密码长度必须大于六位", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        showProgressDialog();
                        submitChange("", false);
                        break;
                    }
                    // Password check for the change-phone flow. No progress dialog is shown for
                    // this step.
                    case 1112: {
                        inputText = inputPhone.getText().toString();
                        if (TextUtils.isEmpty(inputText)) {
                            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        submitChange("", false);
                        break;
                    }
                    // Two-stage branch keyed on waitingForCode. First the new number is validated
                    // and an SMS requested for it; after setupCodeMode the same field carries the
                    // code. An empty code is ignored silently.
                    case 1108: {
                        if (!waitingForCode) {
                            inputText = inputPhone.getText().toString();
                            if (TextUtils.isEmpty(inputText)) {
                                Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (!AppUtils.isPhoneNumber(inputText)) {
                                Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            submitChange("", false);
                        } else {
                            String code_1 = inputPhone.getText().toString();
                            if (!TextUtils.isEmpty(code_1)) {
                                submitChange(code_1, true);
                            }
                        }

                        break;
                    }
                }
            }
        });
        // Validation before requesting an SMS: the number must be non-empty, well formed,
        // different from currentPhone and not already reported as occupied. Only then is
        // requestSmsCode called.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = inputPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, R.string.msg_input_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!AppUtils.isPhoneNumber(phone)) {
                    Toast.makeText(context, R.string.msg_input_phone_not_vaild, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(currentPhone)) {
                    if (currentPhone.equals(phone)) {
                        Toast.makeText(context, R.string.msg_repeat_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (occupiedPhones.contains(phone)) {
                    Toast.makeText(context, R.string.phone_occupied, Toast.LENGTH_SHORT).show();
                } else {
                    requestSmsCode(phone);
                }
            }
        });
    }

    /**
     * Posts the nickname unencrypted. This endpoint answers with status, code and msg, unlike the
     * errno/errmsg shape handled by handleSubmitResponse. A reply missing any of those keys only
     * prints the JSONException.
     */
    private void submitNickname(final String nickname) {
        String url = ApiUrls.nicknameUrl;
        RequestParams params = new RequestParams();
        params.add("nickname", nickname);

        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                toastFailure(responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (status) {
                            // finishWithContent reads the nickname back from inputPhone because
                            // waitingForCode is false in this mode.
                            finishWithContent("");
                            Toast.makeText(context, R.string.modify_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Requests an SMS for the bind flow with channel "safeverify". The send button is disabled
     * from onStart and stays disabled during the 60-second timer. Only onFinish, a failure or a
     * refused request re-enable it.
     */
    private void requestSmsCode(final String mobile) {
        String url = ApiUrls.smsSenderUrl;
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("channel", "safeverify");

        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                resendButton.setEnabled(true);

                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                }
                String text = context.getString(R.string.resend_sms, "");
                resendButton.setText(text);
                resendButton.setEnabled(true);
            }

            @Override
            public void onStart() {
                super.onStart();
                resendButton.setEnabled(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (status) {
                            // Relabels the button about once a second. Integer division floors the
                            // remaining time, so 45,500 ms left shows "(45)".
                            countDownTimer = new CountDownTimer(60000, 999) {
                                @Override
                                public void onFinish() {
                                    String text = context.getString(R.string.resend_sms, "");
                                    resendButton.setText(text);
                                    resendButton.setEnabled(true);
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    int seconds = (int) (millisUntilFinished / 1000);
                                    String text = context.getString(R.string.resend_sms, "(" + seconds + ")");
                                    resendButton.setText(text);
                                }
                            };

                            countDownTimer.start();
                        } else {
                            // Server code 30103 marks the number as occupied for the rest of this
                            // screen's life, so later taps are refused without a request.
                            if (code == 30103)
                                occupiedPhones.add(mobile);

                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            String text = context.getString(R.string.resend_sms, "");
                            resendButton.setText(text);
                            resendButton.setEnabled(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared reply handler for submitChange. The reply must hold status, errno and errmsg, or the
     * JSONException is printed and nothing is shown. errno 0 is success. Any other errno shows
     * errmsg and leaves the screen on its current step.
     */
    private void handleSubmitResponse(String result, boolean send) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean status = jsonObject.getBoolean("status");
            int code = jsonObject.getInt("errno");
            String msg = jsonObject.getString("errmsg");
            if (code == 0) {
                // Stores the new value locally for the nickname and signature modes before the
                // screen closes below.
                if (requestType == 1107) {
                    AccountManager.saveNickname(context, inputText);
                } else if (requestType == 1109) {
                    AccountManager.saveSignature(context, inputText);
                }

                // For the phone modes, send distinguishes the final confirm from an SMS request.
                // An SMS request enters code mode only the first time; a resend while already
                // waiting changes nothing but the countdown.
                if (requestType == 1110 || requestType == 1108) {
                    if (send) {
                        AccountManager.saveMobile(context, inputText);
                        finishWithContent(msg);
                    } else {
                        if (!waitingForCode) {
                            setupCodeMode();
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (requestType == 1112) {
                    setupChangePhoneMode();
                } else {
                    finishWithContent(msg);
                }
            } else {
                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request for every mode except bind-phone verification. The connectivity check is
     * repeated because the resend link calls this directly without passing through the save click.
     * url starts as the nickname endpoint, which is what a type outside the listed branches would
     * post to.
     */
    private void submitChange(final String code, final boolean send) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiUrls.nicknameUrl;
        RequestParams params = new RequestParams();
        // Each encrypted parameter is passed to DesEncryptor.encrypt together with this device id.
        String mboot = DeviceInfo.getDeviceId(this);
        if (requestType == 1107) {
            url = ApiUrls.nicknameUrl;
            params.put("nickname", inputText);
        } else if (requestType == 1109) {
            url = ApiUrls.signatureUrl;
            params.put("signnature", DesEncryptor.encrypt(mboot, inputText));
        } else if (requestType == 1110) {
            if (!send) {

                url = ApiUrls.smsSenderUrl;
                params.put("mobile", inputText);
                params.put("channel", "bind");
            } else {
                url = ApiUrls.mobileBindUrl;
                params.put("mobile", DesEncryptor.encrypt(mboot, inputText));
                params.put("password", DesEncryptor.encrypt(mboot, password));
                params.put("code", DesEncryptor.encrypt(mboot, code));
            }
        } else if (requestType == 1108) {
            if (!send) {
                url = ApiUrls.userSmsUrl;
                params.put("mobile", DesEncryptor.encrypt(mboot, inputText));
            } else {
                url = ApiUrls.mobileChangeUrl;
                params.put("mobile", DesEncryptor.encrypt(mboot, inputText));
                params.put("code", DesEncryptor.encrypt(mboot, code));
            }
        } else if (requestType == 1111) {
            url = ApiUrls.passwordChangeUrl;
            params.put("oldpassword", DesEncryptor.encrypt(mboot, inputText));
            params.put("password", DesEncryptor.encrypt(mboot, password));
        } else if (requestType == 1112) {
            url = ApiUrls.userCheckPasswordUrl;
            params.put("password", DesEncryptor.encrypt(mboot, inputText));
        }
        // Dismisses the dialog on either outcome. An empty success body is ignored, so the screen
        // stays on its current step without a message.
        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                toastFailure(responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    handleSubmitResponse(result, send);
                }
            }
        });
    }

    /**
     * Confirms a bind or change of phone number with plain number and code and shows progress from
     * onStart. A successful reply with data replaces the result with the server-reported mobile.
     * If that mobile is empty the screen stays open, and if data lacks "mobile" the JSONException
     * is printed.
     */
    private void verifyCode(String phone, String code) {
        String url = ApiUrls.mobileChangeUrl;
        RequestParams params = new RequestParams();
        params.add("mobile", phone);
        params.add("code", code);
        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                toastFailure(responseBody);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (responseBody != null && responseBody.length > 0) {
                    String result = AppUtils.decodeUtf8(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (status) {
                            Toast.makeText(context, R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                String mobile = dataObj.getString("mobile");
                                if (!TextUtils.isEmpty(mobile)) {
                                    finishWithPhone(mobile);
                                }
                            } else {
                                finishWithContent("");
                            }
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Starts from the no-network message and replaces it with the server's errmsg when the failure
     * body is a JSON object that contains that key.
     */
    private void toastFailure(byte[] responseBody) {
        String text = getString(R.string.no_network);
        if (responseBody != null && responseBody.length > 0) {
            String result = AppUtils.decodeUtf8(responseBody);
            try {
                text = new JSONObject(result).optString("errmsg", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result carries inputText under the "_contnet" key, spelled as callers must read it.
     * Outside code mode inputText is refreshed from the field. In code mode the field holds the
     * SMS code, so the stored phone number is kept.
     */
    public void finishWithContent(String msg) {
        if (!waitingForCode) {
            inputText = inputPhone.getText().toString();
        }
        Intent intent = new Intent();
        intent.putExtra("_contnet", inputText);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the number confirmed by the server under the same result key as finishWithContent.
     */
    public void finishWithPhone(String mobile) {
        Intent intent = new Intent();
        intent.putExtra("_contnet", mobile);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(context);
    }

    /**
     * From API 21 the recents entry is labelled with the app name, launcher icon and primary
     * colour. A new bitmap is decoded on each resume and the last one is recycled in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 21) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String labelRes = getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(labelRes, appIcon,
                    colorPrimary);

            setTaskDescription(taskDescription);
        }
        com.umeng.a.b_2.b(context);
    }
}
