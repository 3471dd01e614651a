/*
 * Hosts a CategoryFragment in the container under the same custom back-and-title action bar used
 * elsewhere. The fragment is added in onStart rather than onCreate, and both a flag and a lookup
 * by its tag guard against adding it twice. The action bar is set up in onCreate after the toolbar
 * is installed and the context field is set.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.fragment.CategoryFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class CategoryActivity extends BaseActivity {
    /**
     * Set in onCreate before setupActionBar, which needs it for sizes and colours.
     */
    private Context context;

    /**
     * Stops later onStart calls on the same instance from adding a second fragment.
     */
    private boolean fragmentAdded = false;

    private void addCategoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, new CategoryFragment(), "category");
        // Commits even if state was already saved, at the risk that this add is missing from that
        // saved state.
        ft.commitAllowingStateLoss();
    }

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, CategoryActivity.class);
            context.startActivity(intent);
        }

    }

    private void setupActionBar() {

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            // Sixteen is ActionBar.DISPLAY_SHOW_CUSTOM; setDisplayOptions replaces the earlier
            // flags, leaving only the custom view shown.
            supportActionBar.setDisplayOptions(16);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View actionView = inflater.inflate(R.layout.actionbar_simple_view, null);
            supportActionBar.setCustomView(actionView, new ActionBar.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View homeView = actionView.findViewById(R.id.home_back);
            ImageView icon = (ImageView) actionView.findViewById(R.id.iv_back);
            int iconSizes = AppUtils.dpToPx(context, 24);
            int normalColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            // The back icon is drawn at 24 dp square in the light title colour.
            PictureDrawables.setPictureToView(context, icon, R.raw.ic_back_topbar_24px, Color.BLACK, normalColor,
                    iconSizes,
                    iconSizes);
            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            TextView nameText = (TextView) actionView.findViewById(R.id.title);
            nameText.setText(R.string.game_category);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_category_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must follow setSupportActionBar, otherwise getSupportActionBar returns null and nothing
        // is built.
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // After recreation this flag starts false again. The container may still hold the restored
        // fragment, so the fragment manager is checked for it as well.
        if (!fragmentAdded && getSupportFragmentManager().findFragmentByTag("category") == null) {
            // The flag is set before the transaction so a repeated onStart cannot add again.
            fragmentAdded = true;
            addCategoryFragment();
        }
    }
}
