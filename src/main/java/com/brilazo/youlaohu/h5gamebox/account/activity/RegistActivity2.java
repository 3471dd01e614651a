/*
 * Registration screen built on the MineContentShellActivity shell: it supplies a new
 * RegisterFragment as content and a fixed title string.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.h5gamebox.account.login.RegisterFragment;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

/**
 * 注册 Activity
 */
public class RegistActivity2 extends MineContentShellActivity {

    @Override
    public Fragment createFragment() {
        // A new fragment is created on every call.
        return RegisterFragment.newInstance();
    }

    @Override
    public CharSequence getTitleText() {
        return "用户注册";
    }
}
