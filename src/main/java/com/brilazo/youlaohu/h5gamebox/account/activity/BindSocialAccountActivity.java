/*
 * Screen that hosts the social-account binding fragment in the shell activity. After the normal
 * handling, it also forwards every activity result it receives to that fragment.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.SocialBindFragment;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

public class BindSocialAccountActivity extends MineContentShellActivity {

    /**
     * Set by createFragment so that onActivityResult reaches the same fragment instance. It stays
     * null until createFragment runs.
     */
    Fragment fragment;

    /**
     * Opened with startActivity, so no result goes back to the caller.
     */
    public static void start(Context context){
        if(context != null){
            Intent starter = new Intent(context, BindSocialAccountActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    public Fragment createFragment() {
        fragment =SocialBindFragment.newInstance();
        return fragment;
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.thirdpart_login_2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result straight to the stored fragment, which relies on createFragment having
        // already set it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
