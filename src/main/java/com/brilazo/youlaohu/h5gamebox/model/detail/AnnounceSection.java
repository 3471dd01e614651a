/*
 * A section holder that tags itself as ANNOUNCE in its constructor and returns its held
 * OrderRecord through getRecord.
 */
package com.brilazo.youlaohu.h5gamebox.model.detail;

import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
* 公告信息
*/
public class AnnounceSection extends ValueHolder<OrderRecord>{
    public AnnounceSection(){
        info = SectionType.ANNOUNCE;
    }

    public OrderRecord getRecord() {
        return getValue();
    }
}
