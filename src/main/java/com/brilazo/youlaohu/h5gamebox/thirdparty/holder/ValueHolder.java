/*
 * Generic base holder that pairs one value of type T with a message string and a public
 * section-type tag, with subclasses reaching the value through the protected field.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.holder;

import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;

public abstract class ValueHolder<T> {
    public SectionType info;

    private String message;

    protected T value;

    public void setValue(T value) {
        this.value = value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
