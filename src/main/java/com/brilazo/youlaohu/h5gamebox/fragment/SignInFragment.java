/*
 * Builds the daily sign-in screen: a header with the sign state, total gold and consecutive days,
 * above a paged list of games. The base refresh list fragment loads signIndexUrl. parseResponse
 * builds a SignInState that carries both the game page and the sign-in fields. onDataLoaded copies
 * those fields, fills the header and chooses what the sign button does. Before today's sign-in the
 * button posts to the sign endpoint. On success, requestSignIn updates the local counts and
 * updateSignInViews refreshes the header and opens the calendar dialog. After signing in, the
 * button only reopens the calendar. getHeaderView has to run before onDataLoaded, because it
 * assigns the header views that onDataLoaded writes to.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.GameListAdapter2;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.util.TextUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends BaseRefreshListFragment<GameInfo> {

    private final String title = "SignInFragment";
    View signInButton;
    TextView goldText;
    TextView signStateText;
    TextView signDaysText;
    View strategyButton;
    Dialog strategyDialog;
    private boolean signedToday;
    /**
     * Day-of-month numbers shown as signed. They come from the days array of the list response,
     * plus today's day once a sign-in succeeds, and are passed to the calendar dialog.
     */
    ArrayList<Integer> signedDays;
    /**
     * Local copies of the server totals. onDataLoaded sets them and requestSignIn increments them,
     * so the header can change without reloading the list.
     */
    private int totalGold;
    private int signDayCount;
    /**
     * First set while parsing, from today_due_coin, then replaced by the coin amount the sign
     * endpoint returns.
     */
    private int todayCoin;

    /**
     * Runs after a successful sign-in. It marks today as signed, shows the new totals and opens
     * the calendar once at the server's time. It also rebinds the button so later taps reopen the
     * calendar at the current time instead of signing in again.
     */
    private void updateSignInViews(long time) {
        signStateText.setText(R.string.today_signed);
        // The number is turned into a string and put into the total_gold format resource;
        // sign_days below works the same way.
        goldText.setText(activity.getResources().getString(R.string.total_gold, "" + totalGold));
        signDaysText.setText(activity.getResources().getString(R.string.sign_days, "" + signDayCount));
        SignInCalendarDialog.show(getChildFragmentManager(), time, signedDays, signDayCount, todayCoin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInCalendarDialog.show(getChildFragmentManager(), System.currentTimeMillis(), signedDays, signDayCount, todayCoin);
            }
        });
    }

    private void requestSignIn() {
        String url = ApiUrls.userSignUrl;
        // Sends no request parameters; the reply alone tells whether the sign-in worked and how
        // many coins it gave.
        HttpClient.post(activity, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null or empty body is ignored and nothing changes.
                if (null != responseBody && responseBody.length > 0) {
                    String rsp = new String(responseBody);
                    // A missing key throws, and the catch drops it, so state and header stay as
                    // they were. onFailure does nothing either, so a failed sign-in shows no
                    // message.
                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        boolean success = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (success) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The server time in seconds becomes milliseconds. Its day of month is
                            // taken in the device's default time zone.
                            long time = data.getLong("time") * 1000;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            // signedDays is still null here when the list response had no days
                            // array.
                            if (null == signedDays) {
                                signedDays = new ArrayList<Integer>();
                            }
                            signedDays.add(calendar.get(Calendar.DAY_OF_MONTH));//add sign today
                            signedToday = true;
                            // Counts are updated locally rather than reloaded. For example, 3 days
                            // and 120 gold with a coin of 10 become 4 days and 130 gold.
                            signDayCount += 1;//add sign day count
                            todayCoin = data.getInt("coin");
                            totalGold += data.getInt("coin");
                            //update sign view
                            updateSignInViews(time);
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // A refresh asks for page 1. Otherwise the page after currentPage is requested.
        int page = dataLoader.isRefreshing() ? 1 : (currentPage + 1);
        params.put("page", page);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.signIndexUrl;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The manager is also kept in the inherited layoutManager field.
        return layoutManager = new LinearLayoutManager(activity);
    }

    @Override
    public PagedListAdapter createAdapter(Activity activity, RecyclerView recyclerView, View footer, View header) {
        dataAdapter = new GameListAdapter2(activity, recyclerView, footer, header);
        return dataAdapter;
    }

    @Override
    protected PageResult<GameInfo> parseResponse(String string) throws JSONException {
        // A SignInState is returned on every path, which the cast in onDataLoaded relies on.
        SignInState signInState = new SignInState();
        JSONObject jsonObject = new JSONObject(string);
        signInState.setSuccess(jsonObject.getBoolean("status"));
        signInState.setPageSize(jsonObject.getInt("code"));
        signInState.setMessage(jsonObject.getString("msg"));
        if (signInState.isSuccess()) {
            // A success with null data returns without items and with the sign-in fields at their
            // defaults.
            if (jsonObject.isNull("data")) {
                return signInState;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            // days is optional. Without it the result's data stays null, and onDataLoaded keeps
            // the previous signedDays.
            if (!data.isNull("days")) {
                JSONArray array = data.getJSONArray("days");
                ArrayList<Integer> signDays = new ArrayList<Integer>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    signDays.add(array.optInt(i));
                }
                signInState.setData(signDays);
            }
            if (!data.isNull("today_due_coin")) {
                // Parsing also writes todayCoin straight onto the fragment, before onDataLoaded
                // runs.
                this.todayCoin = data.getInt("today_due_coin");
            }
            // currentPage and totalPage fall back to 0 when absent.
            if (!data.isNull("currentPage")) {
                signInState.setCurrentPage(data.getInt("currentPage"));
            } else {
                signInState.setCurrentPage(0);
            }
            if (!data.isNull("totalPage")) {
                signInState.setTotalPages(data.getInt("totalPage"));
            } else {
                signInState.setTotalPages(0);
            }
            // When both keys are present, imageurl overrides img_prefix. The prefix stays null
            // when neither is present, and it is passed to GameInfo.fromJson for every game.
            String prefix = null;
            if (!data.isNull("img_prefix")) {
                prefix = data.getString("img_prefix");
            }
            if (!data.isNull("imageurl")) {
                prefix = data.getString("imageurl");
            }

            if (!data.isNull("gameArr")) {
                JSONArray dataJsonObject = data.getJSONArray("gameArr");
                List<GameInfo> newGameList = new ArrayList<GameInfo>(dataJsonObject.length());
                for (int i = 0; i < dataJsonObject.length(); ++i) {
                    JSONObject gameObect = dataJsonObject.optJSONObject(i);
                    GameInfo gameInfo = GameInfo.fromJson(prefix, gameObect);
                    newGameList.add(gameInfo);
                }
                signInState.setItems(newGameList);
            }
            // These three keys are read unconditionally, so a missing one throws JSONException
            // even though the keys above are optional. Any is_today_signed above 0 counts as
            // signed.
            signInState.setContinuousDays(data.getInt("continuous_days"));
            signInState.setTotalGold(data.getInt("total_goldcoin"));
            signInState.setSignedToday(data.getInt("is_today_signed") > 0);
        }
        return signInState;
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {
        // Pull-to-refresh is turned off for this screen.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * A game page result extended with today's sign state, the total gold and the consecutive-day
     * count, all filled by parseResponse.
     */
    class SignInState extends PageResult<GameInfo> {
        private boolean signedToday;
        private int totalGold;
        private int continuousDays;

        public int getContinuousDays() {
            return continuousDays;
        }

        public void setContinuousDays(int days) {
            this.continuousDays = days;
        }

        public void setSignedToday(boolean signedToday) {
            this.signedToday = signedToday;
        }

        public void setTotalGold(int totalGold) {
            this.totalGold = totalGold;
        }

        public boolean isSignedToday() {
            return signedToday;
        }

        public int getTotalGold() {
            return totalGold;
        }


    }

    @Override
    public void bindRecyclerView(RecyclerView refreshView) {
        if (refreshView == null) {
            return;
        }
        refreshView.addItemDecoration(new MarginDecoration());
    }

    @Override
    public void onDataLoaded(PageResult result, boolean error) {
        super.onDataLoaded(result, error);
        if (null != result) {
            SignInState signInState = (SignInState) result;
            // A result without a days list keeps the previously known signed days.
            if (null != signInState.getData()) {
                this.signedDays = (ArrayList<Integer>) signInState.getData();
            }
            // The server's values replace any local increments made by an earlier sign-in.
            this.signDayCount = signInState.getContinuousDays();
            this.signedToday = signInState.isSignedToday();
            this.totalGold = signInState.getTotalGold();
            //update SignIn state
            signStateText.setText(signInState.isSignedToday() ? R.string.today_signed :
                    R.string.menu_sign_in);
            //update total gold
            goldText.setText(activity.getResources().getString(R.string.total_gold, "" + signInState.getTotalGold()));
            //update sign days
            signDaysText.setText(activity.getResources().getString(R.string.sign_days, "" + signInState.getContinuousDays()));//signed days
            //update sign button
            if (!signInState.isSignedToday()) {
                // The listener is chosen from the server's sign state: signing in when today is
                // not signed, showing the calendar when it is.
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSignIn();//server sync signDayCount,todayCoin
                    }
                });
            } else {
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInCalendarDialog.show(getChildFragmentManager(),
                                System.currentTimeMillis(),
                                signedDays,
                                signDayCount,
                                todayCoin);
                    }
                });
            }
        }
    }

    @Override
    public View getHeaderView() {
        // Inflates the header and stores its views in fields that onDataLoaded and
        // updateSignInViews later write to.
        View view = LayoutInflater.from(activity).inflate(R.layout.sign_in_head_layout, null);
        signInButton = view.findViewById(R.id.sign_in);
        goldText = (TextView) view.findViewById(R.id.tv_total_gold);
        signStateText = (TextView) view.findViewById(R.id.sign_state);
        signDaysText = (TextView) view.findViewById(R.id.sign_in_days);
        strategyButton = (TextView) view.findViewById(R.id.tv_strategy);
        // The button starts unclickable. Setting a click listener in onDataLoaded makes it
        // clickable again, so it only reacts once the sign state is known.
        signInButton.setClickable(false);

        strategyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // A new strategy dialog is built on every tap.
                builder = new AlertDialog.Builder(activity, R.style.SignInStrategyDialogStyle);


                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(R.layout.dialog_sign_in_strategy, null);
                builder.setView(v);
                TextView textView = (TextView) v.findViewById(R.id.tv_message);
                String strategy1 = activity.getResources().getString(R.string.strategy_1);
                String strategy2 = activity.getResources().getString(R.string.strategy_2);
                String strategy3 = activity.getResources().getString(R.string.strategy_3);
                // The three strategy texts each pass through TextUtil.colorParenthesizedText with
                // the same orange and are joined by newlines.
                CharSequence msg1 = TextUtil.colorParenthesizedText(strategy1, Color.parseColor("#ffa000"));
                CharSequence msg2 = TextUtil.colorParenthesizedText(strategy2, Color.parseColor("#ffa000"));
                CharSequence msg3 = TextUtil.colorParenthesizedText(strategy3, Color.parseColor("#ffa000"));

                textView.setText(msg1);
                textView.append("\n");
                textView.append(msg2);
                textView.append("\n");
                textView.append(msg3);

                ImageView closeIcon = (ImageView) v.findViewById(R.id.iv_close);
                int iconSize = AppUtils.dpToPx(activity, 48);
                // The close icon is drawn from a raw picture resource into a 48dp square.
                PictureDrawables.setPictureToView(activity, closeIcon, R.raw.ic_signin_close_48px, Color.BLACK, Color.parseColor("#ffda44"), iconSize, iconSize);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // strategyDialog holds the dialog built most recently, so the close icon
                        // dismisses the one it belongs to.
                        if (null != strategyDialog) {
                            strategyDialog.dismiss();
                        }
                    }
                });
                builder.setView(v);
                strategyDialog = builder.create();
                strategyDialog.show();
            }
        });
        return view;
    }

}
