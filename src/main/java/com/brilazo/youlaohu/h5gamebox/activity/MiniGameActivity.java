/*
 * Shell activity that shows a GameHomeFragment under the mini_game title string, and start() opens
 * it from any non-null Context.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.GameHomeFragment;

/**
 * 小游戏页面
 */
public class MiniGameActivity extends MineContentShellActivity {
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, MiniGameActivity.class));
        }
    }

    @Override
    public Fragment createFragment() {
        // Each call builds a new GameHomeFragment; no instance is kept between calls.
        return new GameHomeFragment();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.mini_game);
    }
}
