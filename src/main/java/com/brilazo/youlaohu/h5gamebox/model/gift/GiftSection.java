/*
 * A section holder tagged GIFT that wraps one GiftItem; setGift and getGift forward to the
 * inherited value.
 */
package com.brilazo.youlaohu.h5gamebox.model.gift;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
 * 礼包的封装section
 */
public class GiftSection  extends ValueHolder<GiftItem>{
    public GiftSection(){
        info = SectionType.GIFT;
    }

    public void setGift(GiftItem gift) {
        setValue(gift);
    }

    public GiftItem getGift() {
        return getValue();
    }
}
