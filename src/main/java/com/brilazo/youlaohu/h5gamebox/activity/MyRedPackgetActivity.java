/*
 * Tab-based shell activity for the user's red packets, with two RedPacketFragment pages built with
 * arguments 1 and 2. Their tab titles come from the my_redpackget_tab string array and the screen
 * title from my_red_packet.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.TabsContentActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.RedPacketFragment;

import java.util.ArrayList;
import java.util.List;

public class MyRedPackgetActivity extends TabsContentActivity {
    public MyRedPackgetActivity() {
    }

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, MyRedPackgetActivity.class));
        }
    }

    /**
     * Returns null for the single-fragment hook; the content is supplied through createFragments.
     */
    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.my_red_packet);
    }

    @Override
    public List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>(2);
        list.add(RedPacketFragment.newInstance(1));
        list.add(RedPacketFragment.newInstance(2));
        return list;
    }

    @Override
    public String[] getTabTitles() {
        return getResources().getStringArray(R.array.my_redpackget_tab);
    }
}
