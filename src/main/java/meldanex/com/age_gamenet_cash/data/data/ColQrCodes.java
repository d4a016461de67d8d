/*
 * Stores scanned QR readings and applies them to the machines of a locale. Add keys each reading
 * by the current size and nothing removes items, so the keys stay contiguous. useQrCode walks the
 * values in no particular order.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

import java.util.HashMap;

/**
 * QR readings keyed "Q1".."Qn" in the order they were added.
 */
public class ColQrCodes {
    public HashMap<String, ClsQrCode> mCol = new HashMap<>();

    public ClsQrCode Add(ClsQrCode pQrCode) {
        mCol.put("Q" + (mCol.size() + 1), pQrCode);
        return pQrCode;
    }

    /**
     * Never returns null: a missing key yields a blank ClsQrCode that is not stored.
     */
    public ClsQrCode Item(String pKey) {
        ClsQrCode qr = mCol.get(pKey);
        return qr != null ? qr : new ClsQrCode();
    }

    /**
     * Applies each reading to the locale's machine with the same Identificativo and marks it
     * worked, as ColApparecchi.executeLettureSeriali does for serial readings.
     */
    public void useQrCode(ClsLocale pLocale, Context pContext) {
        for (ClsQrCode qr : mCol.values()) {
            ClsApparecchio app = pLocale.Apparecchi.getApparecchioFromIdentificativo(qr.Identificativo);
            // Readings whose machine has an IdDb of 0 are skipped and change nothing.
            if (app.IdDb == 0) continue;
            qr.valorizzaApparecchio(app);
            app.SetOn(pContext);
            // IsModi is set only when at least one reading reaches a machine.
            Costanti.IsModi = true;
        }
    }
}
