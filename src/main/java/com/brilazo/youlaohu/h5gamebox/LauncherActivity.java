/*
 * Runs the app's splash screen, which ends by opening MainActivity and finishing itself. On
 * creation it either plays a GIF intro or goes straight to startLaunchSequence. The intro fades in
 * a logo near the GIF's end and calls startLaunchSequence 200 ms later. That method shows a cached
 * ad or a default image and starts a 2 or 3 second countdown. navigateToMain is reached from the
 * countdown's end, the skip button or a tap on the ad; it cancels the shared skipTimer so the
 * countdown cannot navigate again after a click.
 */
package com.brilazo.youlaohu.h5gamebox;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cunoraz.gifview.library.GifView;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.ad.AdPrefs;
import com.brilazo.youlaohu.h5gamebox.ad.GetAdService;
import com.brilazo.youlaohu.h5gamebox.ad.model.AdInfo;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.xiaomi.mipush.sdk.c_2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LauncherActivity extends BaseActivity {
    private final String TAG = "LauncherActivity";
    private GifView gifView;
    private Handler handler = new Handler();
    private String pushTarget;
    private String pushUrl;
    private CountDownTimer skipTimer;

    public LauncherActivity() {
        super();
    }

    /**
     * Parses a yyyy-MM-dd day as midnight at its start in the default time zone, so an ad counts
     * as expired from the first moment of its expire day. Text that cannot be parsed gives false,
     * which hides the ad rather than failing.
     */
    private boolean isDateInFuture(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dateString);
            boolean inFuture = date.getTime() > System.currentTimeMillis();
            return inFuture;
        }
        catch(ParseException ex) {
            return false;
        }
    }

    /**
     * An ad is shown only when a target URL is stored and its expire day parses to a time later
     * than now; a missing expire day counts as expired.
     */
    private boolean hasValidAd() {
        boolean valid = false;
        CharSequence targetUrl = AdPrefs.getTargetUrl(this);
        if(!TextUtils.isEmpty(targetUrl)) {
            String expireDay = AdPrefs.getExpireDay(this);
            if((!TextUtils.isEmpty(expireDay)) && this.isDateInFuture(expireDay)) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Only one method starts the main screen. A null ad_info, as from the skip button or the
     * countdown, adds no ad extras.
     */
    void navigateToMain(AdInfo ad_info) {
        // Without this cancel, a timer still running after a tap would call this method a second
        // time once it finished.
        if (this.skipTimer != null) {
            this.skipTimer.cancel();
        }

        Intent intent = new Intent(this.mContext, MainActivity.class);
        // Push extras are forwarded only for the "gonggao" target and only with a non-empty URL;
        // any other target is dropped.
        if ("gonggao".equals(this.pushTarget) && !TextUtils.isEmpty(this.pushUrl)) {
            intent.putExtra("target", this.pushTarget);
            intent.putExtra("url", this.pushUrl);
        }
        if (ad_info != null && !TextUtils.isEmpty(ad_info.getTargetUrl())) {
            intent.putExtra("ad_type", ad_info.getTargetType());
            intent.putExtra("ad", ad_info.getTargetUrl());
        }
        this.mContext.startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        this.finish();
    }

    /**
     * Makes the first view and the GIF visible, then sets the listener before loading the resource
     * so no time update is missed. The fade-in it schedules is what later runs startLaunchSequence
     * on this path.
     */
    void playGifIntro() {
        View firstView = this.findViewById(R.id.first_view);
        firstView.setVisibility(0);
        this.gifView = this.findViewById(R.id.gifview);
        this.gifView.setVisibility(0);
        this.gifView.setOnUpdateAnimTimeListener(new GifView.a_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(int curr_time, int total_time) {
                // fade the logo in once the GIF is less than 500 ms from its end
                if(total_time - curr_time >= 500) {
                    return;
                }

                View logoView = LauncherActivity.this.findViewById(R.id.iv_logo_anim);
                // The logo is made visible the first time this branch runs, so later time updates
                // skip it and neither the fade nor the launch sequence starts twice.
                if(logoView.getVisibility() == 8) {
                    logoView.setVisibility(0);
                    ObjectAnimator fadeIn = ObjectAnimator.ofPropertyValuesHolder(logoView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)});
                    AnimatorSet fadeInSet = new AnimatorSet();
                    fadeInSet.addListener(new Animator.AnimatorListener() {
                        @Override  // android.animation.Animator$AnimatorListener
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override  // android.animation.Animator$AnimatorListener
                        public void onAnimationEnd(Animator animator) {
                            // Posted through the activity's handler so onDestroy can remove it.
                            // Timeline: fade of 300 ms, then 200 ms, then the launch sequence.
                            LauncherActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LauncherActivity.this.startLaunchSequence();
                                }
                            }, 200L);
                        }

                        @Override  // android.animation.Animator$AnimatorListener
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override  // android.animation.Animator$AnimatorListener
                        public void onAnimationStart(Animator animator) {
                        }
                    });
                    fadeInSet.playTogether(new Animator[]{fadeIn});
                    fadeInSet.setDuration(300L);
                    fadeInSet.start();
                }
            }
        });
        this.gifView.setGifResource(R.mipmap.layncher_anim);
        this.gifView.a();
    }

    void initApplication() {
        MyApplication.checkLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup call below runs before the branch, on every launch path.
        this.setContentView(R.layout.activity_layncher_layout);

        c_2.b(this, null);

        // A true result takes the GIF path, which reaches startLaunchSequence only after the intro
        // animation; otherwise the sequence starts at once.
        if(AppUtils.consumeFirstLaunch(this)) {
            this.playGifIntro();
        }
        else {
            this.startLaunchSequence();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen early opens no main screen after it.
        this.handler.removeCallbacksAndMessages(null);
        if (this.skipTimer != null) {
            this.skipTimer.cancel();
        }
    }

    /**
     * Called once per launch, either straight from onCreate or after the intro. It picks the image
     * and the display time, animates in from the intro if it ran, and starts the countdown that
     * ends in navigateToMain.
     */
    void startLaunchSequence() {
        this.initApplication();
        // The default display time is 2000 ms; a valid ad raises it to 3000 ms.
        long showDuration = 2000L;
        View firstView = this.findViewById(R.id.first_view);
        View launchView = this.findViewById(R.id.launch_view);
        launchView.setVisibility(0);
        ImageView launchImage = this.findViewById(R.id.iv_launch);
        ImageView launchImage2 = this.findViewById(R.id.iv_launch_2);
        if(this.hasValidAd()) {
            showDuration = 3000L;
            // The ad image is read from a local file path in AdPrefs. If it fails to load, Picasso
            // shows app_start instead, so the view is never left empty.
            Uri imageUri = Uri.fromFile(new File(AdPrefs.getImagePath(this)));
            Picasso.with(this).load(imageUri).error(R.mipmap.app_start).into(launchImage);
            // A tap on the ad loads the full AdInfo from AdPrefs at that moment and passes it on,
            // so MainActivity receives the ad's type and URL.
            if(!TextUtils.isEmpty(AdPrefs.getTargetUrl(this))) {
                launchImage.setOnClickListener(new View.OnClickListener() {
                    @Override  // android.view.View$OnClickListener
                    public void onClick(View v) {
                        AdInfo adInfo = AdPrefs.loadAdInfo(LauncherActivity.this.mContext);
                        LauncherActivity.this.navigateToMain(adInfo);
                    }
                });
            }
        }
        else {
            // With no valid ad, the ad image view is hidden and the second image view is shown in
            // its place.
            launchImage.setVisibility(8);
            launchImage2.setVisibility(0);
        }

        // The first view is made visible only in playGifIntro, so this transition runs only after
        // the GIF intro; a direct start shows the launch view without animation.
        if(firstView.getVisibility() == 0) {
            ObjectAnimator zoomIn = ObjectAnimator.ofPropertyValuesHolder(launchView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f, 1f), PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)});
            AnimatorSet zoomInSet = new AnimatorSet();
            zoomInSet.playTogether(new Animator[]{zoomIn});
            zoomInSet.setDuration(300L);
            // The intro view fades over 250 ms while the launch view scales from 70% to full size
            // and fades in over 300 ms; both sets start together.
            ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(firstView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)});
            AnimatorSet fadeOutSet = new AnimatorSet();
            fadeOutSet.playTogether(new Animator[]{fadeOut});
            fadeOutSet.setDuration(250L);
            fadeOutSet.addListener(new Animator.AnimatorListener() {
                @Override  // android.animation.Animator$AnimatorListener
                public void onAnimationCancel(Animator animator) {
                }

                @Override  // android.animation.Animator$AnimatorListener
                public void onAnimationEnd(Animator animator) {
                    // Hiding the faded view keeps it from covering the launch view.
                    LauncherActivity.this.findViewById(R.id.first_view).setVisibility(8);
                }

                @Override  // android.animation.Animator$AnimatorListener
                public void onAnimationRepeat(Animator animator) {
                }

                @Override  // android.animation.Animator$AnimatorListener
                public void onAnimationStart(Animator animator) {
                }
            });
            fadeOutSet.start();
            zoomInSet.start();
        }

        // The ad service is started on each launch sequence, with or without a valid ad.
        this.startService(new Intent(this, GetAdService.class));
        this.findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
            @Override  // android.view.View$OnClickListener
            public void onClick(View v) {
                LauncherActivity.this.navigateToMain(null);
            }
        });
        // The 15 ms tick interval does nothing, as onTick is empty; only onFinish matters, and it
        // opens the main screen without ad extras once showDuration has passed.
        this.skipTimer = new CountDownTimer(showDuration, 15L) {
            @Override  // android.os.CountDownTimer
            public void onFinish() {
                LauncherActivity.this.navigateToMain(null);
            }

            @Override  // android.os.CountDownTimer
            public void onTick(long ms_until_finished) {
            }
        };
        this.skipTimer.start();
    }
}
