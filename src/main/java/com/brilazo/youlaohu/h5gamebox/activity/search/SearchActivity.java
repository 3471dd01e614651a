/*
 * Runs the in-app game search screen: a custom action bar holds a search field, a clear button, a
 * search icon and a back button, and one container shows either hot searches or a game list for a
 * query. Every query, whether from the keyboard's search key, the search icon or a "word" intent
 * extra, goes through search. It rejects empty text with a toast and otherwise swaps a query-bound
 * game list into the container. Both content fragments use the tag "content", and onStart checks
 * that tag so the hot-search list is added only when nothing else is showing.
 */
package com.brilazo.youlaohu.h5gamebox.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.SearchHotFragment;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchListener {

    private final String title = "游老虎搜索";
    /**
     * Last accepted query; seeded from the "word" intent extra in onCreate and overwritten by each
     * non-empty search.
     */
    private String searchWord;
    /**
     * Set to this activity in onCreate before initActionBar runs, since the icon sizing and colour
     * lookups there read it.
     */
    private Context context;
    /**
     * Guards onStart so this instance tries to add the hot-search fragment at most once, even
     * across later stop and start cycles.
     */
    private boolean contentAdded = false;

    /**
     * Replaces whatever sits in the container with the hot-search list under the "content" tag;
     * commitAllowingStateLoss lets the commit go through even after state was saved, though such a
     * change may not survive a restore.
     */
    private void showContentFragment() {
        Fragment content = new SearchHotFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, content, "content");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts this screen from any context; a null context is ignored rather than causing an
     * exception.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Replaces the toolbar's title area with the custom search layout stretched to fill the bar
     * and wires each control in it; does nothing if no support action bar is set.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actionbar_custom_search_layout, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams
                    .MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, layoutParams);
            View homeBack = view.findViewById(R.id.home_back);

            ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
            int size24 = AppUtils.dpToPx(context, 24);
            int colorWhite = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, ivBack, R.raw.ic_back_topbar_24px, Color
                    .BLACK, colorWhite, size24, size24);

            AppCompatAutoCompleteTextView etvSearch = (AppCompatAutoCompleteTextView) view
                    .findViewById(R.id.etv_search);

            // Shows the clear button only while the field has text: typing "a" makes it visible
            // and deleting back to empty hides it again.
            etvSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ActionBar actionBar = getSupportActionBar();
                    View view = actionBar.getCustomView();
                    ImageView ivClean = (ImageView) view.findViewById(R.id.iv_clean);
                    if (TextUtils.isEmpty(s)) {
                        ivClean.setVisibility(View.GONE);
                    } else {
                        ivClean.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Makes the keyboard show a search key; the listener below consumes only that action
            // and returns false for the others so their default handling still applies.
            etvSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            etvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        CharSequence keyword = v.getText();
                        // Trimmed like the search icon, so a query of only spaces is rejected as
                        // empty by search.
                        String keywordStr = keyword.toString().trim();
                        search(keywordStr);
                        return true;
                    }
                    return false;
                }
            });

            homeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView ivClean = (ImageView) view.findViewById(R.id.iv_clean);
            int size20 = AppUtils.dpToPx(context, 20);
            PictureDrawables.setPictureToView(context, ivClean, R.raw.ic_close_20px, Color.BLACK,
                    Color.BLACK, size20, size20);
            ivClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionBar actionBar = getSupportActionBar();
                    android.view.View view = actionBar.getCustomView();
                    AppCompatAutoCompleteTextView etvSearch = (AppCompatAutoCompleteTextView) view
                            .findViewById(R.id.etv_search);
                    // Emptying the field also fires afterTextChanged above, which hides this
                    // button again.
                    etvSearch.setText("");
                }
            });

            // The search icon's click area submits the current field text trimmed, the same route
            // into search as the keyboard's search key.
            view.findViewById(R.id.view_action_search).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionBar actionBar = getSupportActionBar();
                    View view = actionBar.getCustomView();
                    AppCompatAutoCompleteTextView etvSearch = (AppCompatAutoCompleteTextView) view
                            .findViewById(R.id.etv_search);
                    Editable edit = etvSearch.getText();
                    String keywordStr = edit.toString().trim();
                    search(keywordStr);
                }
            });


            int colorToolbarTitle = getResources().getColor(R.color.toolbar_title_color_light);
            ImageView ivActionSearch = (ImageView) view.findViewById(R.id.iv_action_icon);
            PictureDrawables.setPictureToView(context, ivActionSearch, R.raw.ic_search_24px, Color
                    .BLACK, colorToolbarTitle, size24, size24);

        }
    }

    private void setupViews() {
    }

    @Override
    public void search(String word) {
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(context, R.string.empty_search_word, Toast.LENGTH_SHORT).show();
        } else {
            searchWord = word;
            ArrayList<String> keys = new ArrayList<String>(1);
            ArrayList<String> values = new ArrayList<String>(1);
            keys.add("search");
            values.add(word);
            Fragment fragment = GameListFragment.newInstance(ApiUrls.searchUrl, keys, values, false, false);
            FragmentManager manager = getSupportFragmentManager();
            List<Fragment> list = manager.getFragments();
            if (list != null) {

            }
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.container, fragment, "content");
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_search_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // An optional "word" extra opens the screen already searching; a recreated activity
            // gets the same intent, so it runs the search again.
            searchWord = intent.getStringExtra("word");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();
        setupViews();
        // This runs before onStart, which adds the hot-search fragment only when the container
        // holds no "content" fragment, so these results stay in view.
        if (!TextUtils.isEmpty(searchWord)) {
            search(searchWord);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking the tag as well as the flag keeps a restored or search-result fragment in
        // place: the manager restores tagged fragments after recreation, so a fresh instance whose
        // flag is still false skips the hot list.
        if (!contentAdded && getSupportFragmentManager().findFragmentByTag("content") == null) {
            contentAdded = true;
            showContentFragment();
        }
    }
}
