/*
 * Holds the text of a server response.
 */
package utils;

public class MyResponcebean {
    private String htmlcontent = "";

    public String getHtmlcontent() {
        return htmlcontent;
    }

    public void setHtmlcontent(String htmlcontent) {
        this.htmlcontent = htmlcontent;
    }
}
