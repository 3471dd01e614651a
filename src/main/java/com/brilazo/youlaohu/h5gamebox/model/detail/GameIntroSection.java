/*
 * A section holder tagged GAME_INTRO whose held String value is the introduction text returned by
 * getIntro.
 */
package com.brilazo.youlaohu.h5gamebox.model.detail;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

/**
* 游戏简介的section
*/
public class GameIntroSection extends ValueHolder<String> {
    public GameIntroSection() {
        info = SectionType.GAME_INTRO;
    }

    public String getIntro() {
        return getValue();
    }
}
