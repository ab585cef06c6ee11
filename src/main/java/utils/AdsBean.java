/*
 * The ad settings from the server: which networks and ad kinds are on, the AdMob and StartApp app
 * ids, StartApp's options, the refresh interval in minutes (auto_time), the failures allowed before
 * the StartApp fallback (failed_request), the short link and the time the settings were stored.
 * A new bean has everything off, zero and "", and no short link (null).
 */
package utils;

/**
 * A plain holder with one getter and setter per field and no checks of its own.
 * DBController.selectAdsData fills it from the stored JSON, reading each field under a key of the
 * same name with optBoolean, optInt or optString, so a key missing from the reply leaves the
 * starting value. Every boolean getter is named getX rather than isX.
 */
public class AdsBean {
    /**
     * One switch per network; the is_ flags below are separate from these, and the bean does not
     * tie them together.
     */
    private boolean active_admob;
    private boolean active_facebook;
    private boolean active_startapp;
    /**
     * Three app-wide switches, each read from the key of the same name; an absent key reads as
     * false.
     */
    private boolean return_ads;
    private boolean splash_ads;
    private boolean auto_inter;
    /**
     * Per-network flags for banner, inter, mrect and native across the three networks, twelve in
     * all; a missing key gives false.
     */
    private boolean is_admob_banner;
    private boolean is_admob_inter;
    private boolean is_admob_mrect;
    private boolean is_admob_native;
    private boolean is_fb_banner;
    private boolean is_fb_inter;
    private boolean is_fb_mrect;
    private boolean is_fb_native;
    private boolean is_startapp_banner;
    private boolean is_startapp_inter;
    private boolean is_startapp_mrect;
    private boolean is_startapp_native;
    /**
     * Read with optInt, so a missing or non-numeric key gives 0.
     */
    private int auto_time;
    private int failed_request;
    /**
     * The string fields start as "" so a fresh bean returns no null from these getters; the
     * setters store whatever they are given, null included.
     */
    private String admobAppid = "";
    private String startapp_app = "";
    /**
     * Filled from the stored row's my_update_time column, not from the JSON; it stays "" until
     * settings have been stored, which callers can use to tell that none are stored yet.
     */
    private String my_update_time = "";
    /**
     * Left null by default and set to null by selectAdsData when the key is absent, unlike the
     * other strings, so check it before use.
     */
    private String tiny_url;

    public boolean getActive_admob() {
        return active_admob;
    }

    public void setActive_admob(boolean active_admob) {
        this.active_admob = active_admob;
    }

    public boolean getActive_facebook() {
        return active_facebook;
    }

    public void setActive_facebook(boolean active_facebook) {
        this.active_facebook = active_facebook;
    }

    public boolean getActive_startapp() {
        return active_startapp;
    }

    public void setActive_startapp(boolean active_startapp) {
        this.active_startapp = active_startapp;
    }

    public boolean getReturn_ads() {
        return return_ads;
    }

    public void setReturn_ads(boolean return_ads) {
        this.return_ads = return_ads;
    }

    public boolean getSplash_ads() {
        return splash_ads;
    }

    public void setSplash_ads(boolean splash_ads) {
        this.splash_ads = splash_ads;
    }

    public boolean getAuto_inter() {
        return auto_inter;
    }

    public void setAuto_inter(boolean auto_inter) {
        this.auto_inter = auto_inter;
    }

    public boolean getIs_admob_banner() {
        return is_admob_banner;
    }

    public void setIs_admob_banner(boolean is_admob_banner) {
        this.is_admob_banner = is_admob_banner;
    }

    public boolean getIs_admob_inter() {
        return is_admob_inter;
    }

    public void setIs_admob_inter(boolean is_admob_inter) {
        this.is_admob_inter = is_admob_inter;
    }

    public boolean getIs_admob_mrect() {
        return is_admob_mrect;
    }

    public void setIs_admob_mrect(boolean is_admob_mrect) {
        this.is_admob_mrect = is_admob_mrect;
    }

    public boolean getIs_admob_native() {
        return is_admob_native;
    }

    public void setIs_admob_native(boolean is_admob_native) {
        this.is_admob_native = is_admob_native;
    }

    public boolean getIs_fb_banner() {
        return is_fb_banner;
    }

    public void setIs_fb_banner(boolean is_fb_banner) {
        this.is_fb_banner = is_fb_banner;
    }

    public boolean getIs_fb_inter() {
        return is_fb_inter;
    }

    public void setIs_fb_inter(boolean is_fb_inter) {
        this.is_fb_inter = is_fb_inter;
    }

    public boolean getIs_fb_mrect() {
        return is_fb_mrect;
    }

    public void setIs_fb_mrect(boolean is_fb_mrect) {
        this.is_fb_mrect = is_fb_mrect;
    }

    public boolean getIs_fb_native() {
        return is_fb_native;
    }

    public void setIs_fb_native(boolean is_fb_native) {
        this.is_fb_native = is_fb_native;
    }

    public boolean getIs_startapp_banner() {
        return is_startapp_banner;
    }

    public void setIs_startapp_banner(boolean is_startapp_banner) {
        this.is_startapp_banner = is_startapp_banner;
    }

    public boolean getIs_startapp_inter() {
        return is_startapp_inter;
    }

    public void setIs_startapp_inter(boolean is_startapp_inter) {
        this.is_startapp_inter = is_startapp_inter;
    }

    public boolean getIs_startapp_mrect() {
        return is_startapp_mrect;
    }

    public void setIs_startapp_mrect(boolean is_startapp_mrect) {
        this.is_startapp_mrect = is_startapp_mrect;
    }

    public boolean getIs_startapp_native() {
        return is_startapp_native;
    }

    public void setIs_startapp_native(boolean is_startapp_native) {
        this.is_startapp_native = is_startapp_native;
    }

    public int getAuto_time() {
        return auto_time;
    }

    public void setAuto_time(int auto_time) {
        this.auto_time = auto_time;
    }

    /**
     * Zero on a new bean and for a reply without the key.
     */
    public int getFailed_request() {
        return failed_request;
    }

    public void setFailed_request(int failed_request) {
        this.failed_request = failed_request;
    }

    public String getAdmobAppid() {
        return admobAppid;
    }

    public void setAdmobAppid(String admobAppid) {
        this.admobAppid = admobAppid;
    }

    public String getStartapp_app() {
        return startapp_app;
    }

    public void setStartapp_app(String startapp_app) {
        this.startapp_app = startapp_app;
    }

    /**
     * StartExample waits for this to become non-empty to know the settings reply has been stored.
     */
    public String getMy_update_time() {
        return my_update_time;
    }

    public void setMy_update_time(String my_update_time) {
        this.my_update_time = my_update_time;
    }

    /**
     * May return null; see the field.
     */
    public String getTiny_url() {
        return tiny_url;
    }

    public void setTiny_url(String tiny_url) {
        this.tiny_url = tiny_url;
    }
}
