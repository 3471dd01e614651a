/*
 * Builds a dialog from the progress layout with its text set to the message, without showing it;
 * the caller shows and dismisses it. AppUtils.createProgressDialog builds the same dialog.
 */
package com.brilazo.youlaohu.h5gamebox.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class ProgressDialogs {

    public static AlertDialog createProgressDialog(Context context, String message) {
        View progress = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView txt = (TextView) progress.findViewById(R.id.progress_txt);
        txt.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progress);
        return builder.create();
    }
}
