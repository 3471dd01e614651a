/*
 * Base screen for content pages: it installs a toolbar with a custom bar holding a back button and
 * a title, and fills one container with a fragment the subclass supplies. onCreate only sets the
 * layout and toolbar. The bar and the fragment are built on the first onStart, after a subclass's
 * own onCreate has set the fields that getTitleText and createFragment read.
 */
package com.brilazo.youlaohu.h5gamebox.activity.shell;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

import java.util.List;

public abstract class MineContentShellActivity extends BaseActivity {

    protected Context context;
    private final String tag = "MineContentShellActivity";
    /**
     * Makes onStart build the bar and content once per instance rather than on every return to the
     * foreground.
     */
    boolean started = false;

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actionbar_simple_view, null);
            // Both -1 arguments equal MATCH_PARENT, so the custom view fills the whole bar.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1);
            actionBar.setCustomView(view, layoutParams);
            View homeBack = view.findViewById(R.id.home_back);

            ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
            int size24 = AppUtils.dpToPx(context, 24);
            int colorWhite = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, ivBack, R.raw.ic_back_topbar_24px, Color
                    .BLACK, colorWhite, size24, size24);

            homeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView title = (TextView) view.findViewById(R.id.title);
            // The subclass title is read here, so it must be ready by the first onStart.
            title.setText(getTitleText());
        }
    }

    abstract public CharSequence getTitleText();

    /**
     * Adds the subclass fragment only when the manager holds none, so fragments restored after
     * recreation are kept rather than doubled. createFragment is called twice, once for the null
     * test and once for the fragment actually added.
     */
    protected void loadContentFragment() {
        //创建内容fragment，进行状态恢复
        FragmentManager fragmentManager = getSupportFragmentManager();

        List<android.support.v4.app.Fragment> list = fragmentManager.getFragments();
        if ((list == null || list.isEmpty()) && createFragment() != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, createFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_mine_content_shell_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!started){
            started = true;
            setupActionBar();
            loadContentFragment();
        }
    }

    abstract public Fragment createFragment();
}
