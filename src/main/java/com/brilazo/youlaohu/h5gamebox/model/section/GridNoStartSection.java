/*
 * A section holder tagged GRID_NO_START whose value is a list of GameInfo. setTitle and getTitle
 * go through the holder's message, so the title and the games are stored separately and either can
 * be set alone.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

public class GridNoStartSection extends ValueHolder<List<GameInfo>>{

    public GridNoStartSection(){
        info = SectionType.GRID_NO_START;
    }

    /** The title is kept in the holder's message. */
    public void setTitle(String title) {
        setMessage(title);
    }

    public String getTitle() {
        return getMessage();
    }

    public void setGames(List<GameInfo> games) {
        setValue(games);
    }

    public List<GameInfo> getGames() {
        return getValue();
    }
}
