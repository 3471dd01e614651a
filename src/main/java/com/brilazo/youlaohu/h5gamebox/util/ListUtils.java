/*
 * Null-tolerant List helper, so callers can count a list without checking it for null first.
 */
package com.brilazo.youlaohu.h5gamebox.util;

import java.util.List;

/**
 * 与java.util.List相关的工具类
 */
public class ListUtils {

    // 返回list中元素的数量; 当list为null时, 返回值为 0
    public static int sizeOf(List list) {
        return list == null ? 0 : list.size();
    }
}
