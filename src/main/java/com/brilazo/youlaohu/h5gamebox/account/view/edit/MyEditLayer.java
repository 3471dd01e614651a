/*
 * An input field built from an EditText inside a TextInputLayout, with an optional leading icon
 * and a clear button. The child views are found by id in onFinishInflate, so the inflated layout
 * must contain those ids and most methods work only after inflation. While the field has focus and
 * holds text, the clear icon is shown and the text's right padding is widened so typing does not
 * run under it; losing focus hides the icon and runs validate. Validation asks an optional
 * InputChecker for a message and shows it as the TextInputLayout error, and an outside focus
 * listener is called after the internal handling.
 */
package com.brilazo.youlaohu.h5gamebox.account.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

/**
 * 编辑框
 */

public class MyEditLayer extends RelativeLayout {

    boolean pending = false;

    ImageView iconView;
    ImageView cleanView;
    EditText editText;
    /**
     * When null, validate accepts any input and sets no error.
     */
    InputChecker inputChecker;
    TextInputLayout inputLayout;
    /**
     * Called after the clear-icon and validation handling on every focus change of the EditText.
     */
    OnFocusChangeListener focusChangeListener;

    public MyEditLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the other three paddings and reserves a fixed 48 dp on the right for the clear icon.
     */
    private void showCleanIcon() {
        int top = editText.getPaddingTop();
        int bottom = editText.getPaddingBottom();
        int left = editText.getPaddingLeft();
        int right = AppUtils.dpToPx(getContext(), 48);
        editText.setPadding(left, top, right, bottom);

        cleanView.setVisibility(VISIBLE);
    }

    /**
     * Sets the right padding to 0 rather than to a saved value, while the other three paddings are
     * kept.
     */
    private void hideCleanIcon() {
        int top = editText.getPaddingTop();
        int bottom = editText.getPaddingBottom();
        int left = editText.getPaddingLeft();
        editText.getPaddingRight();

        int right = 0;
        editText.setPadding(left, top, right, bottom);

        cleanView.setVisibility(GONE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * With a checker, its message is set as the error and the result is true only when that
     * message is empty; for example, a checker returning null clears the error and returns true,
     * while one returning a text shows it and returns false.
     */
    public boolean validate() {

        Editable inputText = editText.getText();
        if (inputChecker != null) {
            String errorMsg = inputChecker.getError(inputText);
            inputLayout.setError(errorMsg);
            if (TextUtils.isEmpty(errorMsg)) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    public ImageView getIvClean() {
        return cleanView;
    }

    public ImageView getIvIcon() {
        return iconView;
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The casts and later calls assume these ids exist in the inflated children; a missing one
        // fails as soon as it is used below.
        iconView = ((ImageView) findViewById(R.id.iv_icon));
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout);
        editText = (EditText) findViewById(R.id.edittext);
        cleanView = (ImageView) findViewById(R.id.iv_clean);

        // The floating hint of the layout is turned off; setHint writes the hint straight to the
        // EditText.
        inputLayout.setHintEnabled(false);
        // The leading icon stays hidden until setShowIcon(true) is called.
        iconView.setVisibility(GONE);

        //创建清理图标
        int sizes = getContext().getResources().getDimensionPixelOffset(R.dimen.clean_icon_size);

        int resId = R.raw.ic_close_20px;

        int normalImageColor = getContext().getResources().getColor(R.color.clean_icon_def_color);
        int pressImageColor = getContext().getResources().getColor(R.color.clean_icon_press_color);

        // The same raw picture is drawn in two colours, one for the normal state and one for the
        // pressed state, and the selector picks between them by pressed state.
        StateListDrawable selector = new StateListDrawable();

        PictureDrawable normalPic = PictureDrawables.createPictureDrawable(getContext(), resId, Color.BLACK,
                normalImageColor, sizes, sizes);
        PictureDrawable pressPic = PictureDrawables.createPictureDrawable(getContext(), resId, Color.BLACK,
                pressImageColor, sizes, sizes);

        selector.addState(new int[]{-android.R.attr.state_pressed}, normalPic);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressPic);

        // A software layer is used so the picture-based drawables render on hardware-accelerated
        // windows, where drawPicture was not supported on older API levels.
        if (Build.VERSION.SDK_INT >= 11) {
            cleanView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        cleanView.setImageDrawable(selector);

        cleanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty Editable, which hides the
                // icon again.
                editText.setText("");
            }
        });

        // This replaces any focus listener set directly on the EditText; outside code should use
        // setEditFocusChangeListener so it is chained after this one.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Editable editable = editText.getText();
                    if (editable != null && editable.length() > 0) {
                        showCleanIcon();
                    } else {
                        hideCleanIcon();
                    }
                } else {
                    hideCleanIcon();
                    // Leaving the field shows any error right away, without waiting for a submit.
                    validate();
                }

                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a focused field shows the icon, so setText while unfocused leaves it
                // hidden.
                if (editText.hasFocus()) {
                    if (s != null && s.length() > 0) {
                        showCleanIcon();
                    } else {
                        hideCleanIcon();
                    }
                }
            }
        });

        // Starts with the icon hidden and the right padding at 0 until the field gains focus with
        // text.
        hideCleanIcon();
    }

    public void setEditFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setError(CharSequence error) {
        inputLayout.setError(error);
    }

    public void setErrorEnabled(boolean enabled) {
        inputLayout.setErrorEnabled(enabled);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setImageDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setInputChecker(InputChecker inputChecker) {
        this.inputChecker = inputChecker;
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * The null check lets this be called before inflation, when it simply does nothing.
     */
    public void setShowIcon(boolean show) {

        if (iconView != null) {
            if (show) {
                iconView.setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
            }
        }
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Return null or an empty string for valid input; any other text is shown as the error.
     */
    public interface InputChecker {
        String getError(Editable editText);
    }

}
