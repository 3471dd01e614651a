/*
 * A section holder tagged STICKY_TITLE. Its title passes through setTitle and getTitle, and this
 * class never touches the inherited String value.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
 * 标题section
 */
public class StickyTitleSection extends ValueHolder<String> {

    public StickyTitleSection(){
        super();
        info = SectionType.STICKY_TITLE;
    }

    /** The title is kept in the holder's message. */
    public void setTitle(String title) {
        setMessage(title);
    }

    public String getTitle() {
        return getMessage();
    }
}
