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
}
