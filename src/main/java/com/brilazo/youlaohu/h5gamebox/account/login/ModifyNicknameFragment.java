/*
 * Edits the signed-in user's nickname. The current name arrives as a serialized UserInfo2 argument
 * built by newInstance and is put into a single text field, and a clear icon shows whenever the
 * field holds text. On submit the trimmed text must be non-empty, must be no larger than 20 as
 * measured by TextUtil.getGbkByteLength, and must pass the SensitiveWordChecker; an unchanged name
 * just finishes the activity, and any other name is posted to ApiUrls.nicknameUrl. A true status
 * finishes the activity with RESULT_OK and the new name in the "_contnet" extra.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.util.TextUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.sensitive.SensitiveWordChecker;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNicknameFragment extends BaseFragment {

    private EditText nicknameEdit;
    /**
     * Created and initialised in onCreate, which runs before the submit handler that calls it.
     */
    SensitiveWordChecker sensitiveWordFilter;
    private Button submitButton;
    /**
     * The name the screen opened with, used to skip the request when nothing changed; it is null
     * when no arguments were given.
     */
    private String nickname;
    /**
     * Compared with the result of TextUtil.getGbkByteLength, not with String.length().
     */
    private final int maxNicknameLength = 20;
    private View rootView;
    private TextInputLayout inputLayout;
    private ImageView leadingIcon;
    private ImageView clearIcon;

    private UserInfo2 user;

    /**
     * The user travels in the arguments bundle, which the fragment framework restores when it
     * recreates the fragment; UserInfo2 must be Serializable for putSerializable.
     */
    public static ModifyNicknameFragment newInstance(UserInfo2 user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        ModifyNicknameFragment fragment = new ModifyNicknameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_modify_nickname, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.view_nickname);
        inputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout);
        // The layout's floating hint is turned off; the plain EditText hint is set a few lines
        // below instead.
        inputLayout.setHintEnabled(false);
        leadingIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        clearIcon = (ImageView) rootView.findViewById(R.id.iv_clean);
        nicknameEdit = (EditText) rootView.findViewById(R.id.edittext);
        submitButton = (Button) view.findViewById(R.id.btn_submit);

        nicknameEdit.setHint(R.string.nick_name);
        leadingIcon.setVisibility(View.GONE);

        // PictureDrawable draws a Picture, which hardware-accelerated canvases don't support on
        // older API levels, so this view renders in software; layer types exist from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            clearIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        int iconSize = AppUtils.dpToPx(activity, 24);
        StateListDrawable drawable = new StateListDrawable();
        // Both drawables come from the same raw resource at the same size and differ only in their
        // tint colour: the first is used when not pressed, the second while pressed.
        PictureDrawable activated = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px, Color.BLACK, Color.parseColor("#757575"), iconSize, iconSize);
        PictureDrawable unactivated = PictureDrawables.createPictureDrawable(activity, R.raw.ic_close_20px, Color.BLACK, Color.parseColor("#4d757575"), iconSize, iconSize);
        // A StateListDrawable uses the first entry whose state spec matches; "-state_pressed"
        // matches whenever the view is not pressed.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, activated);
        drawable.addState(new int[]{android.R.attr.state_pressed}, unactivated);
        clearIcon.setImageDrawable(drawable);

        nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The watcher is attached before the prefill below, so a prefilled name also makes the
            // clear icon show.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty Editable, which hides the
                // icon again.
                nicknameEdit.setText("");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming stops surrounding spaces from counting toward the limit or getting past
                // the empty check: "  " trims to "" and shows the empty-input message.
                String nameString = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nameString)) {
                    Toast.makeText(activity, R.string.empty_input_nickname, Toast.LENGTH_SHORT).show();
                } else if (TextUtil.getGbkByteLength(nameString) > maxNicknameLength) {
                    Toast.makeText(activity, R.string.nickname_length_limit, Toast.LENGTH_SHORT).show();
                } else if (sensitiveWordFilter.containsSensitiveWord(nameString, 0)) {
                    Toast.makeText(activity, R.string.nickname_contain_sensitive_word, Toast.LENGTH_SHORT).show();
                } else {
                    // The compare uses the trimmed input: an original "Tom" and an input of " Tom
                    // " match, so the activity finishes without setResult and the caller gets the
                    // default RESULT_CANCELED.
                    if (nameString.equals(nickname)) {
                        activity.finish();
                    } else {
                        submitNickname(nameString);
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
            // Puts the cursor after the prefilled text.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }


    /**
     * The parameter hides the field of the same name, so returnResult gets the new name, not the
     * original one.
     */
    private void submitNickname(final String nickname) {
        String url = ApiUrls.nicknameUrl;
        RequestParams params = new RequestParams();
        params.add("nickname", nickname);
        // A plain AsyncHttpResponseHandler, so the progress is handled here: it is shown in
        // onStart and dismissed first in both outcomes.
        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the progress closes and the body is decoded, but no message is shown
                // and the screen stays open.
                dismissProgress();
                if (responseBody != null && responseBody.length > 0) {
                    AppUtils.decodeUtf8(responseBody);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress(activity.getResources().getString(R.string.sending));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (responseBody != null && responseBody.length > 0) {
                    String response = AppUtils.decodeUtf8(responseBody);
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        boolean status = resultObject.getBoolean("status");
                        // All three keys must be present, or JSONException skips both branches.
                        int code = resultObject.getInt("code");
                        String msg = resultObject.getString("msg");
                        if (status) {
                            Toast.makeText(activity, R.string.modify_success, Toast.LENGTH_SHORT).show();
                            returnResult(nickname);
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        // A reply that isn't valid JSON is only logged, and the activity stays
                        // open.
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Puts the name under the "_contnet" key, the same key FindPasswordFragment uses for its
     * result, then finishes the hosting activity.
     */
    public void returnResult(String nickname) {
        Intent data = new Intent();
        data.putExtra("_contnet", nickname);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, user and nickname stay null: nothing is prefilled, and any valid
        // non-empty name is posted.
        if (args != null) {
            user = (UserInfo2) args.getSerializable("user");
            nickname = user.nickname;
        }
        sensitiveWordFilter = new SensitiveWordChecker();
        // Uses the activity field inherited from BaseFragment, so this must run after the fragment
        // has an activity.
        sensitiveWordFilter.init(activity);
    }
}
