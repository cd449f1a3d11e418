/*
 * Holds one category record: its id, name, priority and thumbnail list string, set once in the
 * constructor and read back through getters. The constructor takes cid before cname.
 */
package com.zenvoro.vrface.funton.pojo;

public class Category {
    public String cname;
    public Integer cid;
    public Integer priority;

    public String thumblist;

    public Category(Integer cid, String cname, Integer priority, String thumblist) {
        this.cname = cname;
        this.cid = cid;
        this.priority = priority;
        this.thumblist = thumblist;
    }

    public String getName() {
        return cname;
    }
    public String getThumblist() {
        return thumblist;
    }
    public Integer getid() {
        return cid;
    }
    public Integer getpriority() {
        return priority;
    }
}
