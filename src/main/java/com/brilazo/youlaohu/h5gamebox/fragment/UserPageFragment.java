/*
 * Shows the user page as a single vertical list and refreshes its first item when account or
 * refresh broadcasts arrive. A local broadcast receiver is registered in onCreate and removed in
 * onDestroy, so it lives longer than the view. Most actions refresh the first item at once. The
 * refresh-on-resume action is pushed onto a stack while the fragment is not resumed, and onResume
 * replays it by posting it to a handler.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.adapter.MineAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.constants.ActionConstants;

import java.util.Stack;

public class UserPageFragment extends VisibilityFragment {
    private final String tag = "UserPageFragment";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MineAdapter adapter;
    /**
     * Holds the deferred refreshes and is created on the first deferred action. onResume pops one
     * entry per resume, so any further entries wait for later resumes.
     */
    Stack<Runnable> pendingActions;

    class UserPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Read once, when the broadcast is delivered, to decide whether the resume-only
            // refresh can run now.
            final boolean isResumd = isResumed();
            String action = intent.getAction();
            if (AccountManager.userChangeAction.equals(action)
                    || ActionConstants.refreshNowAction.equals(action)) {
                // Position 0 is the item redrawn for every handled action.
                adapter.notifyItemChanged(0);
            } else if (AccountManager.loginSuccessAction.equals(action)) {
                adapter.notifyItemChanged(0);
            } else if (AccountManager.loginOutAction.equals(action)) {
                adapter.notifyItemChanged(0);
            } else if (ActionConstants.refreshOnResumeAction.equals(action)) {
                // While the fragment is not resumed, the refresh is stored instead of run and is
                // taken up in onResume.
                if (!isResumd) {
                    // deferred until the fragment is resumed again
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(0);
                        }
                    };
                    if (pendingActions == null) {
                        pendingActions = new Stack<Runnable>();
                    }
                    pendingActions.add(r);
                } else {
                    adapter.notifyItemChanged(0);
                }
            }
        }
    }

    private UserPageReceiver receiver;
    public UserPageFragment() {
    }


    private void registerReceiver2() {
        receiver = new UserPageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountManager.userChangeAction);
        filter.addAction(ActionConstants.refreshNowAction);
        filter.addAction(ActionConstants.refreshOnResumeAction);
        filter.addAction(AccountManager.loginSuccessAction);
        filter.addAction(AccountManager.loginOutAction);
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        registerReceiver2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when registration never ran; the same manager instance is used to unregister.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingActions != null && pendingActions.size() > 0) {
            // Only the most recently pushed action is taken, because a stack returns the latest
            // deferral first.
            Runnable r1 = pendingActions.pop();
            if (r1 != null) {
                // Posted rather than run directly, so it runs after onResume returns, on the
                // thread whose looper the new Handler uses.
                new Handler().post(r1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_page2, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginDecoration());
        // The adapter is created here, once the view exists; the receiver calls it for every
        // refresh.
        adapter = new MineAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);
    }
}
