/*
 * Profile page for the logged-in account. onCreate installs the toolbar, builds a custom action
 * bar whose button opens a one-item reset-password menu, then initViews binds the rows, draws the
 * arrow and social-binding icons, wires row clicks to one shared listener and calls
 * refreshUserInfo. refreshUserInfo fills the rows from the UserInfo2 held by AccountManager, or
 * finishes the activity when nobody is logged in. Edit screens are started for a result;
 * onActivityResult copies the returned value into the user info, saves it and broadcasts
 * userChangeAction. When onConnected runs, the server is asked whether a password exists, and the
 * action button is shown if one does.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.constants.ActionConstants;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.MultiImageSelectorActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.popup.MenuItem2;
import com.brilazo.youlaohu.h5gamebox.thirdparty.popup.PopupMenu;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserPageActivity extends BaseActivity {
    /**
     * Row containers found in initViews; the clickable ones all share itemClickListener, which
     * dispatches on the view id.
     */
    View headRow;
    View uidRow;
    View nicknameRow;
    View accountRow;
    View phoneRow;
    View thirdPartRow;

    /**
     * Value views inside the rows, filled by refreshUserInfo and updated again by
     * onActivityResult.
     */
    ImageView headImage;
    TextView idText;
    TextView nickText;
    TextView phoneText;
    TextView accountText;

    /**
     * Trailing arrows on the account and phone rows; the account arrow is hidden once a usable
     * username is shown.
     */
    ImageView accountArrow;
    ImageView phoneArrow;

    /**
     * Social-binding icons whose selected state means the account is bound, which switches each
     * StateListDrawable to its colored picture.
     */
    ImageView qqIcon;
    ImageView sinaIcon;
    ImageView wechatIcon;

    /**
     * Used as both placeholder and error image when the avatar is reloaded after a new one is
     * picked.
     */
    Drawable defaultAvatar;
    /**
     * Launcher bitmap decoded on each onResume from Lollipop on for the task description, and
     * recycled in onDestroy.
     */
    Bitmap appIcon;

    /**
     * Rebuilt every time the menu opens; kept in a field so the item's click handler can dismiss
     * it.
     */
    PopupMenu actionSheet;

    /**
     * Made visible in onConnected when the server reports a password, but only if it is non-null.
     */
    MenuItem passwordMenuItem;

    private final String tag = "UserPageActivity";
    private boolean initialized = false;

    /**
     * Becomes true once the password check returns a non-null body, so later onConnected calls
     * skip the request; a failed request leaves it false, and the next connection tries again.
     */
    boolean passwordChecked = false;

    /**
     * Ignores a null context; no result is requested.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, UserPageActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected Context getThis() {
        return this;
    }

    @Override
    protected boolean isMonitorConnect() {
        return true;
    }

    private void setNickname(String nickname) {
        nickText.setText(nickname);
    }

    /**
     * A null or empty number leaves the current text unchanged; otherwise the text shows the form
     * produced by AppUtils.maskString.
     */
    private void setMaskedPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String maskedPhone = AppUtils.maskString(phoneNumber);
            phoneText.setText(maskedPhone);
        }
    }

    /**
     * Lays out the action bar from actionbar_simple_view. The action button is shown only when
     * AccountManager already records a password; onConnected can reveal it later through
     * refreshActionVisibility.
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            // 16: 显示自定义视图
            actionBar.setDisplayOptions(16);

            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_simple_view, null);

            actionBar.setCustomView(v, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View homeBackView = v.findViewById(R.id.home_back);
            ImageView backImage = (ImageView) v.findViewById(R.id.iv_back);
            int dimension = AppUtils.dpToPx(mContext, 24);
            int fillColor = mContext.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(mContext, backImage, R.raw.ic_back_topbar_24px, Color.BLACK, fillColor, dimension, dimension);
            homeBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.user_info);

            View actionView = v.findViewById(R.id.view_action);

            if (AccountManager.hasPassword(mContext)) {
                actionView.setVisibility(View.VISIBLE);
            }
            else {
                actionView.setVisibility(View.GONE);
            }

            // The action slot shows only the more icon: the icon is made visible and the title
            // view is hidden.
            ImageView actionImage = (ImageView) v.findViewById(R.id.iv_action_icon);
            actionImage.setVisibility(View.VISIBLE);
            View actionTitle = v.findViewById(R.id.tv_action_title);
            actionTitle.setVisibility(View.GONE);

            actionImage.setImageResource(R.mipmap.ic_topbar_more_nor);
            // The menu is anchored at headRow rather than at the button that was tapped.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResetPasswordMenu(headRow);
                }
            });
        }
    }

    /**
     * Rows are dispatched by view id. uidRow is also wired to this listener but has no case, so
     * tapping it, or any other unlisted id, does nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_head:
                    Intent intent = new Intent(ActionConstants.SELECT_HEAD_ACTION);
                    intent.setClass(mContext, MultiImageSelectorActivity.class);
                    // 20: 选择头像
                    startActivityForResult(intent, 20);
                    break;
                case R.id.view_nickname:
                    // The edit screen returns its value in the "_contnet" extra, which
                    // onActivityResult copies into userInfo.nickname.
                    ModifyNickNameActivity.start(UserPageActivity.this, REQUEST_NICKNAME);
                    break;
                case R.id.view_phone_number:
                    BindPhoneActivity.start(UserPageActivity.this, REQUEST_PHONE);
                    break;
                case R.id.view_third_part:
                    // Started without a request code; onResume re-reads the binding flags so that
                    // changes made there still appear.
                    BindSocialAccountActivity.start(UserPageActivity.this);
                    break;
                case R.id.view_account:
                    BindAccountActivity.start(UserPageActivity.this, REQUEST_ACCOUNT);
                    break;
            }
        }
    };
    /**
     * Request codes matched in onActivityResult. They must stay distinct from each other and from
     * the literal 20 used for the avatar picker.
     */
    private final int REQUEST_NICKNAME = 1;
    private final int REQUEST_PHONE_TEXT = 2;
    private final int REQUEST_ACCOUNT = 3;
    private final int REQUEST_PHONE = 4;
    private final int REQUEST_PASSWORD = 5;

    /**
     * Must run after setContentView, and after mContext is available from the base class, because
     * every lookup and size below depends on them.
     */
    private void initViews() {
        headRow = findViewById(R.id.view_head);
        uidRow = findViewById(R.id.view_uid);
        nicknameRow = findViewById(R.id.view_nickname);
        accountRow = findViewById(R.id.view_account);
        phoneRow = findViewById(R.id.view_phone_number);
        thirdPartRow = findViewById(R.id.view_third_part);

        headImage = (ImageView) findViewById(R.id.iv_head);
        idText = (TextView) findViewById(R.id.tv_id);
        nickText = (TextView) findViewById(R.id.tv_nick);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        accountText = (TextView) findViewById(R.id.tv_account);
        accountArrow = (ImageView) findViewById(R.id.iv_arrow_right_account);

        phoneArrow = (ImageView) findViewById(R.id.iv_arrow_right_phone);
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        sinaIcon = (ImageView) findViewById(R.id.iv_sina);
        wechatIcon = (ImageView) findViewById(R.id.iv_wetchat);

        // 24 dp converted to pixels, shared as the width and height of the arrow and social icons.
        int dpSize = AppUtils.dpToPx(mContext, 24);
        ImageView rightMargin = (ImageView) findViewById(R.id.iv_thirdpard_margin_right);
        // One arrow drawable instance is reused by three image views and by the nickname text's
        // compound drawable.
        PictureDrawable arrowDrawable = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_arrow_forward_24px, Color.BLACK,
                Color.parseColor("#b4b4b4"), dpSize, dpSize);

        // PictureDrawable 需要软件绘制
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            idText.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            nickText.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            phoneText.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            accountText.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            accountArrow.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            phoneArrow.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            rightMargin.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }

        // 设置右侧图片
        int drawablePadding = AppUtils.dpToPx(mContext, 8);
        // Padding is set on three text views, but only nickText receives a compound drawable
        // below, so the padding takes effect only there.
        nickText.setCompoundDrawablePadding(drawablePadding);
        phoneText.setCompoundDrawablePadding(drawablePadding);
        accountText.setCompoundDrawablePadding(drawablePadding);

        rightMargin.setImageDrawable(arrowDrawable);
        accountArrow.setImageDrawable(arrowDrawable);
        phoneArrow.setImageDrawable(arrowDrawable);

        nickText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

        // loginnedColor is used for every icon's unselected state, and the three network colors
        // for the selected state, as the addState calls below show.
        int loginnedColor = Color.parseColor("#bdbdbd");
        int qqUnselectedDrawable = Color.parseColor("#15baf8");
        int sinaUnselectedDrawable = Color.parseColor("#e6162d");
        int wechatUnselectedDrawable = Color.parseColor("#51c332");

        StateListDrawable qqDrawable = new StateListDrawable();
        PictureDrawable loginPicture = PictureDrawables.createPictureDrawable(mContext,
                R.raw.ic_profile_qq_24px, Color.BLACK, loginnedColor, dpSize, dpSize);
        PictureDrawable loginedPicture = PictureDrawables.createPictureDrawable(mContext,
                R.raw.ic_profile_qq_24px, Color.BLACK, qqUnselectedDrawable, dpSize, dpSize);
        // A negative attribute means the state must be absent, so these two entries are mutually
        // exclusive and their order does not decide which one is drawn.
        qqDrawable.addState(new int[]{- android.R.attr.state_selected}, loginPicture);
        qqDrawable.addState(new int[]{android.R.attr.state_selected}, loginedPicture);

        StateListDrawable sinaDrawable = new StateListDrawable();
        PictureDrawable sinaUnselected = PictureDrawables.createPictureDrawable(mContext,
                R.raw.ic_profile_sina_24px, Color.BLACK, loginnedColor, dpSize, dpSize);
        PictureDrawable sinaSelected = PictureDrawables.createPictureDrawable(mContext,
                R.raw.ic_profile_sina_24px, Color.BLACK, sinaUnselectedDrawable, dpSize, dpSize);
        sinaDrawable.addState(new int[]{- android.R.attr.state_selected}, sinaUnselected);
        sinaDrawable.addState(new int[]{android.R.attr.state_selected}, sinaSelected);

        // The WeChat icon is built with PictureDrawables.createStateListDrawable from the same
        // picture-style inputs (state attribute, black, both colors, size) instead of the two
        // manual addState calls used above.
        StateListDrawable wechatDrawable = PictureDrawables.createStateListDrawable(mContext,
                R.raw.ic_profile_wechat_24px, android.R.attr.state_selected, Color.BLACK, loginnedColor,
                wechatUnselectedDrawable, dpSize);

        // PictureDrawable content needs software layers, as the earlier note explains; these icons
        // are set just after.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            qqIcon.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            sinaIcon.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            wechatIcon.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        qqIcon.setImageDrawable(qqDrawable);
        sinaIcon.setImageDrawable(sinaDrawable);
        wechatIcon.setImageDrawable(wechatDrawable);

        // accountRow is not wired here; refreshUserInfo attaches the listener only when binding an
        // account is allowed.
        headRow.setOnClickListener(itemClickListener);
        uidRow.setOnClickListener(itemClickListener);
        nicknameRow.setOnClickListener(itemClickListener);
        phoneRow.setOnClickListener(itemClickListener);
        thirdPartRow.setOnClickListener(itemClickListener);

        // Must stay last, because refreshUserInfo writes into every view bound above.
        refreshUserInfo();
    }

    /**
     * Depends on initActionBar having installed the custom view; it applies the same password rule
     * to show or hide the action button.
     */
    void refreshActionVisibility() {
        android.support.v7.app.ActionBar toolbar = getSupportActionBar();
        View actionBarView = toolbar.getCustomView();
        View actionView = actionBarView.findViewById(R.id.view_action);

        if (AccountManager.hasPassword(mContext)) {
            actionView.setVisibility(View.VISIBLE);
        }
        else {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup on each call with one reset-password item. That item starts
     * ResetPasswordActivity under REQUEST_PASSWORD and closes the popup.
     */
    void showResetPasswordMenu(View anchor) {
        actionSheet = new PopupMenu(mContext);
        int colorPrimary = Color.parseColor("#212121");
        float textSize = AppUtils.dpToPx(mContext, 24);

        MenuItem2 resetPasswordItem = new MenuItem2("重置密码");
        resetPasswordItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordActivity.startForResult(UserPageActivity.this, REQUEST_PASSWORD);
                actionSheet.dismiss();
            }
        });

        resetPasswordItem.setTextSize(16);
        actionSheet.setAtTop(true);
        actionSheet.addItem(resetPasswordItem);

        actionSheet.show(anchor);
    }

    /**
     * Finishes the activity when no user is logged in; otherwise it reads UserInfo2 once and
     * drives row visibility, texts, the avatar and the binding icons from it.
     */
    void refreshUserInfo() {
        if (AccountManager.isLoggedIn(this)) {
            UserInfo2 userInfo = AccountManager.getUserInfo(mContext);

            // 此类账号隐藏头像、昵称和第三方绑定
            if (userInfo.loaded) {
                headRow.setVisibility(View.GONE);
                nicknameRow.setVisibility(View.GONE);
                thirdPartRow.setVisibility(View.GONE);

                findViewById(R.id.divider_head).setVisibility(View.GONE);
                findViewById(R.id.divider_nick).setVisibility(View.GONE);
                findViewById(R.id.divider_phone).setVisibility(View.GONE);
            }
            else {
                headRow.setVisibility(View.VISIBLE);
                nicknameRow.setVisibility(View.VISIBLE);
                thirdPartRow.setVisibility(View.VISIBLE);

                findViewById(R.id.divider_head).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_nick).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_phone).setVisibility(View.VISIBLE);
            }

            // Username shown and row locked only when it is usable and the account is not loaded.
            // For example, usable with loaded true falls to the else branch and shows to_bind.
            if (userInfo.isUsernameUsable() && !userInfo.loaded) {
                accountText.setText(userInfo.username);
                accountArrow.setVisibility(View.GONE);
                accountRow.setClickable(false);
            }
            else {
                accountText.setText(R.string.to_bind);
            }

            // The uid comes from AccountManager.getUid, not from the UserInfo2 fields used for the
            // other rows.
            idText.setText(AccountManager.getUid(mContext));
            setNickname(userInfo.nickname);
            setMaskedPhone(userInfo.mobile);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                headImage.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            }
            // The avatar URL is fetched again from AccountManager, with the default face as
            // fallback image.
            PicassoHelper.load2(UserPageActivity.this, AccountManager.getUserInfo(mContext).avatarUrl,
                    R.mipmap.ic_face_default_48dp, headImage);

            // The margin image is hidden only when all three networks are bound; nothing in this
            // class shows it again.
            if (userInfo.bindQq && userInfo.bindWeibo && userInfo.bindWeixin) {
                findViewById(R.id.iv_thirdpard_margin_right).setVisibility(View.GONE);
            }

            // 用户名不可用时允许点击绑定账号
            if (!userInfo.isUsernameUsable() || userInfo.loaded) {
                // This condition is the exact opposite of the one at 574, so the row is clickable
                // exactly when it shows to_bind.
                accountRow.setOnClickListener(itemClickListener);
            }

            // The selected state switches each icon between its grey and colored picture.
            qqIcon.setSelected(userInfo.bindQq);
            sinaIcon.setSelected(userInfo.bindWeibo);
            wechatIcon.setSelected(userInfo.bindWeixin);
        }
        else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toolbar must be installed before initActionBar, because getSupportActionBar returns
        // null without it, and initActionBar would then skip all its setup.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Loaded before any avatar reload in onActivityResult can use it.
        defaultAvatar = this.getResources().getDrawable(R.mipmap.ic_face_default_48dp);

        initActionBar();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // appIcon stays null on devices before Lollipop, hence the null test.
        if (appIcon != null && !appIcon.isRecycled()) {
            appIcon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the binding flags, so changes made in BindSocialAccountActivity, which returns
        // no result, appear when this screen comes back into view.
        if (qqIcon != null) {
            UserInfo2 userInfo = AccountManager.getUserInfo(this);
            qqIcon.setSelected(userInfo.bindQq);
            sinaIcon.setSelected(userInfo.bindWeibo);
            wechatIcon.setSelected(userInfo.bindWeixin);
        }

        // TaskDescription exists only from API 21; each resume decodes a fresh launcher bitmap
        // into appIcon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            appIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            String appName = getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);

            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(appName, appIcon, colorPrimary);
            setTaskDescription(taskDescription);
        }
        com.umeng.a.b_2.b(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that were cancelled or arrive without data are ignored entirely: nothing is
        // saved and nothing is broadcast.
        if (resultCode == RESULT_OK && data != null) {
            // All edit screens return their value under the "_contnet" key; the avatar picker uses
            // "img_url" instead.
            String content = data.getStringExtra("_contnet");
            UserInfo2 userInfo = AccountManager.getUserInfo(mContext);

            if (requestCode == REQUEST_NICKNAME) {
                userInfo.nickname = content;
                setNickname(content);
            }
            else if (requestCode == REQUEST_PHONE_TEXT) {
                userInfo.mobile = content;
                setMaskedPhone(content);
            }
            else if (requestCode == REQUEST_PASSWORD) {

            }
            else if (requestCode == 20) {
                // The URL is replaced only when the old one is empty or differs. For example, old
                // "a" and new "a" leaves it alone, but the cache entry for "a" is still
                // invalidated, which forces the same image to be fetched again.
                String oldAvatar = userInfo.avatarUrl;

                String avatarUrl = data.getStringExtra("img_url");
                if (TextUtils.isEmpty(oldAvatar) || !oldAvatar.equals(avatarUrl)) {
                    userInfo.avatarUrl = avatarUrl;
                }
                final Picasso picasso = Picasso.with(mContext);
                picasso.invalidate(AccountManager.getUserInfo(mContext).avatarUrl);

                // Saved before the load below, because the load reads the URL back through
                // AccountManager.getUserInfo; the general save further down skips this request
                // code.
                AccountManager.saveUserInfo(mContext, userInfo);
                picasso.cancelRequest(headImage);
                Picasso.with(UserPageActivity.this)
                        .load(AccountManager.getUserInfo(mContext).avatarUrl)
                        .placeholder(defaultAvatar)
                        .error(defaultAvatar)
                        .into(headImage);
            }
            else if (requestCode == REQUEST_ACCOUNT) {
                // An empty result leaves the screen as it is.
                if (!TextUtils.isEmpty(content)) {
                    refreshUserInfo();
                    refreshActionVisibility();
                }
            }
            else if (requestCode == REQUEST_PHONE) {
                if (!TextUtils.isEmpty(content)) {
                    userInfo.mobile = content;
                    refreshUserInfo();
                    refreshActionVisibility();
                    // Called after refreshUserInfo so the new number replaces whatever
                    // refreshUserInfo displayed from the stored info.
                    setMaskedPhone(content);
                }
            }

            /**
             * 选择头像时已经保存用户信息
             */
            if (requestCode != 20) {
                AccountManager.saveUserInfo(mContext, userInfo);
            }

            // 用户信息刷新
            Intent userChangeIntent = new Intent();
            userChangeIntent.setAction(AccountManager.userChangeAction);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(userChangeIntent);
        }
    }

    @Override
    protected void onConnected() {
        // The request is skipped once a check has succeeded, or when a password is already
        // recorded locally.
        if (!passwordChecked && !AccountManager.hasPassword(mContext)) {
            HttpClient.post(mContext, ApiUrls.passwordCheckUrl,
                    null, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (responseBody != null) {
                                // The flag is set before parsing, so a body that fails to parse
                                // still counts as checked and is not requested again.
                                passwordChecked = true;
                                String result = new String(responseBody);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // getBoolean, getInt and getString throw JSONException when a
                                    // key is missing, so a response lacking code or msg skips the
                                    // password handling as well.
                                    boolean status = object.getBoolean("status");
                                    int code = object.getInt("code");
                                    String msg = object.getString("msg");

                                    if (status) {
                                        // 服务端返回是否已设置密码
                                        JSONObject data = object.getJSONObject("data");
                                        boolean hasPassword = data.getBoolean("has_password");

                                        if (hasPassword) {
                                            // The password is recorded and the action button shown
                                            // straight away, without a restart; the next
                                            // onConnected then skips the request.
                                            AccountManager.markPasswordSet(mContext);
                                            refreshActionVisibility();
                                        }

                                        if (hasPassword && passwordMenuItem != null) {
                                            passwordMenuItem.setVisible(true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Failures are ignored; because passwordChecked stays false, the next
                        // onConnected sends the check again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
        }
    }
}
