/*
 * Screen that shows a SignInFragment inside the shared MineContentShellActivity frame, with the
 * daily sign-in string as its title; start ignores a null context.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.SignInFragment;

public class SignInActivity extends MineContentShellActivity {

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SignInActivity.class));
        }
    }

    @Override
    public Fragment createFragment() {
        return new SignInFragment();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.every_days_sign_in);
    }

}
