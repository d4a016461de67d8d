/*
 * Holds one fault of a machine as the form edits it and the print shows it: identifiers, states,
 * texts, counters and the intervention start and end times. The HH:mm getters and setters convert
 * between the form and the stored format. getUrgenzaComboIndex maps the urgency text to the
 * spinner, and SetOn numbers the fault once, when it is worked.
 */
package meldanex.com.age_gamenet_cash.data.guasti;

import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

/**
 * A fault ticket of a machine. Dates and intervention times are kept in the file format
 * yyyyMMddHHmm; the form edits the times as HH:mm.
 */
public class ClsGuasto
{
    public String key = "";
    public long IdGuasto, IdLocale, IdApparecchio, idTecnico, Progressivo;
    public int SENT = 0;
    public String DataApertura = "", DataChiusura = "", DataLavorazione = "", Descrizione = "";
    public String StatoGuasto = "", StatoMacchina = "", LivelloUrgenza = "", RifTicket = "";
    public String SegnalatoDa = "", causaleLav = "", NoteIntervento = "";
    public String oraInizioIntervento = "", oraFineIntervento = "", nomeApparecchio = "", TipoApparecchio = "";
    public ColContatori Contatori = new ColContatori();

    public String getNomeApparecchio()
    {
        return nomeApparecchio;
    }

    public String getOraInizioEdit()
    {
        // FormattaDataDaFile reads the stored yyyyMMddHHmm value and gives the form only its HH:mm
        // part.
        return UtilityGateway.FormattaDataDaFile(oraInizioIntervento, "HH:mm");
    }

    public String getOraFineEdit()
    {
        return UtilityGateway.FormattaDataDaFile(oraFineIntervento, "HH:mm");
    }

    public void setOraInizioIntervento(String ora)
    {
        oraInizioIntervento = oraPerFile(ora);
    }

    public void setOraFineIntervento(String ora)
    {
        oraFineIntervento = oraPerFile(ora);
    }

    /**
     * "09:05" typed today becomes today's yyyyMMdd plus "0905"; an empty field stays empty.
     */
    private String oraPerFile(String ora)
    {
        // The date part is always the current day, so a time edited on a later day is stored under
        // that later day.
        return ora.equals("") ? "" : utility.GetCurrentDate("yyyyMMdd") + ora.replace(":", "");
    }

    /**
     * Position in the urgency spinner: Alto 0, Medio 1, Basso 2 (GetLists.GetUrgenzaList).
     */
    public int getUrgenzaComboIndex()
    {
        // Any text other than "Basso" or "Medio", including an empty one, falls on index 0 (Alto).
        return LivelloUrgenza.equals("Basso") ? 2 : LivelloUrgenza.equals("Medio") ? 1 : 0;
    }

    /**
     * Acts only while Progressivo is 0, as ClsSpostamento.SetOn does: logs the work, then takes
     * the next progressivo and stamps DataLavorazione.
     */
    public void SetOn(Context context)
    {
        // The check makes repeated calls harmless: a fault that already has a number keeps its
        // progressivo and its DataLavorazione.
        if (Progressivo == 0) {
            // The log entry is written before the number is taken, so it always carries
            // Progressivo 0.
            new ClsLogItem("Guasto apparecchio", "Lavorato guasto " + nomeApparecchio, "I", Progressivo, "0", "0");
            Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            DataLavorazione = utility.GetCurrentDate();
        }
    }
}
