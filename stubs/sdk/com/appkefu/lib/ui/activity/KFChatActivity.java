package com.appkefu.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/*
 * Part of the stand-in for the appkefu customer-service SDK (com.appkefu.lib.*): its chat screen.
 * The chat service is not rebuilt; a plain screen shows the title, the workgroup and the user's
 * avatar that KFAPIs.startChat was given.
 */
public class KFChatActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_WORKGROUP = "workgroup";
    public static final String EXTRA_AVATAR = "avatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView avatar = new ImageView(this);
        layout.addView(avatar, new LinearLayout.LayoutParams(96, 96));
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        layout.addView(title);
        TextView workgroup = new TextView(this);
        workgroup.setText(getIntent().getStringExtra(EXTRA_WORKGROUP));
        layout.addView(workgroup);
        setContentView(layout);
        String avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this).load(avatarUrl).into(avatar);
        }
    }
}
