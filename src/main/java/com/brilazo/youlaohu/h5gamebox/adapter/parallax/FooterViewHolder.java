/*
 * Drives a list footer made of a loading, an error and an end section. The show and hide methods
 * set the whole footer row and each section visible or gone in one step, and at most one section
 * is visible. The error section shows the given message, or an empty default when none is given. A
 * zero offset is reported to the parallax divider.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider.OffsetProvider;

public class FooterViewHolder extends RecyclerView.ViewHolder implements OffsetProvider {
    View loadingLayout;
    View errorLayout;
    View endLayout;

    TextView errorMessage;
    View reloadButton;

    String defaultErrorMessage;

    public FooterViewHolder(View footer) {
        super(footer);
        // A footer with no layout params gets full width and wrap-content height so the
        // RecyclerView can measure it.
        if (footer.getLayoutParams() == null) {
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The footer layout must contain all five ids, because the show and hide methods use these
        // fields without null checks.
        loadingLayout = footer.findViewById(R.id.loading_layout);
        errorLayout = footer.findViewById(R.id.error_layout);
        endLayout = footer.findViewById(R.id.end_layout);
        errorMessage = (TextView) footer.findViewById(R.id.tv_err_msg);
        reloadButton = footer.findViewById(R.id.reload);

        defaultErrorMessage = "";
    }

    /**
     * Hides the row and every section; resetLayouts below has the same effect.
     */
    public void hideLayouts() {
        itemView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }

    public void resetLayouts() {
        itemView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }

    @Override
    public int getOffset() {
        return 0;
    }

    public void setReloadListener(View.OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
    }

    public void showError(String msg) {
        itemView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.GONE);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to defaultErrorMessage.
        if (!TextUtils.isEmpty(msg)) {
            errorMessage.setText(msg);
        } else {
            errorMessage.setText(defaultErrorMessage);
        }
    }

    public void showLoading() {
        itemView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }
}
