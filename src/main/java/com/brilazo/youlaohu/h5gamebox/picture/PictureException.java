/*
 * Unchecked wrapper that carries another throwable as its cause.
 */
package com.brilazo.youlaohu.h5gamebox.picture;

public class PictureException extends RuntimeException {
  public PictureException(Throwable cause) {
    super(cause);
  }
}
