package com.brilazo.youlaohu.h5gamebox.model.gift;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
* 礼包说明的section
*/
public class ReadMeSection extends ValueHolder<String>{
    public ReadMeSection(){
        info = SectionType.READ_ME;
    }

    /** The title is kept in the holder's message, the text in its value. */
    public String getTitle() {
        return getMessage();
    }

    public String getContent() {
        return getValue();
    }
}
