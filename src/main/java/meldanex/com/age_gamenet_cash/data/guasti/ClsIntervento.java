/*
 * Plain record of one intervention, filled by ColIntervento.AddInterventiFromXml; every field is
 * text and stays empty when its tag is missing.
 */
package meldanex.com.age_gamenet_cash.data.guasti;

/**
 * One past intervention on a machine, as the MANI element of the interventions file holds it.
 */
public class ClsIntervento
{
    public String IdGuasto = "", NomeMacchina = "", IdApparecchio = "", Categoria = "";
    public String DataApertura = "", DataChiusura = "", DataIntervento = "";
    public String Codice = "", Descrizione = "", Intervento = "";
}
