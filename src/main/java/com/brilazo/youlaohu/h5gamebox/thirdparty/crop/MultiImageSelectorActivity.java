/*
 * Hosts an image grid for picking a picture and returns the choice to the activity that started it
 * for a result. onCreate reads whether the launch action is the head-selection action, then either
 * attaches ImageGridFragment at once or, on Android 6+ without storage read permission, asks for
 * it and returns. A grant sets a flag that onResume uses to attach the grid later. The fragment
 * calls back with a file or a path: in head mode the file goes to MyCropImageActivity with request
 * code 20 and onActivityResult passes the crop result on, otherwise the path is returned at once
 * under "_contnet".
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.ImageGridFragment;
import com.brilazo.youlaohu.h5gamebox.constants.ActionConstants;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

import java.io.File;

public class MultiImageSelectorActivity extends BaseActivity implements ImageGridFragment.ImageSelectCallback {

    public static String TAG = "MultiImageSelectorActivity";

    // 选择图片模式
    private boolean selectHead = false;

    /**
     * Fixed output file for the cropped head picture on external storage; onFileSelected passes it
     * to the crop screen as its output path, and onActivityResult falls back to it when the crop
     * result carries no intent.
     */
    public static String headImagePath = Environment.getExternalStorageDirectory() + "/liantu/head/newhead.jpg";

    private ActionReceiver receiver;
    private Context context;
    Fragment contentFragment;
    /**
     * Set only in onRequestPermissionsResult; together with a null contentFragment it tells
     * onResume that the grid still has to be attached after a late grant.
     */
    boolean permissionGranted = false;


    /**
     * Deferred grid attach used by onResume after a permission grant; it stores the fragment in
     * contentFragment, so later resumes see it non-null and don't replace the grid again.
     */
    Runnable loadFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            contentFragment = ImageGridFragment.newInstance();
            Bundle args = new Bundle();
            args.putBoolean("isSelectHead", selectHead);
            contentFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.image_grid, contentFragment).commit();
        }
    };


    /**
     * 初始化ActionBar
     */
    private void setupActionBar() {
        // Runs from onPostCreate, after onCreate has installed the Toolbar as the support action
        // bar; if no bar is present the whole custom title setup is skipped.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            // show custom view
            actionBar.setDisplayOptions(16);
            //设置自定义的标题栏样式
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actionbar_simple_view, null);
            actionBar.setCustomView(view, new android.support.v7.app.ActionBar.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            View homeBtn = view.findViewById(R.id.home_back);
            ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);

            // Back icon is drawn from a raw picture resource at 24dp square, e.g. 72 px at density
            // 3, recoloured from black to the light toolbar title colour.
            int size = AppUtils.dpToPx(context, 24);
            int themeTextColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, ivBack, R.raw.ic_back_topbar_24px, Color.BLACK, themeTextColor, size, size);

            // Back tap finishes without calling setResult, so the caller receives RESULT_CANCELED
            // and no data.
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(R.string.choose_image);
        }
    }

    @Override
    public void onFileSelected(final File file) {
        // A null file is ignored and the picker stays open.
        if (file != null) {
            if (selectHead) {
                // mkdirs creates the head directory if needed, and the old head file is removed so
                // the crop screen writes a fresh one.
                File headFile = new File(headImagePath);
                headFile.getParentFile().mkdirs();
                if (headFile.exists()) {
                    headFile.delete();
                }
                // Requested crop size is 48dp square, e.g. 144 px at density 3; request code 20
                // routes the crop screen's answer to the first branch of onActivityResult.
                int iw = AppUtils.dpToPx(getBaseContext(), 48);
                MyCropImageActivity.start(MultiImageSelectorActivity.this, file.getAbsolutePath(), iw, iw, headFile.getAbsolutePath(), 20);
            }else{
                Intent intent = new Intent();
                // Plain picks return the absolute path under "_contnet", the same key
                // onPathSelected uses, so the caller reads one key for both callbacks.
                intent.putExtra("_contnet", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onPathSelected(String path) {
        Intent intent = new Intent();
        intent.putExtra("_contnet", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on; a cancelled crop leaves this picker open for
        // another choice.
        if (resultCode == RESULT_OK) {
            // Used when the returned intent is null: the fixed head path and no URL.
            String path = headImagePath;
            String url = null;
            // Code 20 is the head-crop flow from onFileSelected: the crop screen's "_path" and
            // "img_url" are passed back as "img_path" and "img_url".
            if (requestCode == 20) {
                if (data != null) {
                    path = data.getStringExtra("_path");
                    url = data.getStringExtra("img_url");
                }
                Intent intent = new Intent();
                intent.putExtra("img_path", path);
                intent.putExtra("img_url", url);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 10) {
                if (data != null) {
                    path = data.getStringExtra("_path");//裁剪好的图片的路径
                }
                Intent intent = new Intent();
                intent.putExtra("img_path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_img_select_layout);
        context = this;
        if (getIntent() != null) {
            String action = getIntent().getAction();
            // Head mode is chosen only when the action equals SELECT_HEAD_ACTION; a missing, empty
            // or different action keeps plain selection.
            if (!TextUtils.isEmpty(action) && action.equals(ActionConstants.SELECT_HEAD_ACTION)) {
                selectHead = true;
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // show custom view
        getSupportActionBar().setDisplayOptions(16);
        // Runtime permission only applies from Android 6; without it onCreate returns before
        // adding the grid, and onRequestPermissionsResult plus onResume complete the attach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
                return;
            }
        }
        // Immediate attach when permission is already held; contentFragment stays null and
        // permissionGranted stays false on this path, so onResume never adds a second grid.
        Fragment imageGrid = ImageGridFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean("isSelectHead", selectHead);
        imageGrid.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.image_grid, imageGrid).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onPostCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(MultiImageSelectorActivity.this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActionBar();

        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();

        registerReceiver(receiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 101 matches the request code sent from onCreate. A denial or a cancelled dialog
            // (empty arrays) closes the picker; a grant only sets the flag and leaves the attach
            // to onResume.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the main thread runOnUiThread runs the runnable immediately; once it sets
        // contentFragment this branch is never taken again.
        if (contentFragment == null && permissionGranted) {
            runOnUiThread(loadFragmentRunnable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        com.umeng.a.b_2.b(MultiImageSelectorActivity.this);
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                intent.getAction();
            }
        }
    }

}
