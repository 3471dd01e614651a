/*
 * Lists the screen section kinds with numeric codes 5 to 18, and each constant gets a lowercase
 * label in its constructor.
 */
package com.brilazo.youlaohu.h5gamebox.model.section;

/**
 * app界面类型
*/
public enum SectionType {

    STICKY_TITLE(5), SLIDE(6), A_GAME_L(7), GRID_START(8), GRID_NO_START(9), A_GAME_S(10), AD(11), RECENT_PLAY(12),
    GAME_DETAIL_PIC(13), GAME_INTRO(14), ANNOUNCE(15), GIFT(16), READ_ME(17), GIFT_DETAIL_HEAD(18);

    String label; //描述标签
    String names[] = {"sticky_title", "slide", "a_game_l", "grid_start", "grid_no_start",
            "a_game_s", "ad", "recent_play", "game_detail_pic", "game_intro", "announce",
    "gift","read_me","gift_detail_head"};

    int code;

    private SectionType(int code) {
        this.code = code;
        // The label is names[code − 5]; for example, A_GAME_L with code 7 reads names[2], which is
        // "a_game_l". Codes must stay in 5..18 and follow the order of names.
        label = names[code - 5];
    }

    /**
     * 返回类型值
     */
    public int getCode() {
        return code;
    }
}
