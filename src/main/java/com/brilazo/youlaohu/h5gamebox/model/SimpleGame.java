package com.brilazo.youlaohu.h5gamebox.model;

/**
 * Simple Game
 */
public class SimpleGame extends GameBase {
}
