/*
 * Hosts a find-password screen. onCreate sets the layout, binds the toolbar, installs it as the
 * action bar with a custom view (back button, title, hidden refresh action), then adds a
 * FindPasswordFragment to the container. bindToolbar must run before setupActionBar because
 * setSupportActionBar reads the toolbar field, and context must be assigned before setupActionBar
 * uses it for sizes and colors. onResume decodes the launcher icon into toolbarIcon for the
 * recent-task entry, and onDestroy recycles it.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.FindPasswordFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.umeng.a.b_2;

/**
 * 账户体系
 */
public class BaseAccountActivity extends AppCompatActivity {
    /**
     * Filled by bindToolbar from the layout; it must be set before setupActionBar passes it to
     * setSupportActionBar.
     */
    private Toolbar toolbar;

    /**
     * The activity itself, assigned in onCreate ahead of setupActionBar, which reads it for the dp
     * conversion and the fill color.
     */
    private Context context;
    /**
     * Launcher bitmap decoded on each onResume from Lollipop on; it stays null on older devices,
     * which is why onDestroy checks it first.
     */
    Bitmap toolbarIcon;

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Puts FindPasswordFragment into R.id.container once; the fragment supplies the screen's
     * content below the action bar.
     */
    private void showPasswordFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("password") != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added with the tag "password"; skipped when a restored fragment with that tag exists.
        transaction.add(R.id.container, new FindPasswordFragment(), "password");
        // commitAllowingStateLoss commits even after the state has been saved instead of throwing,
        // at the cost that this addition can be missing if the activity is later restored from
        // that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when getSupportActionBar returns null, for example if setSupportActionBar was
     * never given a toolbar.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            // 16: 显示自定义视图
            actionBar.setDisplayOptions(16);

            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_custom_web_progress_view, null);
            // MATCH_PARENT in both directions lets the inflated view span the full action bar.
            actionBar.setCustomView(v, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View homeBackView = v.findViewById(R.id.home_back);
            ImageView backImage = (ImageView) v.findViewById(R.id.iv_back);
            int dimension = AppUtils.dpToPx(context, 24);
            int fillColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            // Renders the raw back-arrow picture into backImage at dimension by dimension pixels,
            // passing Color.BLACK and fillColor as the two colors.
            PictureDrawables.setPictureToView(context, backImage, R.raw.ic_back_topbar_24px, Color.BLACK, fillColor, dimension, dimension);
            homeBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.title_activity_find_passswd);

            // The action slot is made visible, but its title and its refresh icon are both hidden
            // below, so it takes up space without showing content.
            View actionView = v.findViewById(R.id.view_action);
            actionView.setVisibility(View.VISIBLE);

            View actionTitle = actionView.findViewById(R.id.tv_action_title);
            actionTitle.setVisibility(View.GONE);

            ImageView actionImage = (ImageView) actionView.findViewById(R.id.iv_action_icon);
            PictureDrawables.setPictureToView(this, actionImage,
                    R.raw.ic_refresh_24px, Color.BLACK, fillColor, dimension, dimension);
            actionImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindToolbar, because findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.activity_find_passswd);
        context = this;
        bindToolbar();
        setupActionBar();

        showPasswordFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The isRecycled test stops recycle from being called on a bitmap that was already
        // released.
        if (toolbarIcon != null && !toolbarIcon.isRecycled()) {
            toolbarIcon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟 - start
        b_2.a(this);
        // 友盟 - end
    }

    @Override
    protected void onResume() {
        super.onResume();

        // TaskDescription and setTaskDescription exist only from API 21, so older devices skip the
        // decode entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbarIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            String appName = getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);

            // The app name, launcher icon and primary color set how this task appears in the
            // recent-apps list.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(appName, toolbarIcon, colorPrimary);
            setTaskDescription(taskDescription);
        }

        // 友盟 - start
        b_2.b(this);
        // 友盟 - end
    }
}
