/*
 * Changes a password using three MyEditLayer fields for the old value, the new value and its
 * confirmation, with checkers installed in bindViews. The save button posts the trimmed old and
 * new values through changePassword only when all three fields pass. The new-password checker
 * reads the old field, and the confirmation checker reads the new field, so each compares against
 * the other field's current text. A reply with status true shows its message and ends the activity
 * with RESULT_OK. Any other outcome shows a message and keeps the screen open.
 */
package com.brilazo.youlaohu.h5gamebox.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.account.view.ConditionalClickListener;
import com.brilazo.youlaohu.h5gamebox.account.view.edit.MyEditLayer;
import com.brilazo.youlaohu.h5gamebox.fragment.BaseFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment {
    View oldPasswordView;
    View newPasswordView;
    View confirmPasswordView;
    MyEditLayer oldPasswordLayer;
    MyEditLayer newPasswordLayer;
    MyEditLayer confirmPasswordLayer;
    Button saveButton;

    public ResetPasswordFragment() {
        super();
    }

    public static ResetPasswordFragment newInstance() {
        Bundle args = new Bundle();
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.account_reset_psw_fragmentlayout, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All hints, input types, checkers and the save listener are set up inside bindViews.
        bindViews(view);
    }

    private void bindViews(View view) {
        oldPasswordView = view.findViewById(R.id.old_psw_view);
        newPasswordView = view.findViewById(R.id.new_psw_view);
        confirmPasswordView = view.findViewById(R.id.confirm_psw_view);
        // The layout must declare these three views as MyEditLayer or the casts throw.
        oldPasswordLayer = (MyEditLayer) oldPasswordView;
        newPasswordLayer = (MyEditLayer) newPasswordView;
        confirmPasswordLayer = (MyEditLayer) confirmPasswordView;
        saveButton = (Button) view.findViewById(R.id.btn_save);
        oldPasswordLayer.setHint(activity.getResources().getString(R.string.msg_input_old_passwd));
        newPasswordLayer.setHint(activity.getResources().getString(R.string.msg_input_new_passwd));
        confirmPasswordLayer.setHint(activity.getResources().getString(R.string.msg_confirm_new_passwd));
        newPasswordLayer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        oldPasswordLayer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordLayer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        oldPasswordLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                String err;
                // Null or empty input returns the prompt at once, before the other rules run.
                if (s == null || s.length() == 0) {
                    return activity.getResources().getString(R.string.msg_input_old_passwd);
                }
                // Not trimmed, so spaces count toward the 6-character minimum: "  abc " is 6
                // characters and passes the length rule.
                String password = s.toString();
                if (TextUtils.isEmpty(password)) {
                    err = activity.getResources().getString(R.string.msg_input_old_passwd);
                } else if (password.length() < 6) {
                    err = activity.getResources().getString(R.string.msg_passwd_length_less);
                } else if (AppUtils.isDigits(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_edit_hint);
                } else if (AppUtils.containsNonAscii(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_pattern_error);
                } else if (!AppUtils.isValidPassword(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_pattern_error);
                } else {
                    err = null;
                }
                return err;
            }
        });
        newPasswordLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                String err;
                if (s == null || s.length() == 0) {
                    return activity.getResources().getString(R.string.msg_input_new_passwd);
                }
                // Both values are trimmed for the equality check, matching the values actually
                // sent.
                String old = oldPasswordLayer.getText().toString().trim();
                String password = s.toString();
                if (TextUtils.isEmpty(password)) {
                    err = activity.getResources().getString(R.string.msg_input_new_passwd);
                } else if (password.trim().equals(old)) {
                    err = activity.getResources().getString(R.string.msg_password_repeat_error);
                } else if (password.length() < 6) {
                    err = activity.getResources().getString(R.string.msg_passwd_length_less);
                } else if (AppUtils.isDigits(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_edit_hint);
                } else if (AppUtils.containsNonAscii(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_pattern_error);
                } else if (!AppUtils.isValidPassword(password)) {
                    err = activity.getResources().getString(R.string.msg_passwd_pattern_error);
                } else {
                    err = null;
                }
                return err;
            }
        });
        confirmPasswordLayer.setInputChecker(new MyEditLayer.InputChecker() {
            @Override
            public String getError(Editable s) {
                if (s == null || s.length() == 0) {
                    return activity.getResources().getString(R.string.msg_confirm_passwd);
                }
                // Compared exactly, without trimming, so "pass12 " and "pass12" count as
                // different.
                String newPsw = newPasswordLayer.getText().toString();
                String confirm = s.toString();
                if (!confirm.equals(newPsw)) {
                    return activity.getResources().getString(R.string.msg_confirm_psw_different);
                }
                return null;
            }
        });
        // canClick returns true while any field fails, so onClickAllowed runs only when all
        // three fields pass. All three validate calls run unless an earlier one fails first.
        saveButton.setOnClickListener(new ConditionalClickListener() {
            // true blocks the click while any field is invalid
            @Override
            protected boolean canClick() {
                return !oldPasswordLayer.validate() || !newPasswordLayer.validate() ||
                        !confirmPasswordLayer.validate();
            }

            @Override
            public void onClickAllowed(View v) {
                // Trimmed before sending, so the server gets the same values the repeat check
                // compared.
                String oldPsw = oldPasswordLayer.getText().toString().trim();
                String newPsw = newPasswordLayer.getText().toString().trim();
                changePassword(oldPsw, newPsw);
            }
        });
    }

    void changePassword(String oldPassword, String newPassword) {
        String url = ApiUrls.passwordChangeUrl;
        // Plain RequestParams, unlike the signed params used by the sign-up requests.
        RequestParams params = new RequestParams();
        params.put("oldPasswd", oldPassword);
        params.put("newPasswd", newPassword);
        HttpClient.post(activity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = null;
                // An empty body leaves success false and msg null, so it falls through to the
                // failure toast with no server message.
                if (bytes != null && bytes.length > 0) {
                    String resp = new String(bytes);
                    JSONObject response;
                    try {
                        response = new JSONObject(resp);
                        success = response.getBoolean("status");
                        // A missing or non-numeric code throws and turns the reply into a failure.
                        response.getInt("code");
                        msg = response.getString("msg");
                        if (success) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            // Shows the server message, then ends the activity.
                            onPasswordChanged();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the exception message instead of a server message.
                        msg = e.getMessage();
                        success = false;
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure ignores the body and always shows the fixed modify_fail
                // text.
                Toast.makeText(activity, activity.getResources().getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    void onPasswordChanged() {
        // The result is set before finish so the calling activity receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
