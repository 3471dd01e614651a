/*
 * Holds two public, mutable strings, first and second, with no behaviour.
 */
package com.brilazo.youlaohu.h5gamebox.account.model;

/**
 * 字符串对
 */
public class StringPair
{
    public String first;
    
    public String second;
}
