/*
 * Password-reset screen built on MineContentShellActivity, with ResetPasswordFragment as content
 * and a title taken from resources. Callers launch it through startForResult so the outcome comes
 * back to them.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.ResetPasswordFragment;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends MineContentShellActivity {

    /**
     * Does nothing when activity is null. requestCode is returned to the caller's
     * onActivityResult, as UserPageActivity does with REQUEST_PASSWORD.
     */
    public static void startForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, ResetPasswordActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public Fragment createFragment() {
        return ResetPasswordFragment.newInstance();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.menu_reset_psw);
    }
}
