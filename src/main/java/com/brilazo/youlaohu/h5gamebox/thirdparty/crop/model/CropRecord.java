/*
 * Serializable record of a file's path, name and modified time; two records are equal when their
 * paths match, ignoring case.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.crop.model;

import java.io.Serializable;

public class CropRecord implements Serializable {

    public CropRecord(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.modifiedTime = time;
    }

    public CropRecord() {

    }

    public String path;

    public String name;

    public long modifiedTime;

    @Override
    public boolean equals(Object o) {
        boolean result ;
        // An argument of another type makes the cast throw ClassCastException, which is caught,
        // and the check falls back to Object's identity comparison.
        try {
            CropRecord r = (CropRecord) o;
            result = this.path.equalsIgnoreCase(r.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            result = super.equals(o);
        }

        return result;
    }
}
