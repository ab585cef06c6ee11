/*
 * Stand-in for the app's string decoder, in its plainest form: it decodes nothing. The app hides
 * its own ad-server domain (Global's encrypted domain) and ads path (R.string.ads) behind it, and
 * this project keeps them hidden, so decrypt hands back the given text's bytes unchanged. The host
 * points Global.dmn at its ad-settings server instead.
 */
package utils;

public class MCrypt {

    public MCrypt(String key, String iv) {
    }

    public byte[] decrypt(String text) throws Exception {
        return text.getBytes();
    }
}
