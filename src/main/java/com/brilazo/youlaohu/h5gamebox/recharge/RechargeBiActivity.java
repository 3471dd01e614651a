/*
 * Screen for buying coins: the user picks a preset amount from a grid or types a custom one,
 * chooses WeChat or Alipay, and pays. The chosen amount lives in the int field money, which the
 * preset buttons and the custom field's focus and text listeners all overwrite. The pay button
 * reads it and passes it with the payment method to the application's navigate call. onCreate
 * binds the views and onStart fills the grid afterwards, so the grid is bound by then. A paying
 * flag blocks a second request until the callback either opens the result screen and closes this
 * one, or shows a toast.
 */
package com.brilazo.youlaohu.h5gamebox.recharge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.activity.PayResultActivity;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.filter.MoneyInputFilter;
import com.brilazo.youlaohu.h5gamebox.pay.provider.NavigationCallback;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.umeng.analytics.MobclickAgent;

public class RechargeBiActivity extends BaseActivity {

    private final String TAG = "RechargeBiActivity";
    private GridLayout moneyGrid;
    private EditText otherMoneyInput;
    private RadioGroup payMethodGroup;
    private RadioButton wechatRadio;
    private RadioButton aliRadio;
    private Toolbar toolbar;
    private TextView moneyButton1, moneyButton2, moneyButton3, moneyButton4, moneyButton5;
    private View selectedMoneyView;
    private Context context;
    private Button payButton;
    /**
     * True from the moment a payment is requested until its callback runs; while set, further pay
     * taps are ignored.
     */
    private boolean paying = false;
    private String[] moneyValues;
    /**
     * Current amount in whole units; 0 means nothing valid is chosen, and the pay button refuses
     * it.
     */
    private int money = 0;
    /**
     * Task-description icon decoded in onResume and recycled in onDestroy.
     */
    Bitmap appIcon;
    private String payMethod;
    private String payUrl;
    private View payMethodView;
    /**
     * Guards onStart so the preset amounts are filled only on the first start of this instance,
     * not each time the screen comes back to the foreground.
     */
    private boolean started = false;

