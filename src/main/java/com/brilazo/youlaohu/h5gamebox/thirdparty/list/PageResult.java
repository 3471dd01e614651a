/*
 * Holds one page of a list response: a success flag, a message, a key, page counters, the items
 * and an untyped extra data object. It is filled through the setters and parsePaging.
 * ListDataHelper reads isSuccess, getItems, getMessage and hasMore, and hasMore decides whether
 * more pages are requested.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageResult<T> {

    /**
     * 返回结果
     */
    boolean success;
    /**
     * 错误信息
     */
    String message;
    /**
     * 业务相关key
     */
    String key;
    /**
     * 当前页数
     */
    int currentPage;
    /**
     * 总页数
     */
    int totalPages;
    /**
     * 每次请求返回的条数
     */
    int pageSize;

    List<T> items;

    private Object data;

    /**
     * The key is stored as given; within this class only getKey reads it.
     */
    public PageResult(String key) {
        this.key = key;
    }

    public PageResult() {
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * A missing or JSON-null key counts as 0, and the total is read from "totalPage". A present
     * value that getInt cannot convert throws JSONException. Example:
     * {"currentPage":2,"totalPage":5} gives page 2 of 5, so hasMore is true.
     */
    public void parsePaging(JSONObject json) throws JSONException {
        if(!json.isNull("currentPage")) {
            setCurrentPage(json.getInt("currentPage"));
        } else {
            setCurrentPage(0);
        }

        if (!json.isNull("totalPage")) {
            setTotalPages(json.getInt("totalPage"));
        } else {
            setTotalPages(0);
        }

    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public Object getData() {
        return data;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getKey() {
        return key;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<T> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * A negative total returns true. Otherwise it returns false once currentPage reaches
     * totalPages, e.g. 3 of 3, or 0 of 0.
     */
    public boolean hasMore() {
        if (totalPages < 0) {
            return true;
        }
        return currentPage < totalPages;
    }
}
