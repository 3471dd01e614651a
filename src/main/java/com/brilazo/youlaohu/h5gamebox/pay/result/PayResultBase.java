/*
 * Empty class with no fields or methods.
 */
package com.brilazo.youlaohu.h5gamebox.pay.result;

public class PayResultBase {
}
