/*
 * Login screen that shows either a password-login fragment or a dynamic-code login fragment in
 * R.id.container, with a sign-up link in a custom action bar. onStart adds the password-login
 * fragment once, guarded by started, and fragments switch between the two modes through the
 * IntCallback onResult method. Activity results that arrive before started is set are queued in
 * pendingResults and replayed through handler after onPostResume. Later results go straight to
 * every attached fragment. On API 21 and up the screen also sets its recents title, icon and
 * color, and it recycles the icon bitmap in onDestroy.
 */
package com.brilazo.youlaohu.h5gamebox.account.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.login.DynamicCodeLoginFragment;
import com.brilazo.youlaohu.h5gamebox.account.login.IntCallback;
import com.brilazo.youlaohu.h5gamebox.account.login.LoginFragment;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.umeng.a.b_2;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements IntCallback{

    /**
     * Set to this in onCreate before setupActionBar runs, because setupActionBar uses it for dp
     * conversion and resources.
     */
    private Context context;
    LoginFragment loginFragment;
    /**
     * False until the first onStart. It decides whether a result goes to the fragments now or into
     * pendingResults.
     */
    boolean started = false;
    /**
     * Launcher bitmap decoded in onResume for the task description and recycled in onDestroy.
     */
    Bitmap icon;
    /**
     * Created on the first queued result and emptied in onPostResume.
     */
    List<Runnable> pendingResults;
    /**
     * Created with the activity on the main thread, so posted tasks run there after the current
     * lifecycle callback returns.
     */
    Handler handler = new Handler();

    /**
     * Replaces the default action bar content with actionbar_simple_view at full width and height
     * (-1 is MATCH_PARENT). The view holds a back button that finishes the screen, a login title,
     * and a sign-up action that opens RegistActivity. Nothing happens if there is no support
     * action bar.
     */
    private void setupActionBar(){
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            // display option: show the custom view
            actionBar.setDisplayOptions(16);
            LayoutInflater actionBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBar = actionBarInflater.inflate(R.layout.actionbar_simple_view, null);

            actionBar.setCustomView(customActionBar, new android.support.v7.app.ActionBar.LayoutParams(-1, -1));
            View homeBack = customActionBar.findViewById(R.id.home_back);

            ImageView ivHomeBack = (ImageView) customActionBar.findViewById(R.id.iv_back);
            // The back icon is drawn 24dp square. context must already be assigned at this point.
            int backIconEdge = AppUtils.dpToPx(context,24);
            int backIconColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context,ivHomeBack,R.raw.ic_back_topbar_24px, Color.BLACK, backIconColor,backIconEdge,backIconEdge);
            homeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            View action = customActionBar.findViewById(R.id.view_action);
            action.setVisibility(View.VISIBLE);
            TextView tvAction = (TextView) action.findViewById(R.id.tv_action_title);
            tvAction.setText(R.string.sign_up);

            TextView title = (TextView) customActionBar.findViewById(R.id.title);
            title.setText(R.string.login);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegistActivity.start(context);
                }
            });
        }

    }

    public static void start(Context context){
        if(context != null){
            Intent starter = new Intent(context, LoginActivity.class);
            context.startActivity(starter);
        }
    }

    /**
     * Puts a fresh LoginFragment into R.id.container under the tag "login". A plain commit() works
     * here because this runs from onStart, before any state is saved.
     */
    private void addLoginFragment(){
       FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        loginFragment = new LoginFragment();
        transaction.replace(R.id.container,new LoginFragment(),"login");
        transaction.commit();
    }

    /**
     * Swaps the login mode when a fragment reports type. 1 shows DynamicCodeLoginFragment with a
     * fixed title, and any other value restores LoginFragment with the login title. Both reuse the
     * tag "login", so only one fragment occupies the container. commitAllowingStateLoss avoids an
     * exception if the callback arrives after state is saved, at the cost of losing the swap on
     * restore. The title view comes from the custom view set in setupActionBar.
     */
    @Override
    public void onResult(int type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        Fragment newFragment;
        switch (type){
            case 1:{
                title.setText("动态码登录");
                newFragment = new DynamicCodeLoginFragment();
                transaction.replace(R.id.container,newFragment,"login");
                transaction.commitAllowingStateLoss();
            }
            break;
            default:
                title.setText(R.string.login);
                newFragment = new LoginFragment();
                transaction.replace(R.id.container,newFragment,"login");
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Holds one activity result so it can be replayed later. run sends it to the fragments
     * attached when it runs, not to those present when it was queued.
     */
    class ActivityResultTask implements Runnable{
        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResultTask(int requestCode, int resultCode, Intent data){
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void run() {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if(fragmentList != null){
                for(int i = 0; i < fragmentList.size(); i++){
                    fragmentList.get(i).onActivityResult(requestCode,resultCode,data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before onStart has added the login fragment there is nothing to receive the result, so
        // it is queued for onPostResume.
        if(started){
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if(fragmentList != null){
                for(int i = 0; i < fragmentList.size(); i++){
                    fragmentList.get(i).onActivityResult(requestCode,resultCode,data);
                }
            }
        }else{
            ActivityResultTask task = new ActivityResultTask(requestCode,resultCode,data);
            if(pendingResults == null){
                pendingResults = new ArrayList<>();
            }
            pendingResults.add(task);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        context = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips a bitmap that was never decoded (below API 21) or was already recycled.
        if(icon != null && !icon.isRecycled()){
            icon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        b_2.a(this);
    }

    /**
     * Drains the queue from the front, reading count first so that exactly the queued tasks are
     * moved. Each task is posted to handler, so it runs only after onPostResume has returned.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(pendingResults != null && pendingResults.size() > 0){
            int count = pendingResults.size();
            for(int i = 0; i < count; i++){
                Runnable task = pendingResults.remove(0);
                handler.post(task);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TaskDescription exists from API 21. It supplies the app name, launcher icon and primary
        // color shown in the recents screen.
        if (Build.VERSION.SDK_INT >= 21) {
            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String title = getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(title, icon, colorPrimary);
            setTaskDescription(tDesc);
        }
        b_2.b(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard stops later onStart calls, such as returning from another screen, from
        // replacing the current fragment and undoing the mode chosen through onResult.
        if(!started){
            started = true;
            addLoginFragment();
        }
    }
}
