/*
 * Shows the about screen under a custom action bar view with a back button and a title. The
 * toolbar is installed in onCreate, and the custom view is built in onPostCreate once the support
 * action bar exists. On Lollipop and later, onResume decodes the launcher icon for the
 * recent-tasks entry, and onDestroy recycles the last bitmap held.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class AboutActivity extends BaseActivity {


    /**
     * Set in onCreate; setupActionBar reads it, so it must run after onCreate.
     */
    Context activity;
    Bitmap taskIcon;

    /**
     * 初始化Action Bar
     */
    void setupActionBar() {

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            // Sixteen is ActionBar.DISPLAY_SHOW_CUSTOM, and setDisplayOptions replaces all options
            // at once, leaving only the custom view shown.
            supportActionBar.setDisplayOptions(16);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the match-parent layout params are supplied when the view
            // is set on the action bar.
            View actionView = inflater.inflate(R.layout.actionbar_simple_view, null);
            supportActionBar.setCustomView(actionView, new ActionBar.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View homeView = actionView.findViewById(R.id.home_back);
            ImageView icon = (ImageView) actionView.findViewById(R.id.iv_back);
            // The back icon is drawn at 24 dp square in the light title colour.
            int iconSizes = AppUtils.dpToPx(activity, 24);
            int normalColor = activity.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(activity, icon, R.raw.ic_back_topbar_24px, Color.BLACK, normalColor, iconSizes,
                    iconSizes);
            // The back area only closes this activity; there is no up navigation.
            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            TextView nameText = (TextView) actionView.findViewById(R.id.title);
            nameText.setText(R.string.about);
        }
    }


    void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        activity = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // taskIcon is set only on Lollipop and later, so it may still be null here.
        if (taskIcon != null && !taskIcon.isRecycled()) {
            taskIcon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActionBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            taskIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String label = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            // The recent-tasks entry shows the app name, launcher icon and primary colour.
            setTaskDescription(new ActivityManager.TaskDescription(label, taskIcon, color));
        }
        com.umeng.a.b_2.b(this);
    }
}
