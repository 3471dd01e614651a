/*
 * Receives WeChat SDK callbacks for login and sharing and reports results to the rest of the app
 * through local broadcasts. onCreate hands the launching intent to the application's WeChat API
 * object, which calls onResp. A successful login response passes its code to requestAccessToken,
 * whose JSON reply feeds requestUserInfo. That second reply becomes a UserInfo2, which is
 * broadcast with the token, open id and union id. A share response broadcasts a success flag
 * instead. The login and share paths close the activity through finish, which suppresses the exit
 * animation.
 */
package com.brilazo.youlaohu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXEntryActivity";

    /**
     * The host can be overridden with the wechat.api.host system property; the app id is appended
     * directly after the trailing appid=.
     */
    String accessTokenUrl = System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=";


    /**
     * The outcome is broadcast under the _isOK extra in both cases; only success also shows a
     * toast.
     */
    private void showShareResult(boolean isOK) {
        if (isOK) {
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent("com_brilazo_youlaohuaction_fav_share_state");
        intent.putExtra("_isOK", isOK);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * The code is exchanged for tokens asynchronously, and the activity stays open until one of
     * the handlers below finishes it.
     */
    public void requestAccessToken(final String code) {

        String testUrl = accessTokenUrl + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET"
                + "&code=" + code + "&grant_type=authorization_code";
        HttpClient.get(testUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure shows the generic oauth_failure text and closes.
                Toast.makeText(WXEntryActivity.this, getString(R.string.oauth_failure), Toast.LENGTH_SHORT).show();
                WXEntryActivity.this.finish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] rawHeaders, byte[] rawBody) {
                String responseBody = null;
                boolean fail = false;
                // A missing or empty body sets fail, which leads to the same toast-and-close path
                // as a network failure.
                if (rawBody != null && rawBody.length > 0) {
                    responseBody = AppUtils.decodeUtf8(rawBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // A missing or null errcode counts as 0, meaning success; any nonzero code
                        // shows errmsg and closes without requesting user info.
                        int errorCode = jsonObject.isNull("errcode") ? 0 : jsonObject.getInt("errcode");
                        String errorMsg = jsonObject.isNull("errmsg") ? "" : jsonObject.getString("errmsg");
                        if (errorCode != 0) {
                            Toast.makeText(WXEntryActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                            WXEntryActivity.this.finish();
                            return;
                        }

                        // If any of these keys is missing, getString or getInt throws
                        // JSONException, which is handled below by toasting the exception text and
                        // closing.
                        String accessToken = jsonObject.getString("access_token");
                        int expiresIn = jsonObject.getInt("expires_in");
                        String refreshToken = jsonObject.getString("refresh_token");
                        String openId = jsonObject.getString("openid");
                        String unionId = jsonObject.getString("unionid");
                        // This handler does not finish the activity; requestUserInfo's handlers
                        // do.
                        requestUserInfo(accessToken, openId, unionId);

                    } catch (JSONException exception) {
                        Toast.makeText(WXEntryActivity.this, "" + exception.toString(), Toast.LENGTH_SHORT).show();
                        WXEntryActivity.this.finish();
                    }
                } else {
                    fail = true;
                }

                if (fail) {
                    Toast.makeText(WXEntryActivity.this, getString(R.string.oauth_failure), Toast.LENGTH_SHORT).show();
                    WXEntryActivity.this.finish();
                    return;
                }
            }
        });
    }


    /**
     * Fetches the profile for the token and open id; unionId is only carried through to the
     * broadcast.
     */
    public void requestUserInfo(final String accessToken, final String openId, final String unionId) {
        String testUrl = System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openId;

        HttpClient.get(testUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                WXEntryActivity.this.finish();
                Toast.makeText(getBaseContext(), getString(R.string.oauth_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] rawHeaders, byte[] rawBody) {
                String responseBody = null;
                boolean fail = false;
                if (rawBody != null && rawBody.length > 0) {
                    responseBody = AppUtils.decodeUtf8(rawBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // Error handling matches the token step: a missing errcode counts as 0,
                        // and a nonzero one shows errmsg and closes.
                        int errorCode = jsonObject.isNull("errcode") ? 0 : jsonObject.getInt("errcode");
                        String errorMsg = jsonObject.isNull("errmsg") ? "" : jsonObject.getString("errmsg");
                        if (errorCode != 0) {
                            Toast.makeText(getBaseContext(), "" + errorMsg, Toast.LENGTH_SHORT).show();
                            WXEntryActivity.this.finish();
                            return;
                        }
                        String nickname = jsonObject.getString("nickname");
                        int sex = jsonObject.getInt("sex");
                        String avatarUrl = jsonObject.getString("headimgurl");

                        UserInfo2 userInfo = new UserInfo2();
                        userInfo.nickname = nickname;
                        // Any sex value other than 1 becomes F; for example, both 0 and 2 map to
                        // F.
                        userInfo.gender = sex == 1 ? "M" : "F";
                        userInfo.avatarUrl = avatarUrl;
                        // Receivers get the profile as _user plus the raw token and both ids; the
                        // activity closes right after sending.
                        Intent intent = new Intent("com.brilazo.youlaohu.h5gamebox.action_weichat_login");
                        intent.putExtra("_user", userInfo);
                        intent.putExtra("_access_token", accessToken);
                        intent.putExtra("_open_id", openId);
                        intent.putExtra("_unionid", unionId);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                        WXEntryActivity.this.finish();
                    } catch (JSONException exception) {
                        Toast.makeText(getBaseContext(), "" + exception.toString(), Toast.LENGTH_SHORT).show();
                        WXEntryActivity.this.finish();
                    }
                } else {
                    fail = true;
                }
                // An empty body ends here with a close and the generic failure text.
                if (fail) {
                    WXEntryActivity.this.finish();
                    Toast.makeText(getBaseContext(), getString(R.string.oauth_failure), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources makes the activity leave without a visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = MyApplication.getInstance();
        // The SDK parses the launch intent and calls back onReq or onResp on this activity.
        application.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Login results arrive as SendAuth.Resp and share results as SendMessageToWX.Resp; any
        // other response type is ignored and leaves the activity open.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (resp != null) {
                int errorCode = resp.errCode;
                // Only ERR_OK continues to the token exchange with the returned code; any other
                // code shows a failure toast and closes.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    requestAccessToken(resp.code);
                } else {
                    Toast.makeText(getBaseContext(), "授权失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // Every share outcome closes the activity; only ERR_OK reports true, so a failed send,
            // a user cancel and any other code all broadcast false.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    showShareResult(false);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showShareResult(false);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    showShareResult(true);
                    finish();
                    break;
                default:
                    showShareResult(false);
                    finish();
                    break;
            }
        }
    }
}
