/*
 * Base activity that sets a light status bar, keeps mContext, and on each resume reports the app
 * label, launcher icon and primary colour to the recent-tasks screen. It also offers one progress
 * dialog at a time. A subclass that returns true from isMonitorConnect gets a connectivity
 * receiver registered in onCreate. Each connectivity broadcast then calls onConnected or
 * onDisConnected, depending on isNetworkAvailable. onDestroy recycles the logo bitmap and
 * unregisters that receiver, so subclasses must call super.onCreate and super.onDestroy.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set from getThis in onCreate, so it stays null until super.onCreate has run.
     */
    protected Context mContext;
    protected android.support.v7.app.AlertDialog loadingDialog;
    protected Bitmap logo;
    /**
     * Non-null only when isMonitorConnect returned true in onCreate; onDestroy unregisters it only
     * in that case.
     */
    protected ConnectivityReceiver connectBroadcastReceiver;

    /**
     * Read once, in onCreate, so what it returns later has no effect; the default leaves
     * connectivity unmonitored.
     */
    protected boolean isMonitorConnect() {
        return false;
    }

    /**
     * Empty hook, called on the main thread when a connectivity broadcast finds the network
     * available.
     */
    protected void onConnected() {

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

    }

    /**
     * Empty hook for the opposite case: a connectivity broadcast arrived and isNetworkAvailable
     * returned false.
     */
    protected void onDisConnected() {

    }

    protected Context getThis() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists only from API 23, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        mContext = getThis();
        if (isMonitorConnect()) {
            connectBroadcastReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectBroadcastReceiver, intentFilter);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check covers a bitmap that was never decoded, such as on versions before Lollipop,
        // and a bitmap that is already recycled.
        if (logo != null && !logo.isRecycled()) {
            logo.recycle();
        }
        if (connectBroadcastReceiver != null) {
            unregisterReceiver(connectBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(this);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume decodes a fresh launcher bitmap into logo, replacing the previous reference;
        // the task description shows it with the app name and primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String label = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(label, logo, color);
            setTaskDescription(description);
        }
        com.umeng.a.b_2.b(this);
    }


    /**
     * Overwrites loadingDialog, so when two dialogs are shown in turn, dismissProcessingDialog
     * closes only the latest.
     */
    protected void showProcessingDialog() {
        View loadingView = View.inflate(this, R.layout.progress_dialog_layout, null);
        TextView mTxtView = (TextView) loadingView.findViewById(R.id.progress_txt);
        mTxtView.setText(R.string.during_modify);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(loadingView);
        loadingDialog = builder.show();

    }

    protected void showProcessingDialog(String msg) {
        View loadingView = View.inflate(this, R.layout.progress_dialog_layout, null);
        TextView mTxtView = (TextView) loadingView.findViewById(R.id.progress_txt);
        mTxtView.setText(msg);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(loadingView);
        loadingDialog = builder.show();
    }

    /**
     * Does nothing when no dialog was ever shown; the reference is kept after dismissal.
     */
    protected void dismissProcessingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; for the connectivity action the network state is checked
            // again rather than read from the intent.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (isNetworkAvailable(mContext)) {
                    onConnected();
                } else {
                    onDisConnected();
                }
            }
        }
    }
}
