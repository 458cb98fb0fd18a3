package org.cocos2dx.javascript.akinter;

/**
 * One item of "packageList" in the ad server's answer, as Gson reads it.
 */
public class AdPackageDownLoadInfo {
    private String url;
    private String sha1;
    private String index;
    private String pkg_name;
    private String ad_id;

    public String getUrl() {
        return url;
    }

    public String getSha1() {
        return sha1;
    }

    public String getIndex() {
        return index;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getAd_id() {
        return ad_id;
    }
}
