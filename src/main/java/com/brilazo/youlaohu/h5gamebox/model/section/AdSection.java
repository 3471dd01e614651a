/*
 * A section holder tagged AD whose value is a single GameLink, stored by setGameLink and read back
 * by getLink.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.model.GameLink;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
 * 广告section，数据由GameLink封装
 */
public class AdSection extends ValueHolder<GameLink>{

    public AdSection(){
        this.info = SectionType.AD;
    }

    public void setGameLink(GameLink link) {
        setValue(link);
    }

    public GameLink getLink() {
        return getValue();
    }
}
