/*
 * A section holder tagged SLIDE whose value is a list of GameLink. getItems and getLinks both
 * return the same stored list, which setItems writes.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.model.GameLink;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

/**
* 滚动图片的section，数据为GameLink集合
 */
public class SlideSection  extends ValueHolder<List<GameLink>>{

    public SlideSection(){
        super();
        info = SectionType.SLIDE;
    }

    public void setItems(List<GameLink> items) {
        setValue(items);
    }

    public List<GameLink> getItems() {
        return getValue();
    }

    public List<GameLink> getLinks() {
        return getValue();
    }
}
