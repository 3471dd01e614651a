/*
 * Shows the user's gift packets in a MyGiftListFragment that excludes expired gifts, under a
 * toolbar whose custom view holds a back button and a title. A check-out text link opens
 * ExpiredGiftListActivity. Building the action bar and adding the fragment happen on the first
 * onStart only, guarded by the started flag, rather than in onCreate.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.fragment.MyGiftListFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包的activity
 */
public class MyGiftPacketActivity extends BaseActivity {

    private final String tag = "MyGiftPacketActivity";
    private Fragment giftFragment;
    private Fragment expiredFragment;

    /**
     * onStart runs each time the activity becomes visible; this flag limits the setup to the first
     * run of each instance.
     */
    boolean started = false;
    private TextView checkOutText;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, MyGiftPacketActivity.class));
        }
    }

    /**
     * Adds the list only when the fragment manager holds no fragments. After a recreation the
     * restored fragment is kept and not replaced.
     */
    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();

        if (fragmentList == null || fragmentList.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, giftFragment, "content");
            // commitAllowingStateLoss lets the commit go ahead even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    private void openExpiredList() {
        ExpiredGiftListActivity.start(this);
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayHomeAsUpEnabled(false);
            // Shows only the custom view, so the inflated layout's back button and title replace
            // the standard home and title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customNav = inflater.inflate(R.layout.actionbar_simple_view, null);
            actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            View backRoot = customNav.findViewById(R.id.home_back);
            ImageView backImg = (ImageView) customNav.findViewById(R.id.iv_back);
            // The back icon is drawn at 24 dp in both width and height.
            int size = AppUtils.dpToPx(mContext, 24.0F);
            int themeTextColor = mContext.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(mContext, backImg, R.raw.ic_back_topbar_24px, Color.BLACK, themeTextColor, size, size);
            //返回键
            backRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyGiftPacketActivity.this.finish();
                }
            });
            ((TextView) (customNav.findViewById(R.id.title))).setText(getResources().getString(R.string.my_gift_packet));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_giftpocket_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        checkOutText = (TextView) findViewById(R.id.tv_check_out);

        // The false argument builds the list without expired gifts; expired ones are reached
        // through the check-out link instead.
        giftFragment = MyGiftListFragment.newInstance(false);
        List<String> states = new ArrayList<>(1);
        List<String> statesVals = new ArrayList<>(1);
        states.add("expired");
        statesVals.add("1");
        expiredFragment = MyGiftListFragment.newInstance(true);

        checkOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExpiredList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            setupActionBar();
            addFragment();
        }
    }

}
