/*
 * Shows a dialog with the code of a gift that has just been received, with one button that closes
 * it and another that copies the code. The copy button then opens the gift's display URL when it
 * has one. The static show helper stores the gift in the fragment arguments. onCreate reads it
 * back into the gift field, and onCreateDialog inflates the layout, fills in the code and wires
 * both buttons.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.util.TextUtil;

public class GiftReceivedDialog extends DialogFragment {

    private GiftItem gift;
    Activity activity;
    //通知礼包 领取成功Dialog
    public static void show(FragmentManager fmgr, GiftItem gift) {
        GiftReceivedDialog fragment = new GiftReceivedDialog();
        // The gift travels in the arguments bundle rather than through a constructor, so the
        // framework can rebuild the fragment with the same gift. The tag passed to show is the
        // name under which the manager finds it.
        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        fragment.setArguments(args);
        fragment.show(fmgr, "gift_received");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        // Creating the fragment without arguments fails at once, so it must be opened through show
        // or be given a bundle holding a parcelable under the gift key.
        if (null == args) {
            throw new IllegalArgumentException("缺少礼包参数");
        }
        gift = args.getParcelable("gift");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyBaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyBaseDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.notify_gift_receive_dialog, null);
        builder.setView(v);
        // The code text is filled into the inflated view once the dialog has been built from it,
        // so both the dialog and the text refer to the same view tree.
        AlertDialog dialog = builder.create();
        ((TextView) v.findViewById(R.id.tv_code)).setText(gift.getCode());
        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        v.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first. Copying and launching then use the activity
                // captured in onCreate instead of calling getActivity again.
                dismiss();
                TextUtil.copyToClipboard(activity, "", gift.getCode());
                // TextUtils.isEmpty treats null and "" alike, so a gift without a display URL only
                // has its code copied.
                if (!TextUtils.isEmpty(gift.getDisplayUrl())) {
                    GameLauncher.launch(activity, gift.getDisplayUrl());
                }
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
