/*
 * Shows the signed-in user's avatar, nickname and gold-coin balance above a list driven by
 * MineAdapter, and sends taps to the user page, login, recharge or settings screens. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, reacts to login, logout,
 * user and balance changes. It rebuilds the header through updateUserInfo and refetches the
 * balance through loadGoldCoin. updateUserInfo always writes a zero balance first, and a
 * successful loadGoldCoin response later overwrites it with the server value. Balance refreshes
 * that arrive while the fragment is not resumed are pushed as runnables onto pendingActions and
 * replayed from onResume.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.UserPageActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.constants.ActionConstants;
import com.brilazo.youlaohu.h5gamebox.activity.SettingActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.MineAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.recharge.RechargeBiActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserPageFragment2 extends VisibilityFragment {

    private final String TAG = "UserPageFragment";

    /**
     * Header row whose click target updateUserInfo switches between the user page and login.
     */
    private View userInfoView;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView balanceText;
    private Button rechargeButton;


    private MineAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Last gold-coin count parsed from the server; it is written only in loadGoldCoin's success
     * path.
     */
    private int goldCoin;

    /**
     * Deferred balance refreshes, created lazily by the receiver. onResume pops and runs at most
     * one per resume, so extra entries pushed during one pause stay on the stack for later
     * resumes.
     */
    Stack<Runnable> pendingActions;

    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private UserReceiver receiver;

    /**
     * Subscribes to five actions through LocalBroadcastManager, so only broadcasts sent inside
     * this app process reach the receiver. It is called once from onCreate.
     */
    private void registerReceiver3() {
        receiver = new UserReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountManager.userChangeAction);
        filter.addAction(ActionConstants.userRefreshAction);
        filter.addAction(ActionConstants.balanceRefreshAction);
        filter.addAction(AccountManager.loginSuccessAction);
        filter.addAction(AccountManager.loginOutAction);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);

    }

    class UserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            boolean isResumed = isResumed();
            String action = intent.getAction();
            // User changes and explicit refreshes fetch the balance only when someone is logged
            // in. loginSuccess below fetches unconditionally, and logout just rebuilds the header,
            // which resets the balance text to zero.
            if (AccountManager.userChangeAction.equals(action) ||
                    ActionConstants.userRefreshAction.equals(action)) {
                updateUserInfo();
                if (AccountManager.isLoggedIn(activity)) {
                    loadGoldCoin();
                }
            } else if (AccountManager.loginSuccessAction.equals(action)) {
                updateUserInfo();
                loadGoldCoin();
            } else if (AccountManager.loginOutAction.equals(action)) {
                updateUserInfo();
            } else if (ActionConstants.balanceRefreshAction.equals(action)) {
                //页面不在前台时，留到 onResume 再刷新余额
                if (!isResumed) {

                    // The runnable only calls loadGoldCoin, so several stacked copies have the
                    // same effect as one.
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            loadGoldCoin();
                        }
                    };
                    if (pendingActions == null) {
                        pendingActions = new Stack<>();
                    }
                    pendingActions.add(r);
                } else {
                    loadGoldCoin();
                }
            }
        }
    }

    /**
     * Rebuilds the header from AccountManager's current login state, using the view fields bound
     * in onViewCreated. Both branches show a zero balance highlighted in a different red, and
     * leave the real number to loadGoldCoin.
     */
    private void updateUserInfo() {
        if (AccountManager.isLoggedIn(activity)) {
            UserInfo2 userInfo = AccountManager.getUserInfo(activity);
            nicknameText.setText(userInfo.nickname);
            // Cancels any avatar load still in flight for this ImageView, so an earlier, slower
            // load cannot replace the new image.
            PicassoHelper.cancelLoad(activity, headImage);
            PicassoHelper.load2(activity, userInfo.avatarUrl, R.mipmap.ic_face_default_48dp, headImage);
            userInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPageActivity.start(activity);
                }
            });
            // Placeholder balance of "0" until a loadGoldCoin response arrives.
            String balance = activity.getResources().getString(R.string.balance, "0");
            CharSequence balanceHL = AppUtils.highlightParentheses(balance, Color.parseColor("#C55757"));
            balanceText.setText(balanceHL);
        } else {
            PicassoHelper.cancelLoad(activity, headImage);
            Picasso.with(activity).load(R.mipmap.ic_face_default_48dp).into(headImage);
            nicknameText.setText(R.string.sign_in_now);
            userInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.start(activity);
                }
            });
            String balance = activity.getResources().getString(R.string.balance, "0");
            CharSequence balanceHL = AppUtils.highlightParentheses(balance, Color.parseColor("#C90000"));
            balanceText.setText(balanceHL);
        }
    }

    /**
     * Fetches the balance with a GET tagged "get_gold", first cancelling any request that shares
     * the tag. The body must be JSON with a boolean status and an integer data.goldcoin. For
     * example, {"status":true,"data":{"goldcoin":120}} sets goldCoin to 120 and formats
     * R.string.balance with "120". A false status, an empty body or a failed request leaves the
     * current text unchanged, and malformed JSON is only printed.
     */
    public void loadGoldCoin() {
        String tag = "get_gold";
        String url;
        HttpClient.cancelRequestByTag(tag);
        url = ApiUrls.baseUrl + "app/profile/goldcoin/";
        HttpClient.get(activity, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null && bytes.length > 0) {
                    String result = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            goldCoin = data.getInt("goldcoin");//直接显示
                            String strOwner = activity.getResources().getString(R.string.balance, goldCoin + "");
                            CharSequence balance = AppUtils.highlightParentheses(strOwner, Color.parseColor("#e55757"));
                            balanceText.setText(balance);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        }, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // Registered here rather than in onViewCreated, so the receiver lives from creation to
        // onDestroy, across view recreation.
        registerReceiver3();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_menu, menu);
        // Builds a 24dp square settings icon from a raw resource, passing black and the toolbar
        // title colour to PictureDrawables, and sets it on the action_setting item from user_menu.
        int size = AppUtils.dpToPx(activity, 24);
        int color = getResources().getColor(R.color.toolbar_title_color_light);
        PictureDrawable pictureDrawable = PictureDrawables.createPictureDrawable(activity,
                R.raw.ic_settings_24px, Color.BLACK, color, size, size);
        MenuItem settingItem = menu.findItem(R.id.action_setting);
        settingItem.setIcon(pictureDrawable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the settings item is consumed; other items fall through to the superclass.
        if (itemId == R.id.action_setting) {
            SettingActivity.start(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View root = inflater.inflate(R.layout.fragment_user_page, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfoView = view.findViewById(R.id.view_user_info);
        headImage = (ImageView) view.findViewById(R.id.iv_user_head);
        nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        rechargeButton = (Button) view.findViewById(R.id.btn_recharge);

        // Vertical list with MarginDecoration spacing; MineAdapter receives the RecyclerView
        // itself as well as the activity.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        layoutManager = new LinearLayoutManager(activity);// 布局管理器。
        recyclerView.setLayoutManager(layoutManager);// 设置RecyclerView 布局管理器
        recyclerView.addItemDecoration(new MarginDecoration());
        adapter = new MineAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recharge needs a logged-in user; otherwise the tap opens login instead.
                if (AccountManager.isLoggedIn(activity)) {
                    RechargeBiActivity.launch(activity);
                } else {
                    LoginActivity.start(activity);
                }

            }
        });
        // The header is built first with a zero balance, then the balance request starts, whether
        // or not anyone is logged in.
        updateUserInfo();
        loadGoldCoin();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pops only the newest deferred action and posts it to a Handler on the current thread's
        // looper, so it runs after onResume returns.
        if (pendingActions != null && pendingActions.size() > 0) {
            Runnable r = pendingActions.pop();
            if (r != null) {
                new Handler().post(r);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate never ran registerReceiver3.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }
}
