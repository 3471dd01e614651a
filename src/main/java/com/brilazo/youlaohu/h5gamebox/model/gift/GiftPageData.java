/*
 * Groups gifts for an expandable list. setItems stores the children and, when the list is
 * non-empty, copies the first element's game id, game name and logo into title, subtitle and date.
 * The group reports itself as not expandable, and getCount returns 0 for a null list.
 */
package com.brilazo.youlaohu.h5gamebox.model.gift;

import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableGroup;

import java.util.List;

/**
 * 礼包数据
 */
public class GiftPageData implements ExpandableGroup {

    private String title;
    private String subtitle;
    private String date;
    private List<?> items;//礼包的详情

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<?> items) {
        this.items = items;
        if (this.items != null && this.items.size() > 0) {
            // The first element is cast to GiftItem, so the list must hold GiftItem objects or
            // this cast throws ClassCastException.
            GiftItem gift = (GiftItem)this.items.get(0);
            setTitle(gift.getGameId());//设置game
            setSubtitle(gift.getGameName());
            setDate(gift.getLogo());
        }
    }

    public String getDate() {
        return date;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public List<?> getChildItems() {
        return this.items;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
