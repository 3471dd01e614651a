/*
 * Announcement screen that gives the shell activity an AnnouncementFragment as content and the
 * system-notice string as its title; start does nothing when given a null context.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.AnnouncementFragment;

/*
系统公告页面
 */
public class AnnouncementActivity extends MineContentShellActivity {

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AnnouncementActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public Fragment createFragment() {
        return new AnnouncementFragment();
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.systemnotify);
    }
}
