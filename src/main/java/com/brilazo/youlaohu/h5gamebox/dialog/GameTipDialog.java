/*
 * Dialog shown before a game starts, offering either a full login or guest play. The close button
 * and the login button both dismiss it, the login button after opening LoginActivity. The guest
 * button swaps the controls for a loading view and calls GuestLogin.register. The GuestLogin
 * callback then either launches the game from whatever the constructor stored and dismisses, or
 * restores the controls. The loggingIn flag is shared by the click handler and that callback, so
 * only one registration runs at a time.
 */
package com.brilazo.youlaohu.h5gamebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

//进入游戏前提示登录或游客登录的弹框
public class GameTipDialog extends Dialog{

    /**
     * Set only by the first constructor; when non-null it takes priority over every other launch
     * field.
     */
    GameInfo game;
    /**
     * True from an accepted guest tap until onFailure2 resets it; on success the dialog is
     * dismissed with the flag still set.
     */
    boolean loggingIn = false;
    GuestLogin guestLogin;

    boolean hasAccount;
    String message;
    String accountId;
    boolean autoLogin;

    public GameTipDialog(Context context, GameInfo game) {
        super(context, R.style.SignInStrategyDialogStyle);
        this.game = game;
    }

    public GameTipDialog(Context context, String message) {
        super(context, R.style.SignInStrategyDialogStyle);
        this.message = message;
    }

    /**
     * hasAccount decides whether accountId and auto are used at launch: when it is false, only
     * message reaches GameLauncher.
     */
    public GameTipDialog(Context context, boolean hasAccount, String accountId, String message, boolean auto) {
        super(context, R.style.SignInStrategyDialogStyle);
        this.hasAccount = hasAccount;
        this.accountId = accountId;
        this.message = message;
        this.autoLogin = auto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_tip_layout);
        final Button btnTouristLogin = (Button) findViewById(R.id.btn_tourist_login);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        // 48dp in pixels, used as both width and height of the close icon.
        int size = AppUtils.dpToPx(getContext(), 48f);
        // Black is passed as the search colour and #ffda44 as the replacement, at the square size
        // computed above.
        PictureDrawables.setPictureToView(getContext(), ivClose, R.raw.ic_signin_close_48px, Color.BLACK, Color.parseColor("#ffda44"), size, size);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path only opens the login screen; no game is launched from here.
                LoginActivity.start(view.getContext());
                dismiss();
            }
        });
        btnTouristLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a request is pending are ignored, so repeated taps send a single
                // registration.
                if (!loggingIn) {
                    loggingIn = true;
                    // Hides the title and both buttons and shows loading_view before the request,
                    // so the user cannot reach the buttons while it runs.
                    findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_tourist_login).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setVisibility(View.INVISIBLE);
                    findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                    guestLogin.register();
                }
            }
        });
        // Created after the listeners are set, which works because a click can only arrive after
        // onCreate returns.
        guestLogin = new GuestLogin(getContext(), new GuestLogin.GuestLoginCallback() {
            @Override
            public void onSuccess2() {
                // Example: built with a GameInfo, launch uses it. Built with (context, "x"), game
                // is null and hasAccount is false, so the message-only launch runs. Built with
                // hasAccount true, the five-argument launch runs.
                if (game != null) {
                    GameLauncher.launch(getContext(), game);
                } else {
                    if (hasAccount) {
                        GameLauncher.launch(getContext(), hasAccount, accountId, message, autoLogin);
                    } else {
                        GameLauncher.launch(getContext(), message);
                    }
                }
                dismiss();
            }

            @Override
            public void onFailure2(String msg) {
                // Undoes the four visibility changes made by the guest tap; the msg text is not
                // displayed.
                findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_tourist_login).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                loggingIn = false;
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on each show, after onCreate has set the content view, and changes the width on the
        // window's attributes object.
        super.onStart();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
