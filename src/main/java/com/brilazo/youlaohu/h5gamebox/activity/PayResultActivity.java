/*
 * Shows the outcome of a payment. The screen is started with a product id, an order number and a
 * price. On its first onStart it posts the order number, or the product id when there is none, to
 * the pay-result endpoint, then shows either a success layout with the goods name or a fail
 * layout. onCreate reads the extras and binds the views before any of this runs. While the request
 * is in flight a loading view covers the page; a network failure or an unparseable body replaces
 * it with an error view whose reload button repeats the request.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.DeviceInfo;
import com.util.TextUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {
    private ImageView statusIcon;
    private TextView resultTitle;
    private TextView resultMessage;
    private Button leftButton;
    private Button rightButton;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private String productId;
    private String orderNumber;
    private float price;
    private final String TAG = PayResultActivity.class.getSimpleName();
    /**
     * Set on the first onStart so the pay result is fetched once per activity instance, not again
     * each time the screen comes back to the foreground.
     */
    private boolean requested = false;
    private boolean initialized = false;

    /**
     * Replaces the default title with the actionbar_simple_view layout stretched to fill the bar.
     * Its back area finishes the activity, and its back icon is drawn from a raw resource at 24dp
     * square in the toolbar title color. Nothing is set up when there is no support action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayOptions(Gravity.CENTER_VERTICAL);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbarView = inflater.inflate(R.layout.actionbar_simple_view, null);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(actionbarView, layoutParams);

            View homeView = actionbarView.findViewById(R.id.home_back);
            ImageView backIcon = (ImageView) actionbarView.findViewById(R.id.iv_back);
            int iconSizePx = AppUtils.dpToPx(mContext, 24f);
            int titleTextColor = mContext.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(mContext, backIcon, R.raw.ic_back_topbar_24px,
                    Color.BLACK, titleTextColor, iconSizePx, iconSizePx);

            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView titleView = (TextView) actionbarView.findViewById(R.id.title);
            titleView.setText(R.string.pay_result_title);
        }
    }

    /**
     * A null context does nothing. onCreate reads back the pid, ordernum and price extras under
     * these same keys, so renaming one here must be mirrored there.
     */
    public static void start(Context context, String pid, String orderNum, float price, boolean success) {
        if (context != null) {
            Intent intent = new Intent(context, PayResultActivity.class);
            intent.putExtra("pid", pid);
            intent.putExtra("price", price);
            intent.putExtra("ordernum", orderNum);
            intent.putExtra("success", success);
            context.startActivity(intent);
        }
    }

    /**
     * Looks up every view used later and gives the loading, empty and error views a white
     * background; all three stay hidden until loadPayResult shows one. The right button finishes
     * this screen after opening the records, so Back does not return to the result.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.error_view);
        loadingView.setBackgroundResource(android.R.color.white);
        emptyView.setBackgroundResource(android.R.color.white);
        errorView.setBackgroundResource(android.R.color.white);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        statusIcon = (ImageView) findViewById(R.id.iv_tip);
        resultTitle = (TextView) findViewById(R.id.tv_result);
        resultMessage = (TextView) findViewById(R.id.tv_pay_result_message);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        TextView errorText = (TextView) errorView.findViewById(R.id.tv_empty_view);
        errorText.setText(R.string.load_pay_result_error);
        errorView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPayResult();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openHomeTab(mContext);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeRecoredActivity.start(mContext);
                finish();
            }
        });
    }

    /**
     * Posts the order to the pay-result endpoint with parameters signed with the device id. The
     * callbacks toggle the loading and error views and pass the parsed outcome to showResult.
     */
    private void loadPayResult() {
        String payResultUrl = ApiUrls.payResultUrl;
        RequestParams params =  new SignedRequestParams(DeviceInfo.getDeviceId(mContext));
        // without an order number the product id is sent in its place
        if (!TextUtils.isEmpty(orderNumber)) {
            params.put("ordernum", orderNumber);
        } else {
            params.put("ordernum", productId);
        }

        HttpClient.post(mContext, payResultUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Showing loading and hiding the error view here matters on a retry from the
                // reload button, when the error view is still visible.
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingView.setVisibility(View.GONE);
                // status stays false for a null or empty body, so such a response falls through to
                // the error view.
                boolean status = false;
                String message = "";
                int code = 0;
                if (responseBody != null && responseBody.length > 0) {
                    String responseStr = new String(responseBody);
                    try {
                        JSONObject responseObject = new JSONObject(responseStr);
                        // status, code and msg are all required, and a missing key throws
                        // JSONException. For example
                        // {"status":true,"code":0,"msg":"","data":{"goods_name":"Gold"}} calls
                        // showResult(true, "Gold"), and status stays true, so the error view stays
                        // hidden.
                        status = responseObject.getBoolean("status");
                        code = responseObject.getInt("code");
                        message = responseObject.getString("msg");
                        // A false status shows the fail layout; the error view below is only for a
                        // body that does not parse.
                        if (status) {
                            JSONObject dataObject = responseObject.getJSONObject("data");
                            String goodsName = dataObject.getString("goods_name");
                            showResult(true, goodsName);
                        } else {
                            showResult(false, null);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reset because status is already true when data or goods_name is missing,
                        // and the check below must then show the error view.
                        status = false;
                        message = e.getMessage();
                    }
                }
                if (!status) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure hides the loading view and shows the error view with
                // its retry button.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the result section with a title, a 64dp status icon drawn from a raw resource in a
     * success or fail color, and a message. On success, productName is the format argument of
     * pay_success_message, and the text goes through TextUtil.colorParenthesizedText with #ffa000.
     * On failure a fixed message is shown.
     */
    void showResult(boolean success, String productName) {
        int iconSize = AppUtils.dpToPx(mContext, 64f);
        resultTitle.setText(success ? R.string.pay_success : R.string.pay_fail);

        if (success) {
            PictureDrawables.setPictureToView(mContext, statusIcon, R.raw.ic_pay_yes_64px,
                    Color.BLACK, Color.parseColor("#ffda44"), iconSize, iconSize);
            CharSequence formattedText = TextUtil.colorParenthesizedText(
                    mContext.getResources().getString(R.string.pay_success_message, productName),
                    Color.parseColor("#ffa000"));
            resultMessage.setText(formattedText);
        } else {
            PictureDrawables.setPictureToView(mContext, statusIcon, R.raw.ic_pay_no_64px,
                    Color.BLACK, Color.parseColor("#f76260"), iconSize, iconSize);
            resultMessage.setText(R.string.pay_fail_message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and bindViews, which look up views in it.
        setContentView(R.layout.pay_result_layout);
        Intent intent = getIntent();
        // Read before the first onStart, where loadPayResult uses orderNumber and productId.
        productId = intent.getStringExtra("pid");
        orderNumber = intent.getStringExtra("ordernum");
        price = intent.getFloatExtra("price", 0f);
        setupToolbar();
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!requested) {
            requested = true;
            loadPayResult();
        }
    }
}
