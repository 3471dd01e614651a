/*
 * Detects listed words in text using a character trie. loadWords reads the asset
 * sensitiveword.txt, one word per line, in an AsyncTask. buildWordTree turns the lines into nested
 * HashMaps and publishes them through the volatile wordTree field in one assignment.
 * containsSensitiveWord and matchLength only read that tree, and they report no match until
 * loading has finished.
 */
package com.brilazo.youlaohu.h5gamebox.sensitive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词过滤.
 */
public class SensitiveWordChecker {
    private final String tag = "SensitiveWordFilter";

    /**
     * Any matchType other than MIN_MATCH_TYPE is treated as maximum matching. These fields are not
     * final.
     */
    public static int MIN_MATCH_TYPE = 1;
    public static int MAX_MATCH_TYPE = 2;

    /**
     * Each node maps a Character to its child node, and maps the String key "isEnd" to "1" where a
     * word ends or "0" otherwise. Because the key types differ, "isEnd" never collides with a
     * character.
     */
    volatile Map wordTree;

    public void init(Context context) {
        loadWords(context);
    }

    public void loadWords(Context context) {
        LoadWordsTask task = new LoadWordsTask(context);
        // From API 11 on, THREAD_POOL_EXECUTOR lets the load run in parallel with other
        // AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "sensitiveword.txt");
        } else {
            task.execute("sensitiveword.txt");
        }
    }

    class LoadWordsTask extends AsyncTask<String, Void, Void> {
        Context context;

        public LoadWordsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            return readWordFile(params);
        }

        protected Void readWordFile(String... params) {
            long beginTs = System.currentTimeMillis();

            String path = params[0];
            Set<String> set = new HashSet<>();
            BufferedReader bufferedReader = null;
            // A failure anywhere in reading or building is swallowed, and wordTree keeps its
            // previous value, which is null if no load has succeeded.
            try {
                InputStreamReader read = new InputStreamReader(context.getResources().getAssets().open(path));
                bufferedReader = new BufferedReader(read);
                StringBuilder lineText = new StringBuilder();
                String part = null;
                // Each line is one word. The set drops duplicate lines, and an empty line adds no
                // path to the tree.
                while ((part = bufferedReader.readLine()) != null) {
                    set.add(part);
                }

                buildWordTree(set);

                long endTs = System.currentTimeMillis();
            } catch (Exception e) {

            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

    }

    private void buildWordTree(Set<String> set) {
        // The tree is built on a local map and assigned to wordTree only when complete, so readers
        // never see a half-built tree.
        Map tree = new HashMap(set.size());

        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Map nowMap = tree;
            for (int j = 0; j < key.length(); j++) {
                char keyChar = key.charAt(j);
                Object wordMap = nowMap.get(keyChar);

                if (wordMap != null) {
                    nowMap = (Map) wordMap;
                } else {
                    Map<String, String> newWordMap = new HashMap<String, String>();
                    newWordMap.put("isEnd", "0");
                    nowMap.put(keyChar, newWordMap);
                    nowMap = newWordMap;
                }
                // The last character's node is marked "1" even if the node already existed. For
                // example, adding "ab" after "abc" marks b's node as a word end.
                if (j == key.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }
        wordTree = tree;
    }

    public boolean containsSensitiveWord(String txt, int matchType) {
        boolean containsSensitiveWords = false;
        // Tries every start index and does not stop at the first hit. It returns true if any start
        // index gives a nonzero match.
        for (int i = 0; i < txt.length(); i++) {
            int matchNum = matchLength(txt, i, matchType);
            if (matchNum > 0) {
                containsSensitiveWords = true;
            }
        }
        return containsSensitiveWords;
    }

    /**
     * Returns how many characters were walked from beginIndex once a word end has been reached, or
     * 0 otherwise. For example, with the word "ab", the text "xaby" at index 1 walks a and then b,
     * and returns 2.
     */
    public int matchLength(String txt, int beginIndex, int matchType) {
        int matchLength = 0;
        if (wordTree == null || wordTree.size() == 0) {
            return 0;
        }
        Map nowMap = wordTree;
        boolean sensitiveWord = false;

        for (int i = beginIndex; i < txt.length(); i++) {
            char word = txt.charAt(i);
            nowMap = (Map) nowMap.get(word);
            if (nowMap == null) {
                break;
            }

            matchLength++;
            if ("1".equals(nowMap.get("isEnd"))) {
                sensitiveWord = true;
                // Minimum matching stops at the first word end. Otherwise the walk continues for
                // as long as the tree has a child for the next character.
                if (MIN_MATCH_TYPE == matchType) {
                    break;
                }
            }
        }

        // Matches shorter than two characters are discarded, so a one-character word never counts.
        if (matchLength < 2 || !sensitiveWord) {
            return 0;
        }

        return matchLength;
    }

}
