/*
 * A section holder tagged GIFT_DETAIL_HEAD that stores one GiftItem as its value; setGift and
 * getGift simply forward to setValue and getValue.
 */
package com.brilazo.youlaohu.h5gamebox.model.gift;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
* 礼包详情的section
*/
public class GiftDetailHeadSection extends ValueHolder<GiftItem> {
    public GiftDetailHeadSection() {
        info = SectionType.GIFT_DETAIL_HEAD;
    }

    public void setGift(GiftItem gift) {
        setValue(gift);
    }

    public GiftItem getGift() {
        return getValue();
    }
}
