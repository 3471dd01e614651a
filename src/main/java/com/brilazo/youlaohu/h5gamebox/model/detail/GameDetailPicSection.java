/*
 * A section holder tagged GAME_DETAIL_PIC whose value is a list of picture strings, read back
 * through getPics.
 */
package com.brilazo.youlaohu.h5gamebox.model.detail;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

/**
 * 游戏详情图片
 */
public class GameDetailPicSection extends ValueHolder<List<String>> {
    public GameDetailPicSection() {
        info = SectionType.GAME_DETAIL_PIC;
    }

    public List<String> getPics() {
        return getValue();
    }
}
