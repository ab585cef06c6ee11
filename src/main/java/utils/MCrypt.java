/*
 * Decrypts hex text encrypted PHP mcrypt style: AES in CBC mode without padding. A key or IV shorter
 * than 16 bytes is padded with zero bytes to 16, as mcrypt does. The plaintext keeps mcrypt's
 * trailing zero bytes; callers trim them.
 */
package utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public MCrypt(String key, String iv) {
        keySpec = new SecretKeySpec(padded(key), "AES");
        ivSpec = new IvParameterSpec(padded(iv));
    }

    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(hexToBytes(hex));
    }

    private static byte[] padded(String text) {
        byte[] bytes = text.getBytes();
        return bytes.length < 16 ? Arrays.copyOf(bytes, 16) : bytes;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
