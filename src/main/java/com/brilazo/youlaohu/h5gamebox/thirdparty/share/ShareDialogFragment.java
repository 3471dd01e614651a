/*
 * Shows a share dialog anchored to the bottom of the screen and routes each of its five icons to a
 * share channel. newInstance stores title, description and url in the arguments bundle, and
 * onCreate reads them back; onCreateDialog then inflates the layout, wires the icons through
 * initViews and creates the Tencent instance. The WeChat and moments icons only hand the content
 * to the ShareListener, and the QQ and Qzone icons send a share bundle through Tencent and then
 * dismiss. The Weibo icon starts SSO authorization: a valid token is saved, a text-plus-webpage
 * message is sent and the dialog closes. Results return through onActivityResult, which feeds both
 * SDKs, and through onResponse.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AppConfig;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享应用
 */
public class ShareDialogFragment extends DialogFragment implements IWeiboHandler.Response {

    private final String tag = "ShareDialogFragment";
    /**
     * Cached in onCreate and used as the context for every toast and SDK call, so none of the
     * share paths may run before onCreate.
     */
    private Activity activity;
    private String title;
    private String description;
    private String url;
    /**
     * Assigned only when the Weibo icon is tapped, which always happens before AuthListener calls
     * shareWeiboAfterAuth.
     */
    private IWeiboShareAPI weiboApi;
    /**
     * Created in onCreateDialog; onActivityResult checks it for null because a result can arrive
     * before the dialog has been built.
     */
    private Tencent tencent;
    private ImageView wechatButton;
    private ImageView friendsButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private ImageView sinaButton;
    /**
     * Optional; when it is null or returns null, createWebpageObject falls back to the
     * R.mipmap.ic_share bitmap.
     */
    private ThumbnailProvider thumbnailProvider;
    /**
     * Held only in this field and not in the arguments bundle, so a fragment rebuilt by the
     * framework starts with it null and the WeChat and moments taps do nothing.
     */
    private ShareListener shareListener;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;
    private boolean ignoreResult;
    private String imageUrl;
    private boolean cflagEnabled;

