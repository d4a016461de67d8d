/*
 * Builds a fixed catalogue that maps short option codes to Italian descriptions. The constructor
 * fills it once, and afterwards the class only reads it. Most descriptions start with a category
 * such as Generale, Acconti, Hopper, Stampe or Sospesi, followed by a dash, while the later
 * entries carry no category. Lookups go through a private accessor that turns a missing code into
 * an empty string. No method here removes or changes an entry after construction.
 */
package meldanex.com.age_gamenet_cash.core.Item;

import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class configurazioni {

    /**
     * Keyed by the exact option code, case and any trailing parenthesis included; HashMap keeps no
     * insertion order, so iterating it will not follow the order of initCol.
     */
    private HashMap<String, String> configs=new HashMap<String, String>();
    /**
     * The map is fully populated before the constructor returns, so every instance holds the same
     * entries.
     */
    public configurazioni(){
        initCol();
    }

    /**
     * Uses HashMap.put, so adding a code that is already present replaces its description instead
     * of keeping both; each code in initCol appears once, so no entry is overwritten.
     */
    private void add(String key, String descrizione) {

        configs.put(key,descrizione);

    }

    /**
     * Looks the code up exactly as given and returns its description, or an empty string when the
     * code is absent, so callers never get null. For example, getValue("UAAU") yields the Acconti
     * entry added for UAAU, while getValue("LIMSOS") yields "" because the stored key is "LIMSOS("
     * with the parenthesis.
     */
    private String getValue(String key){

        // The map is read twice; since initCol stores no null description, the second get returns
        // the same non-null value the check saw.
        if(configs.get(key)!=null){
            return configs.get(key);
        }else{
            return "";
        }


    }

    public ArrayList<String> getConfigList() {

        String st=Costanti.ST;

        ArrayList<String> cc=new ArrayList<String>();
        return cc;

    }

    /**
     * Registers every code with its description; called only from the constructor, before any
     * lookup can run.
     */
    private void initCol() {

        // Codes sharing a prefix stay separate entries because matching is exact: UAAU, UAAUT and
        // UAAL are three keys, as are HOPRIA and HOPRIAT.
        add("DEBUG","Generale - Attiva il log su palmare");
        add("NOCHDPERC","Generale - Blocca il cambio della percentuale dell'apparecchio");
        add("NOCHDRET","Generale - Blocca la modifica dell'importo delle Rete");
        add("NOVLT","Generale - Non caricare le VLT nel giro ");
        add("NOACC","Generale - Non caricare gli Accessori nel giro");
        add("NOIDE","Generale - Usa Matricola come campo Codice AWP");
        add("MSGNI","Generale - Avverte esattore se ci sono apparecchi non incassati nel locale");
        add("PARON","Generale - Consente inserimento contatori parziali");
        add("NOMEC","Generale - Ignora conteggio dai contatori meccanici se vengono immessi");
        add("NOFC","Generale - Nascondi la gestione del fondo cassa esattore");
        add("NOMV","Generale - Nascondi la gestione dei versamenti in banca");
        add("NOMAN","Generale - Non permettere inserimento manuale contatori");
        add("TBLUP","Generale - Aggiorna le tabelle di servizio automaticamente");
        add("ICSDI","Generale - Utilizza la data di incasso effettiva per gli incassi sospesi");
        add("GIESC","Generale - Considera i criteri di esclusione giorni impostati sui giri");
        add("CHKACC","Acconti - Verifica che gli acconti utilizzati siano coerenti con quelli disponibli");
        add("UAAU","Acconti - Utilizza automaticamente gli acconti per macchina durante l'incasso");
        add("UAAUT","Acconti - Utilizza automaticamente e completamente gli acconti per macchina durante l'incasso");
        add("UAAL","Acconti - Utilizza automaticamente gli acconti per locale durante l'incasso");
        add("DTLACC","Acconti - Trasferisce sul palmare la lista di dettaglio degli acconti effettuati");
        add("ACC6A","Acconti - Imputa, in fase di stampa, gli acconti generici alla società che gestisce i comma 6A");
        add("GEACADV","Acconti - Abilita gestione acconti locale avanzata");
        add("ANTRIE","Antiriciclaggio - Scala automaticamente i rientri dall'importo del bonifico");
        add("BONNEG","Antiriciclaggio - Consenti importi del bonifico negativi");
        add("STANEG","Stabilita - Forza recupero di LDS oltre la capienza dell'esazione usando il sospeso");
        add("ATREF","Hopper - Calcola refill dal livello hopper generale");
        add("ATHOP","Hopper - Calcola livello hopper generale dal cassetto");
        add("ATRIM","Hopper - Aggiunge al refill societa i refill rimborsati");
        add("HOPDV","Hopper - Mostra la carica hopper divisa fra Societa e Locale");
        add("HOPRIA","Hopper - Ripristina gli hopper a livello automaticamente");
        add("HOPRIAT","Hopper - Ripristina gli hopper a livello automaticamente senza controllo cassetto");
        add("HOPFOR","Hopper - Scala dalla raccolta la quota locale dei fondi cassa iniziali");
        add("HOPDTL","Hopper - Utilizza i contatori degli Hopper");
        add("HOPNLO","Hopper - Nascondi Refill locale");
        add("PRNSCO","Stampe - Attiva la stampa del progressivo sulle ricevute e sui riepiloghi");
        add("NOSTBREAK","Stampe - Stampa i riepiloghi molto lunghi senza una pausa ogni 75 righe.");
        add("LNGESA","Controlli - Attiva il login completo per l'esattore (seleziona esattore, mezzo e kilometri)");
        add("TRCTMP","Controlli - Attiva il tracking del tempo trascorso nel locale");
        add("INCLET","Controlli - Consenti registrazione incassi solo da letture dirette");
        add("AUTSOS","Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un nuovo sospeso");
        add("AUTSCO","Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un sconto");
        add("AUTBON","Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un bonus");
        add("AUTSCA","Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per uno scarto");
        // These four codes end with an opening parenthesis and their descriptions show a number in
        // parentheses, here (0); a lookup must include the parenthesis to find them.
        add("LIMSOS(","Autorizzazioni - Accetta sospesi solo se autorizzati quando superano l'importo di (0) euro");
        add("LIMSCO(","Autorizzazioni - Accetta sconti solo se autorizzati quando superano l'importo di (0) euro");
        add("LIMBON(","Autorizzazioni - Accetta bonus solo se autorizzati quando superano l'importo di (0) euro");
        add("LIMSCA(","Autorizzazioni - Accetta scarti solo se autorizzati quando superano l'importo di (0) euro");
        add("PIARIE","Sospesi - Gestisce i sospesi con il piano di rientro");
        add("RIEFOR","Sospesi - Forza il rientro sulla raccolta in base alle impostazione del profilo");
        add("DTLSOSP","Sospesi - Carica il dettaglio sospesi per causale per ogni locale");
        add("SOSPCOE","Sospesi - Verifica che le causali di Rientro siano coerenti con i Sospesi");
        add("SOSRSS","Sospesi - Recupera sempre ed in automatico il sospeso precedente durante l'incasso");
        add("DTLRIC","Ricambi - Carica i codici ricambio sul palmare");
        add("GUAESA","Guasti - Carica solo i Guasti aperti nei Locali dell'Esattore");
        // Same parenthesised form as the LIM entries, with (40) shown in the description.
        add("GUAGGA(","Guasti - Carica i Guasti Aperti da non oltre (40) giorni");
        // From here on, descriptions carry no "Category - " prefix, unlike the entries above.
        add("NOSETUP","Imposta la configurazione del Cash direttamente da Manager Noleggio ALO:");
        add("STSWC6","Mostra solo il menu di stampa specifico per i comma 6A");
        add("SWWEBS","Attiva l'uso del websyncro (GPRS) per lo scambio dei dati");
        add("SWSHRI","Visualizzare il riepilogo a video in modo automatico");
        add("SWCMU","Raggruppa in fase di stampa le tasse (PREU,AAMS e RETE) in un unico importo");
        add("STSIN","Stampa solo apparecchi incassati");
        add("STSPA","Stampa solo contatori parziali");
        add("FOINE","Permette di registrare incassi quando la macchina è in negativo");
        add("SWCOGTO","Somma nelle stampe al totale società anche le tasse");
        add("PRTFISC","Mette il testo fiscale nella ricevuta");
        add("SWTOERI","Visualizza il totale esattore sulla ricevuta");
        add("SWTOIRI","Visualizza il Totale IN sulla Ricevuta");
        add("SWTOORI","Visualizza il Totale OUT sulla Ricevuta");
        add("NOSCART","Non permette di registrare scarti sugli incassi");
        // The NOSTT and NOSTR groups each cover four variants (C6, AL, UT, CO), with NOSTRRA as
        // one further code in the second group.
        add("NOSTTC6","Nasconde Menu Stampa Ricevuta Comma6");
        add("NOSTTAL","Nasconde Menu Stampa Ricevuta Altri");
        add("NOSTTUT","Nasconde Menu Stampa Ricevuta");
        add("NOSTTCO","Nasconde Menu Stampa Ricevuta Concessionario");
        add("NOSTRC6","Nasconde Menu Stampa Riepilogo Comma6");
        add("NOSTRAL","Nasconde Menu Stampa Riepilogo Altri");
        add("NOSTRUT","Nasconde Menu Stampa Riepilogo Tutti");
        add("NOSTRCO","Nasconde Menu Stampa Riepilogo Concessionario");
        add("NOSTRRA","Nasconde Menu Stampa Rapporto Raccolta");

        // Added after a blank line but stored in the same map; position in initCol has no effect
        // on lookups.
        add("BONSCAR","In automatico carica eventuali scarti sulla parte società creando un bonus al locale");
        add("TOTSOTL","Mette il totale società nella finestra dei totali locale.");

    }
}
