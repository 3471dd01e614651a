/*
 * Checks that SensitiveWordChecker flags names that contain a listed word and passes names that
 * contain none.
 */
package com.brilazo.youlaohu.h5gamebox.sensitive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.brilazo.youlaohu.h5gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordCheckerTest {

    @Test
    public void flagsListedWordsAnywhereAndPassesOtherNames() throws Exception {
        final SensitiveWordChecker checker = new SensitiveWordChecker();
        checker.init(RuntimeEnvironment.getApplication());
        // The word list may still be loading after init returns, so the first check is polled
        // until it reports a hit; the later checks rely on loading being done.
        assertTrue(Screens.waitFor(() -> checker.containsSensitiveWord("我是管理员", 0), 5000));

        // A word found inside a longer name counts as well.
        assertTrue(checker.containsSensitiveWord("官方客服小王", 0));
        assertFalse(checker.containsSensitiveWord("快乐玩家", 0));
        // 管理, a prefix of the flagged 管理员, is not flagged, so part of a word is not enough.
        assertFalse(checker.containsSensitiveWord("管理", 0));
    }
}
