package meldanex.com.age_gamenet_cash.data.locali;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * Request code (8 digits, from user, locale, device, function and day) and unlock code (6 digits,
 * from the request code and the amount, keyed by the default moneygate's site key). The stand-in
 * gateway's CodeRead answers with codiceSblocco for the site key it is called with, so an online
 * answer and an offline one agree.
 */
public class Cash20CodiceAutorizzazione {
    public String shortCode = "";
    private String codiceAtteso = "";

    public String createCustomerCode(long userId, long idLocale, int appSelected, int funzione) {
        String oggi = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return cifre(DigestUtils.md5(userId + "|" + idLocale + "|" + appSelected + "|" + funzione + "|" + oggi), 8);
    }

    public void createCode(String customerCode, double importo) {
        codiceAtteso = codiceSblocco(new ClsLocalSetting().GetDefaultGw(Costanti.applicationContext).SK, customerCode, importo);
    }

    public boolean verifyShortCode() {
        return shortCode != null && !codiceAtteso.isEmpty() && codiceAtteso.equals(shortCode.trim());
    }

    /** Last 6 decimal digits of the HMAC-SHA256 of "richiesta|importo in cents"; "" without a site key. */
    public static String codiceSblocco(String chiave, String richiesta, double importo) {
        if (chiave == null || chiave.isEmpty()) return "";
        return cifre(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, chiave).hmac(richiesta.trim() + "|" + Math.round(importo * 100)), 6);
    }

    private static String cifre(byte[] hash, int n) {
        BigInteger v = new BigInteger(1, hash).mod(BigInteger.TEN.pow(n));
        return String.format(Locale.US, "%0" + n + "d", v);
    }
}
