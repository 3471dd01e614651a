/*
 * Lists recently played games inside MineContentShellActivity. The shell asks createFragment for
 * its content and getTitleText for its title. This class supplies a RecentPlayFragment pointed at
 * the game record endpoint, with an empty-list message and image, and start ignores a null
 * context.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.RecentPlayFragment;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

public class PlayHistoryActivity extends MineContentShellActivity {
    public static void start(Context context) {
        if (context != null) {
            Intent starter = new Intent(context, PlayHistoryActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    public Fragment createFragment() {
        String recentPlayUrl = ApiUrls.gameRecordUrl;
        String emptyWarn = getResources().getString(R.string.empty_recent_play);
        return RecentPlayFragment.newInstance(recentPlayUrl, emptyWarn,
                R.mipmap.empty_data_lately, false, true);
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.play_history);
    }
}
