/*
 * Hosts a GiftDetailFragment for the gift id taken from the "gift_id" Intent extra and adds
 * sharing to it. onActionChosen stores the gift and share URL. Until it has been called, the share
 * menu item falls through to the default handling. Choosing share opens a ShareDialogFragment, and
 * types below 2 go to WeChat as a webpage message. The thumbnail comes from the fragment's share
 * bitmap, or from the ic_share icon when there is none. Activity results are forwarded to the open
 * dialog.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftDetailFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.share.ShareDialogFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.share.ThumbnailProvider;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 礼包详情的activity
 */
public class GiftDetailActivity extends MineContentShellActivity implements ActionCallback, ThumbnailProvider {

    private String giftId;
    private final String tag = "";

    private GiftDetailFragment giftFragment;

    private GiftItem gift;
    /**
     * Kept so onActivityResult can forward results to it and the listener can dismiss it.
     */
    private ShareDialogFragment shareDialog;
    private String shareUrl;

    private Bitmap thumbnail;

    /**
     * A null context starts nothing.
     */
    public static void startGift(Context context, String id) {
        if (context != null) {
            Intent intent = new Intent(context, GiftDetailActivity.class);
            intent.putExtra("gift_id", id);
            context.startActivity(intent);
        }
    }

    private void showShareDialog(String title, String content, String url) {
        //弹出分享框
        shareDialog = ShareDialogFragment.newInstance(getSupportFragmentManager(), title, content, url, new ShareDialogFragment.ShareListener() {

            @Override
            public void onShare(String title, String content, String url, int type) {
                // Without a network or without WeChat, a toast is shown and the dialog stays open
                // for another try.
                if (!isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Types 0 and 1 go straight to WeChat as the scene value; other types skip this
                // branch and only dismiss the dialog and show the progress dialog.
                if (type < 2) {
                    IWXAPI api = MyApplication.getInstance().getWxApi();
                    if (api.isWXAppInstalled()) {
                        shareToWechat(title, content, url, type);
                    } else {
                        Toast.makeText(context, R.string.wechat_uninstalled, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                shareDialog.dismiss();
                AppUtils.createProgressDialog(context, "");
            }
        });

        shareDialog.setThumbnailProvider(this);
    }

    /**
     * 分享到微信
     */
    private void shareToWechat(String title, String content, String url, int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // A failure while getting or attaching the thumbnail is printed, and the message is still
        // sent without it.
        try {
            thumbnail = giftFragment.getShareBitmap();
            if (thumbnail == null) {
                thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share);
            }
            msg.setThumbImage(thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type;
        MyApplication.getInstance().getWxApi().sendReq(req);
    }

    @Override
    public Fragment createFragment() {
        // The toolbar is switched to a software layer on API 11 and above, where setLayerType
        // exists.
        if (Build.VERSION.SDK_INT >= 11) {
            findViewById(R.id.toolbar).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The fragment is created once and the same instance is returned on later calls, which
        // getThumbnail and shareToWechat rely on.
        if (giftFragment == null) {
            giftFragment = GiftDetailFragment.newInstance(giftId);
        }
        return giftFragment;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftId = getIntent().getStringExtra("gift_id");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share text is built from the stored gift; for a gift titled "X" the content is
        // "X，无需下载，点击即玩。".
        if (item.getItemId() == R.id.action_share && gift != null) {
            //弹出分享框
            showShareDialog("送你个游戏礼包，赶快领取吧", "" + gift.getTitle() + "，无需下载，点击即玩。", shareUrl);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActionChosen(GiftItem info, String url) {
        // Stores the gift and URL that the share menu item needs; it does not open the dialog
        // itself.
        this.gift = info;
        this.shareUrl = url;
    }

    @Override
    public Bitmap getThumbnail() {
        // Gives the share dialog the same thumbnail choice as shareToWechat and keeps the result
        // in the thumbnail field.
        thumbnail = giftFragment.getShareBitmap();
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share);
        }
        return thumbnail;
    }
}
