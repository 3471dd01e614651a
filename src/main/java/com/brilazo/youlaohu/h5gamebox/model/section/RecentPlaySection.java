/*
 * A section holder tagged RECENT_PLAY whose value is a list of GameInfo. setTitle and getTitle go
 * through the holder's message, so the title and the games are stored separately and either can be
 * set alone.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

/**
 *最近玩过
 */
public class RecentPlaySection  extends ValueHolder<List<GameInfo>>{
    public RecentPlaySection(){
        info = SectionType.RECENT_PLAY;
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
