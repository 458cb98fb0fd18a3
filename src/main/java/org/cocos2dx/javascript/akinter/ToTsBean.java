/*
 * Carries data to the game's script in one of two shapes, one per constructor: the ad answer, or
 * the place and user info.
 */
package org.cocos2dx.javascript.akinter;

/**
 * What the game's script gets as JSON (Gson leaves out the fields a constructor does not set).
 */
public class ToTsBean {
    /**
     * Parallel arrays: the same position in each describes one package, as the ad test checks with
     * racer paired with ad id 102 and index 2.
     */
    private String[] packageurlListArray;
    private String[] sha1ListArray;
    private String[] indexListArray;
    private String[] pckNListArray;
    private String[] adIdListArray;
    /**
     * Boxed so that it stays null, and is left out, in the place-info shape.
     */
    private Integer backshowAkInterTime;
    private String lang;
    private String country;
    private String user_id;
    private String pkgName;

    public ToTsBean(String[] packageurlListArray, String[] sha1ListArray, String[] indexListArray,
                    String[] pckNListArray, String[] adIdListArray, int backshowAkInterTime) {
        this.packageurlListArray = packageurlListArray;
        this.sha1ListArray = sha1ListArray;
        this.indexListArray = indexListArray;
        this.pckNListArray = pckNListArray;
        this.adIdListArray = adIdListArray;
        this.backshowAkInterTime = backshowAkInterTime;
    }

    public ToTsBean(String lang, String country, String user_id, String pkgName) {
        this.lang = lang;
        this.country = country;
        this.user_id = user_id;
        this.pkgName = pkgName;
    }
}
