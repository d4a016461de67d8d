/*
 * Implements the RC4 stream cipher with a fixed key held in the class, turning hex text back into
 * plaintext bytes. RC4 XORs a keystream into the data, so crypt is its own inverse, and each call
 * restarts the keystream from the key.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * RC4 with the built-in key CHIAVE. The OTP <data> text from LUServer is the hex encoding of the
 * RC4 ciphertext of the UTF-8 <otp> XML; crypt works in both directions.
 */
public class RC4 {
    public static final String CHIAVE = "lanterna";

    /** Returns an empty array when the text is not valid hex, so the caller sees an empty result. */
    public byte[] decrypt(String hex) {
        try {
            // trim drops whitespace or line breaks around the hex. An odd length or a non-hex
            // character raises DecoderException.
            return crypt(Hex.decodeHex(hex.trim()));
        } catch (DecoderException e) {
            return new byte[0];
        }
    }

    public static byte[] crypt(byte[] dati) {
        byte[] k = CHIAVE.getBytes(StandardCharsets.US_ASCII);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++)
            s[i] = i;
        // Key scheduling permutes s with the key bytes, repeating the key cyclically. The & 0xff
        // treats the signed bytes as 0..255.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[dati.length];
        // Keystream generation makes one byte per data byte and XORs it in, so the output always
        // has the input's length.
        for (int n = 0, i = 0, j = 0; n < dati.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (dati[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
