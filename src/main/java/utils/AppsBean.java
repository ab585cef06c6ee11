/*
 * One entry of the "more apps" list: name, image URL and store link.
 */
package utils;

public class AppsBean {
    private String appName = "";
    private String appImage = "";
    private String appLink = "";

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }
}
