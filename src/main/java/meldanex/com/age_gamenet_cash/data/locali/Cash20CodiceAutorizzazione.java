/*
 * Derives two short numeric codes from MD5 digests. createCustomerCode gives the request code for
 * the user, locale, machine, function and current day. createCode stores the expected unlock code
 * for that request and amount, and verifyShortCode compares the typed shortCode, trimmed, with it.
 * createCode must run before verifyShortCode.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Request code (8 digits, from user, locale, device, function and day) and unlock code (6 digits,
 * from the request code and the amount). The stand-in gateway's CodeRead answers with
 * codiceSblocco, so an online answer and an offline one agree.
 */
public class Cash20CodiceAutorizzazione {
    public String shortCode = "";
    private String codiceAtteso = "";

    public String createCustomerCode(long userId, long idLocale, int appSelected, int funzione) {
        // Locale.US keeps the digits ASCII. The day comes from the device clock, so the same
        // request made after midnight gives a different code.
        String oggi = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return cifre(userId + "|" + idLocale + "|" + appSelected + "|" + funzione + "|" + oggi, 8);
    }

    public void createCode(String customerCode, double importo) {
        codiceAtteso = codiceSblocco(customerCode, importo);
    }

    public boolean verifyShortCode() {
        return shortCode != null && codiceAtteso.equals(shortCode.trim());
    }

    /** Last 6 decimal digits of the MD5 of "richiesta|importo in cents". */
    public static String codiceSblocco(String richiesta, double importo) {
        // The amount is rounded to cents before hashing, so 12.5 and 12.499999 both become 1250
        // and give the same code.
        return cifre(richiesta.trim() + "|" + Math.round(importo * 100), 6);
    }

    private static String cifre(String testo, int n) {
        // The digest is read as a positive number and reduced modulo 10^n. %0nd pads with leading
        // zeros, so the code always has exactly n digits.
        BigInteger v = new BigInteger(1, DigestUtils.md5(testo)).mod(BigInteger.TEN.pow(n));
        return String.format(Locale.US, "%0" + n + "d", v);
    }
}
