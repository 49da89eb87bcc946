/*
 * Template record holding a name and its like and share counts, with getters only. It is
 * Serializable so it can travel between screens as the templateBean intent extra.
 */
package com.obvevex.model.mini.bean;

import java.io.Serializable;

public class TemplateBean implements Serializable {
    private String name;
    private long likeRecord;
    private long shareRecord;

    public String getName() {
        return name;
    }

    public long getLikeRecord() {
        return likeRecord;
    }

    public long getShareRecord() {
        return shareRecord;
    }
}
