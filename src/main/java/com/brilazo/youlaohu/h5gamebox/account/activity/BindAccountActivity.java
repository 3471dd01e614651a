/*
 * Screen that shows BindAccountFragment inside the MineContentShellActivity shell under the
 * bind-account title and is opened for a result.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.BindAccountFragment;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;

public class BindAccountActivity extends MineContentShellActivity {

    /**
     * A null activity is ignored. The caller receives the outcome in its onActivityResult under
     * requestCode.
     */
    public static void start(Activity context, int requestCode){
        if(context != null){
            Intent starter = new Intent(context, BindAccountActivity.class);
            context.startActivityForResult(starter, requestCode);
        }
    }

    @Override
    public Fragment createFragment() {
        return BindAccountFragment.newInstance();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.bind_account);
    }


}
