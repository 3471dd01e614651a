/*
 * Shows a list with one row for each element of entries, and a tap on a row starts the Activity
 * class stored in that element. The adapter reads entries directly, so each row's position, item
 * and id all match the array index that launchEntry uses.
 */
package com.brilazo.youlaohu.h5gamebox.integrate;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityEntry extends ListActivity {

    /**
     * Adding an element here adds a row: the title becomes the row text and the class is the
     * Activity started for that row.
     */
    Entry[] entries = {
            new Entry("webview集成方式_加速", SDK_WebView_Accelerated.class),
    };

    class Entry {
        String title;
        Class<? extends Activity> activityClass;

        Entry(String title, Class activityClass) {
            this.title = title;
            this.activityClass = activityClass;
        }
    }

    /**
     * id is used as an array index, so it must be within 0..entries.length-1, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    void launchEntry(int id) {
        Intent intent = new Intent(this, entries[id].activityClass);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new EntryAdapter());
        getListView().setTextFilterEnabled(true);
    }

    class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new 100-pixel-high, centered TextView on every call and ignores
            // convertView, so no row view is reused.
            TextView tv = new TextView(parent.getContext());
            tv.setHeight(100);
            tv.setGravity(Gravity.CENTER);
            tv.setText(entries[position].title);
            return tv;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        launchEntry(position);
    }

}
