/*
 * Base fragment that stores its host activity in onCreate and can show and dismiss a simple
 * progress dialog with caller-supplied text. showProgress relies on onCreate having run first, so
 * that activity is set.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class BaseFragment extends Fragment {
    protected AlertDialog progressDialog;
    public Activity activity;
    
    public void showProgress(String text) {
        View view = View.inflate(activity, R.layout.progress_dialog_layout, null);
        TextView progressTxt = (TextView) view.findViewById(R.id.progress_txt);
        progressTxt.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // Only the latest dialog is kept, so after two calls without a dismiss, dismissProgress
        // closes only the second one.
        progressDialog = builder.show();
    }
    
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }
}
