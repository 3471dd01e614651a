/*
 * Runs the account sign-up screen, which has two paths chosen by what the first field holds. If
 * the text is not a phone number, it is treated as a username: checkPassword validates the
 * password and registerUser posts both to a signed endpoint, then saveUserFromJson logs the
 * returned user in and finishes. If the text is a phone number, checkInput validates it and
 * sendCode requests an SMS code. On success handleCodeResponse calls showCodeStep, which reuses
 * the same field for the code and sets codeStep. The next button press sends the code through
 * verifyOrRegister, whose success ends in onRegisterSuccess. The phone and password fields set by
 * checkInput are read later by that request, the dialog field holds at most one dialog, and
 * handler drives the 60-second resend countdown.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;
import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends AppCompatActivity {
    private Toolbar toolbar;
    AlertDialog dialog;
    private Context context;
    private EditText phoneInput;
    private EditText nicknameInput;
    private EditText passwordInput;
    private TextView registButton;
    private TextView sendNumberText;
    private RelativeLayout resendLayout;
    private TextView resendText;
    private boolean codeStep = false;
    private ImageView phoneIcon;
    private ImageView passwordIcon;

    private ImageView clearPhoneButton;
    private ImageView clearPasswordButton;

    private String phone;
    private String password;
    private String nickname;

    /**
     * A null context makes this do nothing; the intent it starts targets RegistActivity2, not this
     * class.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, RegistActivity2.class));
        }
    }

    /**
     * Holds phone numbers the server has already refused during this screen's life, so checkInput
     * can reject them again without a request; it is created in onCreate.
     */
    private List<String> registeredPhones;
    /**
     * Must run after setContentView and after context is assigned, because findViewById needs the
     * layout and the icon setup below passes context.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        phoneInput = (EditText) findViewById(R.id.et_input_phone);
        passwordInput = (EditText) findViewById(R.id.et_input_passwd);
        nicknameInput = (EditText) findViewById(R.id.et_input_nickname);
        registButton = (TextView) findViewById(R.id.btn_regist_and_done);
        sendNumberText = (TextView) findViewById(R.id.tv_display_send_number);
        resendLayout = (RelativeLayout) findViewById(R.id.rl_re_send);
        resendText = (TextView) findViewById(R.id.tv_re_send_number);

        clearPhoneButton = (ImageView) findViewById(R.id.iv_clean_phone);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_clean_password);

        // Both clear buttons share the same two pictures: the lighter grey when not pressed and
        // the other when pressed, each wrapped in its own StateListDrawable.
        int iconSize = AppUtils.dpToPx(this, 24.0F);
        StateListDrawable phoneDrawable = new StateListDrawable();
        StateListDrawable passwordDrawable = new StateListDrawable();
        PictureDrawable defaultPhoneDrawable = PictureDrawables.createPictureDrawable(this, R.raw.ic_close_24px,
                Color.BLACK, Color.parseColor("#bfbfbf"), iconSize, iconSize);
        PictureDrawable focusedPhoneDrawable = PictureDrawables.createPictureDrawable(this, R.raw.ic_close_24px,
                Color.BLACK, Color.parseColor("#d9d9d9"), iconSize, iconSize);
        phoneDrawable
                .addState(new int[]{-android.R.attr.state_pressed}, defaultPhoneDrawable);
        phoneDrawable.addState(new int[]{android.R.attr.state_pressed},focusedPhoneDrawable);

        passwordDrawable
                .addState(new int[]{-android.R.attr.state_pressed}, defaultPhoneDrawable);
        passwordDrawable.addState(new int[]{android.R.attr.state_pressed},focusedPhoneDrawable);
        // The icons are PictureDrawables, drawn through Canvas.drawPicture, which older
        // hardware-accelerated canvases cannot draw, so these two views render in software.
        if (Build.VERSION.SDK_INT >= 11) {
            clearPhoneButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clearPasswordButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        clearPhoneButton.setImageDrawable(phoneDrawable);
        clearPasswordButton.setImageDrawable(passwordDrawable);

        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        passwordIcon = (ImageView) findViewById(R.id.iv_password);

        int smallIconSize = AppUtils.dpToPx(context, 24.0F);
        int color = getResources().getColor(R.color.phone_password_icon_color);
        PictureDrawables.setPictureToView(context, phoneIcon,
                R.raw.ic_login_phone_24px, Color.BLACK, color, smallIconSize, smallIconSize);

        PictureDrawables.setPictureToView(context, passwordIcon, R.raw.ic_login_password_24px,
                Color.BLACK, color, smallIconSize, smallIconSize);
    }

    /**
     * Seconds left before resend is allowed; it is decremented by each tick and reset to 60 only
     * by the resend listener.
     */
    private int countdown = 60;
    private final int whatTick = 1;
    /**
     * Each tick message lowers countdown by one and reposts itself one second later while
     * countdown stays above zero. Example: from 60, the first tick shows 59 and the sixtieth
     * reaches 0, which turns the resend text dark and re-enables it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case (whatTick):
                    countdown--;
                    if (countdown > 0) {
                        resendText.setEnabled(false);
                        String msgSendStr = String.format(getString(R.string.msg_re_send_number), "" + countdown);
                        resendText.setText(msgSendStr);
                        resendText.setTextColor(Color.parseColor("#bebebe"));
                        // Removing pending ticks before reposting keeps only one tick from this
                        // path in the queue, so the count falls by one per second.
                        handler.removeMessages(whatTick);
                        handler.sendEmptyMessageDelayed(whatTick, 1000);
                    } else {
                        resendText.setTextColor(Color.parseColor("#202020"));
                        resendText.setText(R.string.msg_re_send_number2);
                        resendText.setEnabled(true);
                        handler.removeMessages(whatTick);
                    }
                    break;
            }
        }
    };

    /**
     * The username path: posts the name and password with params built from the device id. A body
     * with status true and a non-null data object is handed to saveUserFromJson, which also
     * finishes. Any other status or empty data shows the server's msg as a toast.
     */
    private void registerUser(String loginKey, String password) {

        String url = ApiUrls.baseUrlWithSlash + "app/reg/uflow";

        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(RegistActivity.this));
        params.put("username", loginKey);
        params.put("password", password);

        // Failures are ignored here and no progress dialog is shown, so a failed request leaves
        // the screen unchanged.
        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                if (bytes != null && bytes.length > 0) {

                    String backJson = new String(bytes, 0, bytes.length);

                    try {
                        JSONObject json = new JSONObject(backJson);
                        boolean status = json.getBoolean("status");
                        // The value is not kept, but a missing code key still throws and goes to
                        // the catch, so no toast appears.
                        json.getInt("code");
                        String msg = json.getString("msg");

                        if (status) {

                            if (!json.isNull("data")) {
                                JSONObject data = json.getJSONObject("data");

                                saveUserFromJson(data);
                            } else {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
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
     * Only one dialog is kept: any earlier one is dismissed first, and the new one is stored in
     * dialog so showProgress and the request callbacks can close it later.
     */
    private void showDialog(String title, String msg, boolean singleButton, final String positiveText,
                            String negText) {
        if (dialog != null) {
            dialog.dismiss();
        }
        int titleColor = Color.parseColor("#212121");
        int textColor = Color.parseColor("#757575");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppUtils.colorText(title, titleColor));
        builder.setMessage(AppUtils.colorText(msg, textColor));
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Choosing login starts NativeLoginActivity with request code 34; onActivityResult
                // matches that code to end this screen when login succeeds.
                if (positiveText.equals(getString(R.string.login))) {
                    startActivityForResult(new Intent(context, NativeLoginActivity.class), 34);
                }
            }
        });

        // Single-button dialogs, the only kind this class opens, get no negative button; the
        // negative listener, when added, only lets the dialog close.
        if (!singleButton) {
            builder.setNegativeButton(negText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        dialog = builder.show();

    }

    /**
     * @param isDone 完成性：false 表示获取验证码，true：表示验证注册
     */
    private void verifyOrRegister(String code, final boolean isDone) {
        // Returns at once with a toast when offline, before any progress dialog is shown. With
        // isDone true the body carries password, code, device and mobile and goes to regFlowUrl;
        // with false only device and mobile go to smsSenderUrl. phone and password must already
        // have been set by checkInput.
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();

        if (isDone) {
            params.put("password", password);
            params.put("code", code);
        }
        params.put("device", "android");
        params.put("mobile", phone);

        if (isDone) {
            showProgress("正在验证");
        } else {
            showProgress("正在注册");
        }

        String url = !isDone ? ApiUrls.smsSenderUrl : ApiUrls.regFlowUrl;

        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body leaves the progress dialog open, because the dismiss happens only
                // inside this check.
                if (responseBody != null && responseBody.length > 0) {
                    String json = AppUtils.decodeUtf8(responseBody);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    handleCodeResponse(json, isDone);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the progress dialog is closed and the server's message shown.
                if (dialog != null)
                    dialog.dismiss();
                showFailure(responseBody);
            }
        });

    }

    /**
     * 保存用户的数据
     */
    private void saveUserFromJson(JSONObject json) {

        // Copies the server's user object into UserInfo2, reading each optional key only when
        // present and non-null.
        try {
            UserInfo2 user = new UserInfo2();
            user.uid = json.getString("id");
            if (!json.isNull("username")) {
                user.username = json.getString("username");
            }

            if (!json.isNull("nickname")) {
                user.nickname = json.getString("nickname");
            }
            // When the server gives no nickname, the username is used, so the account always shows
            // a name if a username exists.
            if (TextUtils.isEmpty(user.nickname) && !TextUtils.isEmpty(user.username)) {
                user.nickname = new String(user.username);
            }
            if (!json.isNull("disabled")) {
                // Only a disabled value of 0 counts as enabled; any other number, such as 1 or 2,
                // sets enabled to false.
                user.enabled = json.getInt("disabled") == 0;
            }
            if (!json.isNull("mobile")) {
                user.mobile = json.getString("mobile");
            }
            if (!json.isNull("mobileverify")) {
                user.mobileVerified = json.getInt("mobileverify") == 1;
            }
            if (!json.isNull("mobileverifytime")) {
                user.mobileVerifyTime = json.getLong("mobileverifytime");
            }

            if (!json.isNull("email")) {
                user.email = json.getString("email");
            }
            if (!json.isNull("regtime")) {
                user.regTime = json.getLong("regtime");
            }

            // Later non-empty sources overwrite earlier ones, so figureurl wins over avatarhd,
            // which wins over avatar. Example: avatar "a.png" with an empty avatarhd keeps
            // "a.png".
            String imageUrl = "";
            if (!json.isNull("avatar")) {
                imageUrl = json.getString("avatar");
            }
            if (!json.isNull("avatarhd")) {
                String t = json.getString("avatarhd");
                if (!TextUtils.isEmpty(t)) {
                    imageUrl = t;
                }
            }
            if (!json.isNull("figureurl")) {
                String t = json.getString("figureurl");
                if (!TextUtils.isEmpty(t)) {
                    imageUrl = t;
                }
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                // A value without "http" is taken as a path under ApiUrls.baseUrl, so "a.png"
                // becomes baseUrl plus "a.png"; full URLs are kept as given.
                if (!imageUrl.contains("http")) {
                    user.avatarUrl = ApiUrls.baseUrl + imageUrl;
                } else {
                    user.avatarUrl = imageUrl;
                }
            }
            if (!json.isNull("signnature")) {
                user.signature = json.getString("signnature");
            }
            if (!json.isNull("gender")) {
                user.gender = json.getString("gender");
            }
            if (!json.isNull("qqverifytime")) {
                user.qqVerifyTime = json.getLong("qqverifytime");
            }
            if (!json.isNull("sinaweiboverifytime")) {
                user.weiboVerifyTime = json.getLong("sinaweiboverifytime");
            }
            if (!json.isNull("wechatverify")) {
                user.wechatVerifyTime = json.getLong("wechatverify");
            }
            AccountManager.loginUser(context, user);
            // Runs only once parsing succeeded and the user is logged in.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an SMS code for the phone stored by checkInput, tagged with the reg channel. Both
     * callers pass false, so the request goes to smsSenderUrl, and a successful reply reaches
     * handleCodeResponse, which opens or reopens the code step.
     */
    private void sendCode(final boolean done) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();

        params.put("channel", "reg");
        params.put("mobile", phone);

        // The label comes from resources here, while verifyOrRegister uses inline text for the
        // same two states.
        if (done) {
            showProgress(getResources().getString(R.string.verifing));
        } else {
            showProgress(getResources().getString(R.string.sign_uping));
        }

        String url = !done ? ApiUrls.smsSenderUrl : ApiUrls.regFlowUrl;

        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    String json = AppUtils.decodeUtf8(responseBody);
                    if (dialog != null)
                        dialog.dismiss();
                    handleCodeResponse(json, done);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showFailure(responseBody);
            }
        });

    }

    private void showFailure(byte[] responseBody) {
        String msg = "unknow";
        if (responseBody != null && responseBody.length > 0) {
            try {
                msg = new JSONObject(AppUtils.decodeUtf8(responseBody)).getString("msg");
            } catch (JSONException e) {
            }
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }



    /**
     * Sets up the first step. The field keeps plain text input so it can hold either a username or
     * a phone number; length filters cap it at 20 and the password at 36 characters.
     */
    private void initListeners() {
        InputFilter[] loginFilter = new InputFilter[]{new InputFilter.LengthFilter(20)};
        InputFilter[] passwordFilter = new InputFilter[]{new InputFilter.LengthFilter(36)};
        phoneInput.setFilters(loginFilter);
        passwordInput.setFilters(passwordFilter);


        registButton.setText("注册");

        // The sent-to text and the resend row belong to the code step and stay hidden until
        // showCodeStep reveals them.
        sendNumberText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.GONE);

        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);

        registButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the code step, AppUtils.isPhoneNumber picks the path: plain text goes to
                // the username flow, a phone number to checkInput. After showCodeStep the same
                // field holds the code, and an empty code does nothing.
                if (!codeStep) {
                    String text = phoneInput.getText().toString();
                    boolean isPhone = AppUtils.isPhoneNumber(text);
                    if (!isPhone) {
                        String password = passwordInput.getText().toString();
                        if (checkPassword(password)) {
                            registerUser(text, password);
                        }
                    } else {
                       checkInput();
                    }
                } else {
                    String code = phoneInput.getText().toString();
                    if (!TextUtils.isEmpty(code)) {
                        verifyOrRegister(code, true);
                    }
                }

            }
        });

        setResendListener();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the text: it appears once the field has a character and
                // hides again when the field is emptied.
                if (s.length() > 0) {
                    if (clearPhoneButton.getVisibility() != View.VISIBLE) {
                        clearPhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (clearPhoneButton.getVisibility() == View.VISIBLE) {
                        clearPhoneButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (clearPasswordButton.getVisibility() != View.VISIBLE) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (clearPasswordButton.getVisibility() == View.VISIBLE) {
                        clearPasswordButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the clear button shows only if the field already has text; losing focus
                // always hides it, so only the focused field offers clearing.
                if (b) {
                    if (phoneInput.getText() == null || phoneInput.getText().length() == 0) {
                        if (clearPhoneButton.getVisibility() == View.VISIBLE) {
                            clearPhoneButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (clearPhoneButton.getVisibility() != View.VISIBLE) {
                            clearPhoneButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (passwordInput.getText() == null || passwordInput.getText().length() == 0) {
                        if (clearPasswordButton.getVisibility() == View.VISIBLE) {
                            clearPasswordButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (clearPasswordButton.getVisibility() != View.VISIBLE) {
                            clearPasswordButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });
    }

    /**
     * Parses a reply from the code or registration endpoints. Any parse failure, including a
     * missing status, code or msg key, is only printed and leaves the screen as it was.
     */
    private void handleCodeResponse(final String json, boolean done) {
        try {
            JSONObject obj = new JSONObject(json);
            boolean status = obj.getBoolean("status");
            int code = obj.getInt("code");
            String msg = obj.getString("msg");

            if (status) {
                // 注册过程可能会包含登录
                if (done) {
                    // Requires data to be an object: if it is missing, the exception skips login,
                    // although fromJson is given the whole reply rather than this value.
                    obj.getJSONObject("data");
                    UserInfo2 userInfo2 = UserInfo2.fromJson(obj);
                    onRegisterSuccess(userInfo2);
                } else {
                    showCodeStep();
                }
            } else {
                // For code 30103 the current field text is remembered in registeredPhones and the
                // server's message is replaced with the phone-exists text.
                if (code == 30103) {
                    registeredPhones.add(phoneInput.getText().toString());
                    msg = getResources().getString(R.string.msg_input_phone_existed);
                }
                showDialog(getString(R.string.reg_faild), msg, true, getString(code == 30103 ? R.string.login : R.string.positive), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证密码的格式是否正确
     */
    private boolean checkPassword(String password) {
        // Checks run in a fixed order and the first failure shows its own dialog. Example: "12345"
        // fails the length rule, while "123456" passes length but fails the all-digits rule.
        if (TextUtils.isEmpty(password)) {
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_input_passwd),true,getString(R.string.positive),"");
            return false;
        }

        if (password.length() < 6) {
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_length_less),true,getString(R.string.positive),"");
            return false;
        }

        if (AppUtils.isDigits(password)) {
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_edit_hint),true,getString(R.string.positive),"");
            return false;
        }

        if (AppUtils.containsNonAscii(password)) {
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_pattern_error),true,getString(R.string.positive),"");
            return false;
        }

        if (!AppUtils.isValidPassword(password)) {
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_pattern_error),true,getString(R.string.positive),"");
            return false;
        }

        return true;
    }


    /**
     * Replaces the default title with a custom view that fills the bar and holds a back button,
     * which finishes the activity, and the screen title.
     */
    private void initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            // show the custom view
            actionBar.setDisplayOptions(16);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.actionbar_simple_view, null);

            TextView titleText = (TextView) customView.findViewById(R.id.title);

            android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(-1, -1);
            actionBar.setCustomView(customView, lp);

            View backLayout = customView.findViewById(R.id.home_back);
            ImageView backImageView = (ImageView) customView.findViewById(R.id.iv_back);

            int smallIconSize = com.brilazo.youlaohu.h5gamebox.util.AppUtils.dpToPx(context, 24.0F);
            int pictureColor = context.getResources().getColor(R.color.toolbar_title_color_light);

            PictureDrawables.setPictureToView(context, backImageView, R.raw.ic_back_topbar_24px,
                    Color.BLACK, pictureColor, smallIconSize, smallIconSize);

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegistActivity.this.finish();
                }
            });
            titleText.setText(R.string.register_account);
        }
    }

    /**
     * Reads all three fields into the shared phone, password and nickname fields, then stops at
     * the first failing rule and shows its dialog. Only when every rule passes does it request an
     * SMS code; a phone in registeredPhones is refused here without a request.
     */
    private void checkInput(){
        phone = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        nickname = nicknameInput.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showDialog(getString(R.string.title_regist_faild), getString(R.string.msg_input_phone_number), true, getString(R.string.positive), "");
        }else if(!AppUtils.isPhoneNumber(phone)){
            showDialog(getString(R.string.title_regist_faild), getString(R.string.msg_input_phone_not_vaild), true, getString(R.string.positive), "");
        }else if(registeredPhones.contains(phone)){
            showDialog(getString(R.string.title_regist_faild), getString(R.string.msg_input_phone_existed), true, getString(R.string.login), "");
        }else if(TextUtils.isEmpty(password)){
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_input_passwd),true,getString(R.string.positive),"");
        }else if(password.length() < 6){
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_length_less),true,getString(R.string.positive),"");
        }else if(AppUtils.isDigits(password)){
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_edit_hint),true,getString(R.string.positive),"");
        }else if(AppUtils.containsNonAscii(password)){
            showDialog(getString(R.string.title_regist_faild),getString(R.string.msg_passwd_pattern_error),true,getString(R.string.positive),"");
        }else if(!AppUtils.isValidPassword(password)){
            showDialog(getString(R.string.title_regist_faild), getString(R.string.msg_passwd_pattern_error), true, getString(R.string.positive), "");
        }else{
            sendCode(false);
        }
    }

    /**
     * Switches the screen to code entry: it hides the nickname and password rows and the icons,
     * shows the sent-to message and the resend row, and clears the first field so the code can be
     * typed there.
     */
    private void showCodeStep() {
        findViewById(R.id.ll_input_nick_name).setVisibility(View.GONE);
        findViewById(R.id.rl_input_passwd).setVisibility(View.GONE);

        passwordIcon.setVisibility(View.GONE);
        phoneIcon.setVisibility(View.GONE);

        resendLayout.setVisibility(View.VISIBLE);
        sendNumberText.setVisibility(View.VISIBLE);


        String msgSend = String.format(getString(R.string.msg_send_number), this.phone);
        sendNumberText.setText(msgSend);

        String msgResend = String.format(getString(R.string.msg_re_send_number), "60");
        resendText.setText(msgResend);

        // Starts the countdown one second from now; the resend text stays disabled until the
        // handler brings countdown to zero.
        handler.sendEmptyMessageDelayed(whatTick, 1000);
        resendText.setEnabled(false);
        phoneInput.setText("");
        resendText.setTextColor(Color.parseColor("#bebebe"));

        registButton.setText(R.string.done);

        // Setting codeStep makes the next button press send the code instead of validating the
        // phone again.
        codeStep = true;
        phoneInput.setHint("输入验证码");
    }

    /**
     * Resending requests a new code and restarts the countdown at 60; the pending tick is removed
     * first so two ticks never run at once.
     */
    private void setResendListener() {
        resendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCode(false);
                resendText.setEnabled(false);
                phoneInput.setHint("输入验证码");
                countdown = 60;
                handler.removeMessages(whatTick);
                handler.sendEmptyMessageDelayed(whatTick, 1000);

                String msgSend = String.format(getString(R.string.msg_re_send_number), "60");
                resendText.setText(msgSend);
                resendText.setTextColor(Color.parseColor("#bebebe"));

            }
        });
    }

    public String tag = this.getClass().getSimpleName();

    /**
     * Logs the new user in and returns RESULT_OK to the caller before closing.
     */
    public void onRegisterSuccess(UserInfo2 userInfo) {
        AccountManager.loginUser(context, userInfo);
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Shows a dialog with only a progress layout and message; it replaces any open dialog through
     * the shared dialog field, and request callbacks dismiss it.
     */
    protected void showProgress(String msg) {
        if (dialog != null) { // 防止悬浮窗多次弹出
            dialog.dismiss();
        }
        View v = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView t = (TextView) v.findViewById(R.id.progress_txt);
        t.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        dialog = builder.show();

    }


    /**
     * Only request code 34, the login screen opened from showDialog, is handled: a successful
     * login is passed on as RESULT_OK and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 34:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    Bitmap appIcon;
    /**
     * context must be set before initViews and initActionBar, which use it; registeredPhones is
     * created after the listeners, which is enough because no click can arrive before onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        context = this;
        initViews();
        initActionBar();

        initListeners();

        registeredPhones = new ArrayList<>();
    }

    /**
     * Removing pending ticks stops the handler from updating views after the activity is
     * destroyed; the task icon decoded in onResume is recycled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeMessages(whatTick);

        if (appIcon != null && !appIcon.isRecycled()) {
            appIcon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(context);
    }

    /**
     * On Lollipop and later, sets the recent-apps entry's title, icon and color; the decoded icon
     * is kept in appIcon so onDestroy can recycle it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String title= getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription td=new ActivityManager.TaskDescription(title,appIcon, colorPrimary);
            this.setTaskDescription(td);
        }

        com.umeng.a.b_2.b(context);
    }
}
