/*
 * A section holder tagged A_GAME_L that wraps one GameInfo. It adds its own selected flag, which
 * is false on creation and is kept separate from the held game.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

public class GameLargeSection extends ValueHolder<GameInfo>{

    private boolean selected = false;

    public GameLargeSection(){
        info = SectionType.A_GAME_L;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGame(GameInfo game) {
        setValue(game);
    }

    public GameInfo getGame() {
        return getValue();
    }
}
