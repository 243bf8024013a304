/*
 * A data bean with eight private properties that are reached only through getters and setters: an
 * int id, the strings fid, name, ffile, fimage and filePath, a boolean isStoreSd, and a Long
 * isshowads that starts at 0. @Keep stops code shrinking from renaming or removing the class or
 * its members.
 */
package com.calritia.photoframe;

import androidx.annotation.Keep;

@Keep
public class OnlineTTF {

    private int id;
    private String fid;
    private String name;
    private String ffile;
    private String fimage;
    private boolean isStoreSd;
    private String filePath;
    /**
     * This is a boxed Long that starts at 0 rather than null, so getIsshowads returns 0 until it
     * is set, although setIsshowads can still store null.
     */
    private Long isshowads = 0l;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFfile() {
        return ffile;
    }

    public void setFfile(String ffile) {
        this.ffile = ffile;
    }

    public String getFimage() {
        return fimage;
    }

    public void setFimage(String fimage) {
        this.fimage = fimage;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getIsshowads() {
        return isshowads;
    }

    public void setIsshowads(Long isshowads) {
        this.isshowads = isshowads;
    }

    /**
     * The accessors are named isStoreSd and setStoreSd, the boolean property form, rather than
     * getIsStoreSd.
     */
    public boolean isStoreSd() {
        return isStoreSd;
    }

    public void setStoreSd(boolean isStoreSd) {
        this.isStoreSd = isStoreSd;
    }
}
