/*
 * Collects free-text feedback and an optional contact email and posts them as form parameters to
 * the feedback endpoint through HttpClient. onCreate sets the layout and toolbar, then
 * onPostCreate builds a custom action bar whose send action submits, and wires the input views.
 * The send action starts disabled and is enabled once the content reaches four characters. A tap
 * checks connectivity and non-empty content, shows a progress dialog during the request, and
 * finishes the activity when the server reports status true. A nested AsyncTask posts a JSON body
 * through HttpURLConnection and counts a reply of "1" as success; onDestroy cancels it, and its
 * onPostExecute skips UI work once the activity is destroyed.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题/意见/建议 反馈
 */
public class FeedbackActivity extends BaseActivity {

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }
    }

    private final String tag = "FeedbackActivity";

    Context context;
    EditText contentEdit;
    EditText emailEdit;
    View underView;

    TextView inputCountView;
    /**
     * Used only to build the initial counter text; afterTextChanged uses its own local 160.
     */
    private final int maxLength = 160;

    /**
     * Set in onDestroy and checked by SendFeedbackTask.onPostExecute before it touches dialogs,
     * toasts or finish.
     */
    boolean destroyed = false;
    android.support.v7.app.AlertDialog progressDialog;
    SendFeedbackTask sendTask;

    private String feedbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marked before the task is cancelled; a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, and the flag covers a result that arrives anyway.
        destroyed = true;
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // initActionBar must run before initViews, because initViews calls setSubmitEnabled, which
        // looks up the action-bar custom view.
        super.onPostCreate(savedInstanceState);

        initActionBar();
        initViews();
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When offline, only a toast is shown and nothing is sent.
            boolean isOnLine = isNetworkAvailable(FeedbackActivity.this);
            if (!isOnLine) {
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                // The URL is rebuilt on each tap and stored in the field that submitFeedback
                // reads.
                feedbackUrl = ApiUrls.baseUrl + "app/feedback/add/";
                final String content = contentEdit.getText().toString();
                final String contractEmail = emailEdit.getText().toString();
                // Only the content is required; an empty email is still sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, R.string.empty_feedback_content, Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(content, contractEmail);
                }
            }
        }
    };

    /**
     * onStart shows the progress dialog before the request, and both onSuccess and onFailure
     * dismiss it first, so it closes on every outcome. A success reply with an empty body only
     * dismisses the dialog and keeps the activity open.
     */
    private void submitFeedback(final String feedbackContent, final String emailContract) {
        RequestParams params = new RequestParams();
        params.put("content", feedbackContent);
        params.put("email", emailContract);
        HttpClient.post(context, feedbackUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProcessingDialog(context.getResources().getString(R.string.sending));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProcessingDialog();
                if (responseBody != null && responseBody.length > 0) {
                    String responseStr = new String(responseBody);
                    try {
                        JSONObject responseObj = new JSONObject(responseStr);
                        // A missing status, code or msg key throws here and ends in the generic
                        // network-failure toast.
                        boolean resultStatus = responseObj.getBoolean("status");
                        int resultCode = responseObj.getInt("code");
                        String resultMsg = responseObj.getString("msg");
                        // Status true finishes the activity. Otherwise the server's message is
                        // shown and the typed text stays for a retry.
                        if (resultStatus) {
                            Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FeedbackActivity.this, getString(R.string.fail_netword), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProcessingDialog();
                Toast.makeText(FeedbackActivity.this, getString(R.string.fail_netword), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A long press on the send action shows a hint toast placed near the top right, offset by half
     * the view's width and by its height. For any other view id it returns false, so the long
     * press is not consumed.
     */
    View.OnLongClickListener submitLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.view_action:
                    Toast toast = Toast.makeText(context, R.string.submit_toast, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, v.getWidth() / 2, v.getHeight());
                    toast.show();
                    return true;
            }
            return false;
        }
    };

    void initActionBar() {
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which leaves only the custom view enabled.
            supportActionBar.setDisplayOptions(16);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v_ab = inflater.inflate(R.layout.actionbar_simple_view, null);
            android.support.v7.app.ActionBar.LayoutParams tl = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            supportActionBar.setCustomView(v_ab, tl);
            View backView = v_ab.findViewById(R.id.home_back);
            ImageView backIconView = (ImageView) v_ab.findViewById(R.id.iv_back);
            int iconSize = AppUtils.dpToPx(context, 24.0F);
            int titleTextColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, backIconView, R.raw.ic_back_topbar_24px, Color.BLACK, titleTextColor, iconSize, iconSize);

            View actionView = v_ab.findViewById(R.id.view_action);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(submitClickListener);
            actionView.setOnLongClickListener(submitLongClickListener);
            titleTextColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            final ImageView icon = (ImageView) v_ab.findViewById(R.id.iv_action_icon);
            icon.setVisibility(View.VISIBLE);
            PictureDrawables.setPictureToView(this, backIconView, R.raw.ic_back_topbar_24px, Color.BLACK, titleTextColor, iconSize, iconSize);

            // The icon picks its drawable by enabled state: the disabled entry is added first and
            // matches when the view is not enabled, and the enabled entry covers the rest.
            StateListDrawable iconDrawable = new StateListDrawable();
            PictureDrawable disableIcon = PictureDrawables.createPictureDrawable(this, R.raw.ic_send_24px, Color.BLACK, Color.parseColor("#bca239"), iconSize, iconSize);
            PictureDrawable enableIcon = PictureDrawables.createPictureDrawable(this, R.raw.ic_send_24px, Color.BLACK, Color.parseColor("#212121"), iconSize, iconSize);
            iconDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableIcon);
            iconDrawable.addState(new int[]{android.R.attr.state_enabled}, enableIcon);

            // Picture drawing is not supported on hardware-accelerated canvases on older releases,
            // so the icon view is rendered in software.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            icon.setImageDrawable(iconDrawable);

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackActivity.this.finish();
                }
            });
            TextView title = (TextView) v_ab.findViewById(R.id.title);
            title.setText(R.string.action_feedback);
        }
    }

    /**
     * Posts the feedback on a background thread; params[0] is the content. Every callback goes
     * through outer, so outer must be set before execute.
     */
    class SendFeedbackTask extends AsyncTask<String, Void, Boolean> {

        FeedbackActivity outer;

        /**
         * Builds {"datas":{id, intro, model, system}}, writes it as the raw POST body, and on HTTP
         * 200 reads the whole reply line by line. Any exception leaves the result false.
         */
        private Boolean sendFeedback(Activity ctx, String content) {
            boolean result = false;
            try {
                outer.feedbackUrl = ApiUrls.baseUrl + "app/feedback/add/";
                URL url = new URL(outer.feedbackUrl);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // Connect timeout of 5000 ms.
                urlConn.setConnectTimeout(5000);//5sec
                urlConn.setConnectTimeout(5000);//5sec
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");

                // build the request body
                JSONObject content_json = new JSONObject();
                content_json.put("id", "21");
                content_json.put("intro", content);
                content_json.put("model", android.os.Build.MODEL);
                content_json.put("system", Build.VERSION.RELEASE);

                JSONObject sendJson = new JSONObject();
                sendJson.put("datas", content_json);

                DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
                out.write(sendJson.toString().getBytes());
                out.close();
                int responseCode = urlConn.getResponseCode();
                // Any status other than 200 gives false without reading the body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder out_1 = new StringBuilder();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream()));
                    String line = reader.readLine();
                    while (line != null) {
                        out_1.append(line);
                        line = reader.readLine();
                    }
                    reader.close();
                    // the server answers "1" on success
                    result = ("1".equals(out_1.toString()));
                } else {
                    result = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; the dialog is kept in outer so
            // onPostExecute can dismiss it.
            outer.progressDialog = outer.createProgressDialog().show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first argument is used.
            String content = params[0];
            return sendFeedback(outer, content);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!outer.destroyed) {
                if (outer.progressDialog != null) {
                    outer.progressDialog.dismiss();
                }
                if (result) {
                    Toast.makeText(outer, outer.getString(R.string.success_sug), Toast.LENGTH_SHORT).show();
                    outer.finish();
                } else {
                    Toast.makeText(outer, outer.getString(R.string.fail_netword), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Enables or disables the send action in the custom action-bar view that initActionBar
     * installed.
     */
    void setSubmitEnabled(boolean enabled) {
        getSupportActionBar().getCustomView().findViewById(R.id.view_action).setEnabled(enabled);
    }

    void initViews() {
        contentEdit = (EditText) findViewById(R.id.edit);
        emailEdit = (EditText) findViewById(R.id.email);
        underView = findViewById(R.id.v_under);

        inputCountView = (TextView) findViewById(R.id.tv_input_count);
        StringBuilder builder = new StringBuilder();
        // The counter starts as "0/160".
        builder.append(0).append("/").append(maxLength);
        inputCountView.setText(builder.toString());
        setSubmitEnabled(false);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                final int max = 160;
                inputCountView.setText(len + "/" + max);
                // Example: "abc" shows 3/160 and keeps send disabled, while "abcd" shows 4/160 and
                // enables it.
                setSubmitEnabled(s.length() >= 4);
            }
        });
    }

    /**
     * Returns a builder, not a dialog, with the progress layout set to the sending text; the
     * caller shows it.
     */
    public android.support.v7.app.AlertDialog.Builder createProgressDialog() {
        View view = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView progressTxt = (TextView) view.findViewById(R.id.progress_txt);
        progressTxt.setText(R.string.sending);
        android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(context);
        adb.setView(view);
        return adb;
    }
}
