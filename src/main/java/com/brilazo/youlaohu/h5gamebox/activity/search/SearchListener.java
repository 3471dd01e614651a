/*
 * Callback contract that takes a query string and runs a search with it.
 */
package com.brilazo.youlaohu.h5gamebox.activity.search;

public interface SearchListener {
    public void search(String query);
}
