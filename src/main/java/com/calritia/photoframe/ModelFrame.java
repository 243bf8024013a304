package com.calritia.photoframe;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ModelFrame implements Serializable {

    public String fid;
    public String furl;
    public String fdir;
    public String fthumburl;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUrl() {
        return furl;
    }

    public void setUrl(String furl) {
        this.furl = furl;
    }

    public String getDir() {
        return fdir;
    }

    public void setDir(String fdir) {
        this.fdir = fdir;
    }

    public String getFthumburl() {
        return fthumburl;
    }

    public void setFthumburl(String fthumburl) {
        this.fthumburl = fthumburl;
    }



}