    /**
     * Attaches the listener, stores the three strings under keys that onCreate reads back, and
     * shows the fragment with the tag "share". It returns the fragment that is already being
     * shown.
     */
    public static ShareDialogFragment newInstance(FragmentManager fragmentManager,
            String title, String desc, String url, ShareListener shareListener) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setShareListener(shareListener);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "share");
        return fragment;
    }

    /**
     * Builds a new SsoHandler on each tap and authorizes only when the Weibo app is installed. The
     * dialog stays open here; AuthListener dismisses it once the token is valid.
     */
    private void shareToWeibo() {
        String APP_KEY = "YOUR_WEIBO_APP_KEY";
        String REDIRECT_URL = "http://www.share-redirect.example/";
        String SCOPE = "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";
        AuthInfo mAuthInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
        this.weiboApi = MyApplication.getInstance().getWeiboApi();
        this.ssoHandler = new SsoHandler(activity, mAuthInfo);

        if (!weiboApi.isWeiboAppInstalled()) {
            Toast.makeText(activity, "请安装新浪微博客户端", Toast.LENGTH_SHORT).show();
        } else {
            this.ssoHandler.authorize(new AuthListener());
        }
    }

    /**
     * from is 2 for the QQ icon and 3 for the Qzone icon, as passed by clickListener. The callback
     * goes to a new QqShareListener, and results that come back as an activity result are
     * forwarded again in onActivityResult.
     */
    private void shareToQq(int from) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 3 为分享到QQ空间
        if (from == 3) {
            params.putInt("cflag", 1);
        }
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, new QqShareListener());
    }

    /**
     * Looks up the five icons and sizes their drawables. whInPx is 36 dp in pixels, for example
     * 108 px at density 3.0. The Qzone icon instead uses the share_icon_wh dimension.
     */
    private void initViews(View view) {
        wechatButton = (ImageView) view.findViewById(R.id.img_share_wexin);
        friendsButton = (ImageView) view.findViewById(R.id.img_share_friends);
        qqButton = (ImageView) view.findViewById(R.id.img_share_QQ);
        qzoneButton = (ImageView) view.findViewById(R.id.img_share_qzone);
        sinaButton = (ImageView) view.findViewById(R.id.img_share_sina);

        int whInPx = AppUtils.dpToPx(activity, 36.0F);
        int whInPx2 = activity.getResources().getDimensionPixelSize(R.dimen.share_icon_wh);

        // qq, wechat
        int qqBg = Color.parseColor("#15baf8");
        int weiboBg = Color.parseColor("#e6162d");
        int wechatBg = Color.parseColor("#51c332");

        // Opaque black and the yellow are passed as the two colour arguments for the Qzone
        // drawable only; the QQ, Weibo and WeChat drawables pass 0 for both.
        int qzoneBg = 0xff000000;
        int qzoneBg2 = Color.parseColor("#fecc2f");

        // Puts the four icons that show PictureDrawables on software layers. friendsButton shows a
        // mipmap bitmap and is left as it is.
        if (Build.VERSION.SDK_INT >= 11) {
            qqButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sinaButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wechatButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            qzoneButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        friendsButton.setImageResource(R.mipmap.ic_share_pyq);

        PictureDrawable pd = PictureDrawables.createPictureDrawable(activity, R.raw.ic_login_qq_36px, 0, 0, whInPx, whInPx);
        qqButton.setImageDrawable(pd);
        qqButton.setBackgroundResource(R.drawable.bg_qq_login);
        pd = PictureDrawables.createPictureDrawable(activity, R.raw.ic_login_sina_36px, 0, 0, whInPx, whInPx);
        sinaButton.setImageDrawable(pd);
        sinaButton.setBackgroundResource(R.drawable.bg_sina_login);
        pd = PictureDrawables.createPictureDrawable(activity, R.raw.ic_login_wechat_36px, 0, 0, whInPx, whInPx);
        wechatButton.setImageDrawable(pd);
        wechatButton.setBackgroundResource(R.drawable.bg_wechat_login);

        // qzone
        pd = PictureDrawables.createPictureDrawable(activity, R.raw.ic_share_qqzone_44px, qzoneBg, qzoneBg2, whInPx2, whInPx2);
        qzoneButton.setImageDrawable(pd);

        // clickListener is attached only to the Weibo, Qzone and QQ icons, so WeChat and moments
        // behaviour must be changed in these two listeners. Neither of them dismisses the dialog.
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare(title, description, url, 0);
                }
            }
        });
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare(title, description, url, 1);
                }
            }
        });
        // clickListener is a field initializer, so it already exists when initViews runs from
        // onCreateDialog.
        sinaButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
    }


    /**
     * A single WeiboMessage holds one mediaObject, so when both hasText and hasWebpage are true
     * the webpage replaces the text. With the (true, false, true, false, false) call from
     * shareWeiboAfterAuth, only the webpage is sent. The other flags are not read.
     */
    private void sendWeiboMessage(boolean hasText, boolean hasImage,
            boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
        WeiboMessage weiboMessage = new WeiboMessage();
        if (hasText) weiboMessage.mediaObject = createTextObject();
        if (hasWebpage) weiboMessage.mediaObject = createWebpageObject();

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(activity, request);
    }

    /**
     * Unlike the single message, this one carries the text and the webpage in separate fields, so
     * both are sent. Only hasText and hasWebpage are read.
     */
    private void sendWeiboMultiMessage(boolean hasText, boolean hasImage,
            boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        if (hasText) multiMessage.textObject = createTextObject();
        if (hasWebpage) multiMessage.mediaObject = createWebpageObject();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = multiMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(activity, request);
    }

    /**
     * Checks again that Weibo is installed, since the app could be removed during authorization.
     * If the app reports no API support, nothing is sent and no message is shown.
     */
    private void shareWeiboAfterAuth() {
        // 1. 检查微博客户端是否已安装
        if (!weiboApi.isWeiboAppInstalled()) {
            Toast.makeText(activity, "没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
            return;
        }

        // 2. 检查微博的 API 状态
        if (weiboApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboApi.getWeiboAppSupportAPI();
            // A reported level of 10351 or higher takes the multi-message path; 10350 falls back
            // to the single message, which carries only the webpage.
            if (supportApi >= 10351) {
                // 六个参数依次为是否需要分享文本，图片，网页，音频，视频，语音消息
                sendWeiboMultiMessage(true, false, true, false, false, false);
            } else {
                // 五个参数依次为是否需要分享文本，图片，网页，音频，视频消息
                sendWeiboMessage(true, false, true, false, false);
            }
        }
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        // Joins the two fields with a full-width comma: "A" and "B" become "A，B". A null
        // description becomes the text "null" through string concatenation.
        textObject.text = title + "，" + description;
        return textObject;
    }

    /** 创建微博图文分享消息 */
    private WebpageObject createWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();  // 分享的唯一ID
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bitmap = null;
        // The provider is read at build time, so setThumbnailProvider may be called at any point
        // before the Weibo share is sent.
        if (thumbnailProvider != null) {
            bitmap = thumbnailProvider.getThumbnail();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share); //设置缩略图
        }
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        // A fixed text that does not depend on title or description.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * The QQ and Qzone cases dismiss right after starting the share. The Weibo case leaves the
     * dialog open until AuthListener sees a valid token. The WeChat and moments cases are not
     * reached from the shown views, because those icons have their own listeners.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_share_wexin:
                    if (shareListener != null) {
                        shareListener.onShare(title, description, url, 0);
                    }
                    break;
                case R.id.img_share_friends:
                    if (shareListener != null) {
                        shareListener.onShare(title, description, url, 1);
                    }
                    break;
                case R.id.img_share_QQ:
                    shareToQq(2);
                    ShareDialogFragment.this.dismiss();
                    break;
                case R.id.img_share_qzone:
                    shareToQq(3);
                    ShareDialogFragment.this.dismiss();
                    break;
                case R.id.img_share_sina:
                    shareToWeibo();
                    break;
            }
        }
    };

    public void setThumbnailProvider(ThumbnailProvider thumbnailProvider) {
        this.thumbnailProvider = thumbnailProvider;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Every result is passed to both handlers. The null checks cover the case where no Weibo tap
     * has created ssoHandler and the case where the dialog, and so tencent, does not exist yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();

        // The fragment must be created through newInstance; without arguments this bundle is null
        // and the reads below throw.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        description = bundle.getString("desc");
        url = bundle.getString("url");

        // Must run in onCreate, before onCreateDialog builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.ShareDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ShareDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_layout_2, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Wires the icons before tencent is created; this is fine because taps can only come after
        // the dialog is returned and shown.
        initViews(view);
        tencent = Tencent.createInstance(AppConfig.appId, activity);
        // Anchors the dialog window to the bottom of the screen.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        return alertDialog;
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps the Weibo result code to a toast: 0 success, 1 cancel, 2 failure with the SDK
        // message. Any other code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(activity, "成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(activity, "取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(activity, "失败" + baseResponse.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * from is 0 for the WeChat icon and 1 for the moments icon. The QQ, Qzone and Weibo shares are
     * handled inside the dialog and never reach this listener.
     */
    public interface ShareListener {
        void onShare(String title, String desc, String url, int from);
    }

    /**
     * On a valid token, onComplete saves it, sends the share and dismisses the dialog. On an
     * invalid token it only shows a toast and leaves the dialog open. Exceptions are only printed.
     */
    class AuthListener implements WeiboAuthListener {
        @Override public void onComplete(Bundle bundle) {
            accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(activity, accessToken);
                shareWeiboAfterAuth();
                dismiss();
            } else {
                // 当您登录签名不一致时，就会失败,没有uid
                Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
            }
        }
        @Override public void onCancel() {
            Toast.makeText(activity, "取消授权", Toast.LENGTH_SHORT).show();
        }
        @Override public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives Tencent callbacks both from the direct shareToQQ call and from results forwarded by
     * onActivityResult. A new instance is made each time, and it keeps no state of its own.
     */
    private class QqShareListener implements IUiListener {
        @Override public void onComplete(Object response) {
            try {
                // A response that is not valid JSON is caught below and only printed.
                String responseString = response.toString();
                if (!TextUtils.isEmpty(responseString)) {
                    if (!ignoreResult) {
                        JSONObject jsonResponse = new JSONObject(responseString);
                        if (!jsonResponse.isNull("ret")) {
                            if (jsonResponse.getInt("ret") == 0) {
                                boolean cflag = cflagEnabled;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Errors show a short toast; a cancelled share shows nothing.
         */
        @Override public void onError(UiError uiError) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
        @Override public void onCancel() {
        }
    }
}
