/*
 * Screen that hosts BindPhoneFragment in the shell activity. Its title reads as binding a phone
 * when no number is stored and as modifying the number otherwise.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.login.BindPhoneFragment;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

public class BindPhoneActivity extends MineContentShellActivity {

    /**
     * A null activity is ignored. Results come back to the caller under requestCode.
     */
    public static void start(Activity context, int requestCode){
        if(context != null){
            Intent starter = new Intent(context, BindPhoneActivity.class);
            context.startActivityForResult(starter, requestCode);
        }
    }

    @Override
    public Fragment createFragment() {
        return new BindPhoneFragment();
    }

    @Override
    public CharSequence getTitleText() {
        // Reads the stored profile on each call. An empty or missing mobile picks the bind_phone
        // string, and any stored number picks title_modify_phone.
        UserInfo2 userInfo2 = AccountManager.getUserInfo(this);
        String title = TextUtils.isEmpty(userInfo2.mobile) ? getResources().getString(R.string.bind_phone) : getResources().getString(R.string.title_modify_phone);
        return title;
    }

}
