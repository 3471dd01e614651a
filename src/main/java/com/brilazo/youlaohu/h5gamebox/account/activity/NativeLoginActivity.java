/*
 * Shows a phone-and-password login screen and posts the credentials to the login endpoint. A tap
 * on the login button runs attemptLogin, which checks the input in a fixed order and calls login
 * only when every check passes. login encrypts both fields with the device id, posts them
 * asynchronously, and passes a non-empty success body to handleLoginResponse. A response code of 0
 * stores the user through AccountManager, returns RESULT_OK and closes the screen, while any other
 * code or unparsable JSON shows an error dialog. onCreate must run initViews before initToolbar
 * and bindListeners, because both read the view fields it fills.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.DeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.util.DesEncryptor;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 登录Activity
 * </p>
 */

public class NativeLoginActivity extends AppCompatActivity {
    private String className = getClass().getSimpleName();
    /**
     * Holds the dialog most recently shown; showDialog dismisses it before building a new one, so
     * repeated errors replace each other instead of stacking.
     */
    private AlertDialog dialog;
    /**
     * Set to this in onCreate and used by the click listener, the dialogs and the HTTP callbacks,
     * so all of them assume onCreate has already run.
     */
    private Context context;
    // views
    private EditText phoneInput, passwordInput;
    private TextView loginButton, forgetPasswordView;
    private Toolbar toolbar;
    /**
     * activity结束时回收icon使用
     */
    Bitmap iconBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_login);
        context = this;
        // 初始化界面
        initViews();
        // 设置自定义toolbar
        initToolbar();
        // 为按钮等设置监听
        bindListeners();
    }



    /**
     * Shared by the login button and the forgot-password text and dispatched by view id. Forgot
     * password opens BaseAccountActivity without asking for a result, and any other id does
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_login:
                    attemptLogin();
                    break;
                case R.id.tv_forget_passwd:
                    startActivity(new Intent(context, BaseAccountActivity.class));
                    break;
            }
        }
    };

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        passwordInput = (EditText) findViewById(R.id.et_input_passwd);
        phoneInput = (EditText) findViewById(R.id.et_input_phone);
        loginButton = (TextView) findViewById(R.id.btn_login);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_passwd);
    }

    // 处理登录服务器相应成功的情况
    private void handleLoginResponse(String jsonString){
        // Only response.code 0 counts as success. A non-zero code shows the server's
        // response.message, and a JSONException during parsing shows a fixed text instead.
        try{
            JSONObject object = new JSONObject(jsonString);
            UserInfo2 userInfo = UserInfo2.fromJson(object);
            if (userInfo.response.code == 0) {
                // 登录成功
                AccountManager.loginUser(context, userInfo);
                // The result carries no data, so the caller learns only that login succeeded and
                // must read the stored user through AccountManager.
                setResult(RESULT_OK, null);
                finish();
            } else {
                showDialog("登录失败",
                        userInfo.response.message, true, getString(R.string.positive), "");
            }
        }catch (JSONException e){
            showDialog("登录失败", "服务器返回数据异常", true, getString(R.string.positive), "");
        }
    }

    private void login(String phone, String passwd){
        // Reached only through attemptLogin's checks. The device id is the first argument to
        // DesEncryptor for both fields and is also sent unencrypted as imei.
        RequestParams params = new RequestParams();
        String imei = DeviceInfo.getDeviceId(this);

        params.put("user", DesEncryptor.encrypt(imei, phone));
        params.put("password", DesEncryptor.encrypt(imei, passwd));
        params.put("imei", imei);

        HttpClient.post(context, ApiUrls.loginIUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null or empty success body is ignored, which leaves the screen open with no
                // message.
                if (responseBody != null && responseBody.length > 0) {
                    String ws = AppUtils.decodeUtf8(responseBody);
                    handleLoginResponse(ws);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a non-empty body is reported, shown raw in a long toast; a
                // failure that has no body gives the user no feedback.
                if(responseBody != null && responseBody.length > 0) {
                    String ws = AppUtils.decodeUtf8(responseBody);

                    Toast.makeText(context, "" + ws, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // 显示alertdialog
    private void showDialog(String title, String message, boolean singleMode, String positiveText, String negativeText){
        if (dialog != null) {
            dialog.dismiss();
        }
        // The title is drawn in a darker grey than the message, and both colours are applied
        // through AppUtils.colorText.
        int color1 = Color.parseColor("#212121");
        int color2 = Color.parseColor("#757575");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppUtils.colorText(title, color1));
        builder.setMessage(AppUtils.colorText(message, color2));
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // When singleMode is true only the positive button is added; every caller in this class
        // passes true with an empty negative label.
        if (!singleMode) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        dialog = builder.show();
    }
    // 初始化自定义toolbar
    private void initToolbar() {
        // getSupportActionBar below returns this toolbar only because it is installed here first.
        setSupportActionBar(toolbar);

        // Setting DISPLAY_SHOW_CUSTOM on its own hides the default title and home views, so only
        // the inflated layout is visible.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View toolbarT = View.inflate(context, R.layout.my_information_toolbar_layout, null);

        TextView titleView = (TextView) toolbarT.findViewById(R.id.tv_title);
        titleView.setText("用户登录");

        // 设置返回键效果
        toolbarT.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView imgback = (ImageView) toolbarT.findViewById(R.id.img_back);
        int tintColor = ContextCompat.getColor(this, R.color.toolbarTextcolorLight);
        // The back icon is drawn 24 dp square, converted to pixels for the current screen density.
        int size = AppUtils.dpToPx(context, 24.0F);
        PictureDrawables.setPictureToView(context, imgback, R.raw.ic_back_topbar_24px, Color.parseColor("#737373"), tintColor, size, size);
        // -2 and -1 are WRAP_CONTENT for the width and MATCH_PARENT for the height.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-2, -1);
        getSupportActionBar().setCustomView(toolbarT, lp);
    }

    private void bindListeners(){
        loginButton.setOnClickListener(clickListener);
        forgetPasswordView.setOnClickListener(clickListener);
    }

    private void attemptLogin() {
        // The checks run in order: empty phone, phone format, empty password, network. The first
        // failing check reports its message and stops the rest, so a phone that fails
        // isPhoneNumber is reported even when the password is also empty. The input is not
        // trimmed, so a phone made only of spaces passes the emptiness check and is left to
        // isPhoneNumber.
        String phoneNumber = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        /* 验证用户输入 */
        if (TextUtils.isEmpty(phoneNumber)) {
            showDialog("登录失败", getString(R.string.msg_input_phone_number), true
                    , getString(R.string.positive), "");
        } else if (!AppUtils.isPhoneNumber(phoneNumber)) {
            showDialog("登录失败", getString(R.string.msg_input_phone_not_vaild), true
                    , getString(R.string.positive), "");
        } else if (TextUtils.isEmpty(password)) {
            showDialog("登录失败", getString(R.string.msg_input_passwd), true
                    , getString(R.string.positive), "");
        } else if (!AppUtils.isNetworkAvailable(context)) {
            // When there is no network, the user sees a short toast rather than a dialog.
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            login(phoneNumber, password);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check prevents recycling a bitmap that is already recycled.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume, so the agent sees each visible
        // period of this screen.
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TaskDescription constructor that takes a bitmap needs API 21. It sets the entry for
        // this task in the recent-apps list to the app name, the launcher icon and the primary
        // colour, and a new bitmap is decoded on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            String title = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            String label = title;
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, iconBitmap, color);
            setTaskDescription(taskDesc);
        }
        MobclickAgent.onResume(context);
    }
}
