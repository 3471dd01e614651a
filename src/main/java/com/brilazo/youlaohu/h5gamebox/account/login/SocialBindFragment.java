/*
 * Shows WeChat, QQ and Weibo bind rows for the stored account and starts a third-party login when
 * a row that isn't bound yet is tapped. Each row's state text, icon selection and clickability
 * come from the bindWeixin, bindQq and bindWeibo flags of AccountManager.getUserInfo. They are set
 * once when the view is built and again whenever ThirdpartLoginHelper reports a result. The helper
 * is created in onCreate, gets every onActivityResult and is torn down in onDestroy, so it lives
 * as long as the fragment, not just its view.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.login2.ThirdpartLoginHelper;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

/**
 * 绑定第三方账号（微信、QQ、微博）
 */

public class SocialBindFragment extends BaseFragment{
    /**
     * Row containers; all three share clickListener, which tells them apart by view id.
     */
    View wxLayout, qqLayout, sinaLayout;
    ImageView wxIcon, qqIcon, sinaIcon;
    TextView wxStateText, qqStateText, sinaStateText;
    ImageView wxArrow, qqArrow, sinaArrow;
    /**
     * Created in onCreate, so it is null before then.
     */
    ThirdpartLoginHelper accountPresenter;
    /**
     * The arguments bundle is empty; the screen reads its state from AccountManager, not from
     * arguments.
     */
    public static SocialBindFragment newInstance() {
        Bundle args = new Bundle();
        SocialBindFragment fragment = new SocialBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_bind_social_account_layout, null);
        return v;
    }

    void bindViews(View v) {
        wxLayout = v.findViewById(R.id.view_wx);
        qqLayout = v.findViewById(R.id.view_qq);
        sinaLayout = v.findViewById(R.id.view_sina);
        wxIcon = (ImageView) v.findViewById(R.id.iv_wx);
        qqIcon = (ImageView) v.findViewById(R.id.iv_qq);
        sinaIcon = (ImageView) v.findViewById(R.id.iv_sina);

        wxStateText = (TextView) v.findViewById(R.id.tv_wx_state);
        qqStateText = (TextView) v.findViewById(R.id.tv_qq_state);
        sinaStateText = (TextView) v.findViewById(R.id.tv_sina_state);
        wxArrow = (ImageView) v.findViewById(R.id.iv_wx_arrow);
        qqArrow = (ImageView) v.findViewById(R.id.iv_qq_arrow);
        sinaArrow = (ImageView) v.findViewById(R.id.iv_sina_arrow);
        // These views show PictureDrawables, which hardware-accelerated canvases don't draw on
        // older API levels; layer types exist from API 11.
        if(Build.VERSION.SDK_INT>=11) {
            qqIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sinaIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wxIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            wxArrow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            qqArrow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sinaArrow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Read from the stored account each time, so the rows match whatever AccountManager
        // currently holds.
        UserInfo2 user = AccountManager.getUserInfo(activity);
        wxStateText.setText(user.bindWeixin ? R.string.has_binded :R.string.to_bind);
        qqStateText.setText(user.bindQq ? R.string.has_binded :R.string.to_bind);
        sinaStateText.setText(user.bindWeibo?R.string.has_binded:R.string.to_bind);


        wxLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        sinaLayout.setOnClickListener(clickListener);
        // setOnClickListener makes a view clickable, so setClickable(false) for bound rows must
        // come after it; in the reverse order, bound rows would take clicks again.
        wxLayout.setClickable(!user.bindWeixin);
        qqLayout.setClickable(!user.bindQq);
        sinaLayout.setClickable(!user.bindWeibo);

        // 24 dp converted to pixels; every icon on the screen uses this size for both width and
        // height.
        int iconSize = AppUtils.dpToPx(activity, 24);

        int disableColor = Color.parseColor("#bdbdbd");

        int accentColor = Color.parseColor("#15baf8");
        int redColor = Color.parseColor("#e6162d");
        int wechatColor = Color.parseColor("#51c332");
        int arrowColor = Color.parseColor("#757575");

        // One arrow drawable is shared by all three ImageViews; it has no state list, so sharing
        // it doesn't make the rows affect each other.
        PictureDrawable arrowIcon = PictureDrawables.createPictureDrawable(activity, R.raw.ic_arrow_forward_24px, Color.BLACK, arrowColor, iconSize, iconSize);
        wxArrow.setImageDrawable(arrowIcon);
        qqArrow.setImageDrawable(arrowIcon);
        sinaArrow.setImageDrawable(arrowIcon);
        StateListDrawable statedQqDrawable = new StateListDrawable();
        PictureDrawable qqDisableDrawable =
                PictureDrawables.createPictureDrawable(activity, R.raw.ic_profile_qq_24px, Color.BLACK, disableColor, iconSize, iconSize);
        PictureDrawable qqEnableDrawable =
                PictureDrawables.createPictureDrawable(activity, R.raw.ic_profile_qq_24px, Color.BLACK, accentColor, iconSize, iconSize);
        statedQqDrawable.addState(new int[]{-android.R.attr.state_selected}, qqEnableDrawable);
        statedQqDrawable.addState(new int[]{android.R.attr.state_selected}, qqEnableDrawable);

        StateListDrawable statedSinaDrawable = new StateListDrawable();
        PictureDrawable sinaDisableDrawable =
                PictureDrawables.createPictureDrawable(activity, R.raw.ic_profile_sina_24px, Color.BLACK, disableColor, iconSize, iconSize);
        PictureDrawable sinaEnableDrawable =
                PictureDrawables.createPictureDrawable(activity, R.raw.ic_profile_sina_24px, Color.BLACK, redColor, iconSize, iconSize);
        statedSinaDrawable.addState(new int[]{-android.R.attr.state_selected}, sinaEnableDrawable);
        statedSinaDrawable.addState(new int[]{android.R.attr.state_selected}, sinaEnableDrawable);
        // The WeChat icon is built by PictureDrawables' helper keyed on state_selected, with the
        // same WeChat colour passed for both colour arguments.
        StateListDrawable wechatDrawable = PictureDrawables.createStateListDrawable(activity, R.raw.ic_profile_wechat_24px, android.R.attr.state_selected, Color.BLACK,
                wechatColor, wechatColor, iconSize);
        qqIcon.setImageDrawable(statedQqDrawable);
        sinaIcon.setImageDrawable(statedSinaDrawable);
        wxIcon.setImageDrawable(wechatDrawable);
        // The selected flag follows the bind flag, so each state-list icon uses its state_selected
        // entry when the account is bound.
        wxIcon.setSelected(user.bindWeixin);
        qqIcon.setSelected(user.bindQq);
        sinaIcon.setSelected(user.bindWeibo);
    }

    /**
     * Built when the fragment is constructed, so it already exists when bindViews attaches it; ids
     * other than the three rows do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_wx:
                    // Bound rows were made non-clickable, so in practice only an unbound row
                    // reaches these login calls.
                    accountPresenter.loginWechat();
                    break;
                case R.id.view_qq:
                    accountPresenter.loginQq();
                    break;
                case R.id.view_sina:
                    accountPresenter.loginWeibo();
                    break;
            }
        }
    };


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the helper, whatever its request code.
        accountPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback writes to the view fields set in bindViews, using a fresh read of the
        // stored account each time.
        accountPresenter = new ThirdpartLoginHelper(activity, new ThirdpartLoginHelper.LoginCallback() {
            @Override
            public void onLoginResult(String errorMsg, UserInfo2 result) {

                // errorMsg and result are ignored; the UI is refreshed from the stored account
                // instead. Clickability follows the bind flags, so a row that just became bound
                // stops taking clicks.
                UserInfo2 user = AccountManager.getUserInfo(activity);
                wxStateText.setText(user.bindWeixin ? R.string.has_binded :R.string.to_bind);
                qqStateText.setText(user.bindQq ? R.string.has_binded :R.string.to_bind);
                sinaStateText.setText(user.bindWeibo?R.string.has_binded:R.string.to_bind);
                wxIcon.setSelected(user.bindWeixin);
                qqIcon.setSelected(user.bindQq);
                sinaIcon.setSelected(user.bindWeibo);
                wxLayout.setClickable(!user.bindWeixin);
                qqLayout.setClickable(!user.bindQq);
                sinaLayout.setClickable(!user.bindWeibo);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released after the fragment's own onDestroy has run.
        accountPresenter.onDestroy();
    }
}
