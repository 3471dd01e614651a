/*
 * Find-password screen built on MineContentShellActivity, hosting ResetPasswordFragment2 with the
 * same title string resource that BaseAccountActivity shows.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.ResetPasswordFragment2;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends MineContentShellActivity {

    /**
     * Does nothing for a null context and launches without a request code, so no result comes back
     * to the caller.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context,RetrievePasswordActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public Fragment createFragment() {
        return ResetPasswordFragment2.newInstance();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.title_activity_find_passswd);
    }
}