    View.OnClickListener moneyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Highlights the tapped button, then asks the grid for focus so the custom field can
            // lose it, which closes the keyboard through that field's focus listener.
            selectMoneyView(v);
            moneyGrid.requestFocus();
            // Button ids map to the first five preset values by position; a tap on tv_money_3 sets
            // money to 100.
            switch (v.getId()) {
                case R.id.tv_money_1:
                    setMoneyAmount(Integer.valueOf(moneyValues[0]));
                    break;
                case R.id.tv_money_2:
                    setMoneyAmount(Integer.valueOf(moneyValues[1]));
                    break;
                case R.id.tv_money_3:
                    setMoneyAmount(Integer.valueOf(moneyValues[2]));
                    break;
                case R.id.tv_money_4:
                    setMoneyAmount(Integer.valueOf(moneyValues[3]));
                    break;
                case R.id.tv_money_5:
                    setMoneyAmount(Integer.valueOf(moneyValues[4]));
                    break;
            }
        }
    };

    private void setupMoneyOptions() {
        // Six values for the grid cells; the last is empty, so a sixth cell gets a blank label
        // instead of being hidden. money starts at 10 to match the first button, which bindViews
        // has already marked as selected.
        moneyValues = new String[]{"10", "20", "100", "200", "500", ""};
        fillMoneyButtons(moneyValues);
        money=Integer.valueOf(moneyValues[0]);
    }

    /**
     * Takes a float, but navigate receives it truncated to int; since money is an int, nothing is
     * lost on the pay-button path.
     */
    private void startPay(float amount) {
        if (paying) {
            return;
        }
        // Set before the asynchronous call so a tap during the request returns early at the check
        // above.
        paying = true;
        payMethod = getPayMethod();
        MyApplication.getInstance().navigate(this, payMethod, (int) amount, new NavigationCallback() {
            @Override
            public void onPayFinish(boolean data, int gamecoin, String message, String orderId) {
                // Cleared on both outcomes so the user can try again after a failure.
                paying = false;
                if (data) {
                    // Passes the money field as it stands when the callback runs, not the amount
                    // that was requested.
                    PayResultActivity.start(context, "", orderId, money, data);
                    finish();
                } else {
                    // An empty message is replaced by a fixed failure text so the toast is never
                    // blank.
                    if (TextUtils.isEmpty(message)) {
                        message = "充值失败";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setMoneyAmount(int amount) {
        money=amount;
        // Negative amounts are clamped to 0, which the pay button then rejects.
        if (money<0) money=0;
    }

    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RechargeBiActivity.class);
            context.startActivity(intent);
        }
    }

    private void selectMoneyView(View view) {
        // Selecting null or the view already selected does nothing; otherwise the new view is
        // marked and the previous one cleared, so at most one amount view is highlighted.
        if (view != null && view != selectedMoneyView) {
            view.setSelected(true);
            if (selectedMoneyView != null) {
                selectedMoneyView.setSelected(false);
            }
            selectedMoneyView = view;
        }
    }

    private void fillMoneyButtons(String[] moneyValues) {
        if (moneyValues != null) {
            int columnCount = moneyGrid.getColumnCount();
            int rowCount = moneyGrid.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // Cells are filled row by row, so index equals the child position: with 3
                    // columns, row 1, column 2 gives 1*3+2 = 5, the sixth value.
                    int index = (columnCount - 0) * i + j - 0;
                    // Assumes every grid child in this range is a TextView.
                    TextView tv = (TextView) moneyGrid.getChildAt(i * columnCount + j);
                    // cells without a money value stay in the layout but are hidden
                    if (index >= moneyValues.length) {
                        tv.setVisibility(View.INVISIBLE);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(moneyValues[index]);
                    }
                }
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Shows only the custom view set below, with no title, home icon or up arrow.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View actionBarView = inflater.inflate(R.layout.actionbar_simple_view, null);
            ActionBar.LayoutParams actionBarParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarView, actionBarParams);
            View backView = actionBarView.findViewById(R.id.home_back);
            ImageView backImage = (ImageView) actionBarView.findViewById(R.id.iv_back);
            // Uses the context field, so onCreate must assign it before calling this method.
            int backSize = AppUtils.dpToPx(context, 24.0F);
            PictureDrawables.setPictureToView(context, backImage, R.raw.ic_back_topbar_24px,
                    Color.BLACK, context.getResources().getColor(R.color.toolbar_title_color_light), backSize, backSize);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView textView = (TextView) actionBarView.findViewById(R.id.title);
            textView.setText(R.string.recharge);
        }
    }

    private void bindViews() {
        moneyGrid = (GridLayout) findViewById(R.id.grid_moneys);
        moneyButton1 = (TextView) findViewById(R.id.tv_money_1);
        moneyButton2 = (TextView) findViewById(R.id.tv_money_2);
        moneyButton3 = (TextView) findViewById(R.id.tv_money_3);
        moneyButton4 = (TextView) findViewById(R.id.tv_money_4);
        moneyButton5 = (TextView) findViewById(R.id.tv_money_5);
        otherMoneyInput = (EditText) findViewById(R.id.tv_money_other);
        payMethodView = findViewById(R.id.pay_method_view);
        payMethodGroup = (RadioGroup) payMethodView.findViewById(R.id.pay_radiogroup);
        wechatRadio = (RadioButton) payMethodView.findViewById(R.id.pay_by_wechat);
        aliRadio = (RadioButton) payMethodView.findViewById(R.id.pay_by_ali);
        payButton = (Button) payMethodView.findViewById(R.id.btn_pay);
        // The length filter caps the custom field at 7 characters, so a run of digits is at most
        // 9,999,999 and fits in an int.
        otherMoneyInput.setFilters(new InputFilter[]{
                new MoneyInputFilter(),
                new InputFilter.LengthFilter(7)
        });

        moneyButton1.setOnClickListener(moneyClickListener);
        moneyButton2.setOnClickListener(moneyClickListener);
        moneyButton3.setOnClickListener(moneyClickListener);
        moneyButton4.setOnClickListener(moneyClickListener);
        moneyButton5.setOnClickListener(moneyClickListener);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or cleared custom field leaves money at 0, so this also catches a
                // custom amount that was never typed.
                if (money == 0) {
                    Toast.makeText(context, R.string.recharge_invalid_money, Toast.LENGTH_SHORT).show();
                } else {
                    startPay(money);
                }
            }
        });
        otherMoneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the custom field becomes the selected amount view, its current text
                // replaces the preset amount (0 when empty), and the cursor moves to the end.
                if (hasFocus) {
                    selectMoneyView(v);
                    String text = ((EditText) v).getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        setMoneyAmount(0);
                    } else {
                        otherMoneyInput.setSelection(text.length());
                        setMoneyAmount(Integer.valueOf(text));
                    }
                } else {
                    // Losing focus, for example after a preset tap, closes the soft keyboard.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        otherMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rewrites money; clearing the field sets it to 0.
                String text = s.toString().trim();

                if (TextUtils.isEmpty(text)) {
                    setMoneyAmount(0);
                } else {
                    setMoneyAmount(Integer.valueOf(text));
                }
            }
        });
        // The first preset starts highlighted, matching the initial money of 10 set in onStart.
        selectMoneyView(moneyButton1);
    }

    private String getPayMethod() {
        // WeChat is the default: any checked id other than the Alipay button, including -1 when
        // nothing is checked, gives "wxpay".
        String payMethod = "wxpay";
        int checkedId = payMethodGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.pay_by_ali:
                payMethod = "alipay";
                break;
        }
        return payMethod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_bi_activity_layout);
        // context must be set before setupActionBar, which uses it to size and draw the back icon.
        context = this;
        payUrl = ApiUrls.baseUrl + "app/pay/rpay/";
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before setupActionBar runs;
        // otherwise getSupportActionBar returns null and the custom bar is skipped.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appIcon != null && !appIcon.isRecycled()) {
            appIcon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Task descriptions with a bitmap need API 21; on older devices the icon is never decoded.
        if (Build.VERSION.SDK_INT >= 21) {
            appIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            String title = getString(R.string.app_name);
            int colorPrimary = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(title, appIcon,
                    colorPrimary);
            this.setTaskDescription(td);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // Runs after onCreate, so moneyGrid is already bound when the buttons are filled.
            setupMoneyOptions();
        }
    }

}
