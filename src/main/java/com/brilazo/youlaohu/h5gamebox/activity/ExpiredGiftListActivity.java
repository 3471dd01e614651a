/*
 * Shows MyGiftListFragment, created with the flag true, under the my-gift-packet title; start does
 * nothing when given a null context.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.MyGiftListFragment;

/**
 * 过期礼包页面
 */
public class ExpiredGiftListActivity extends MineContentShellActivity {

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ExpiredGiftListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public Fragment createFragment() {
        return MyGiftListFragment.newInstance(true);
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.my_gift_packet);
    }
}
