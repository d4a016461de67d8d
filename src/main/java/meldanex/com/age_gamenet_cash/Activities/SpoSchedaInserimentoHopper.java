/*
 * Enters the new amount for one hopper counter of the move being worked on, stored in
 * Costanti.curSpostamentoWork.ContatoriHopper. The counter key comes from the VALUE intent extra.
 * The key's text from index 2 onward picks the price shown, and save writes the typed amount to
 * that counter's cnNew.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SpoSchedaInserimentoHopper extends Activity implements View.OnClickListener {

    private EditText Importo;
    private EditText prezzo;
    private Button ButtonSalva;
    private Button ButtonAnnulla;
    private String Key;
    private ClsSpostamento curSpostamento;
    private TextView Titolo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_inserimento_hopper);

        // Key starts empty, so when there are no extras it stays "" and the price setup is
        // skipped.
        Key="";

        Titolo = (TextView) findViewById(R.id.TitoloSchedaHopper);
        Importo = (EditText) findViewById(R.id.EditHopperImporto);
        prezzo = (EditText) findViewById(R.id.EditHopperPrezzo);
        ButtonSalva = (Button) findViewById(R.id.ButtonSalvaHopper);
        ButtonAnnulla = (Button) findViewById(R.id.ButtonAnnullaHopper);

        curSpostamento = new ClsSpostamento();

        Bundle extras = getIntent().getExtras();

        Titolo.setText("Inserimento Hopper");

        if (extras != null) {
            Key = extras.getString(getPackageName() + ".VALUE");
        }

        // The key is read from index 2 onward, so it needs at least two characters. A key "XX1"
        // gives the suffix "1" and the price 1.00, while any other suffix, such as "XX2" or
        // "XX10", gives 2.00.
        if (Key != null && !Key.equals("")) {
            if (Key.substring(2).equals("1")) {
                prezzo.setText("1.00");
            } else {
                prezzo.setText("2.00");
            }
        }

        ButtonSalva.setOnClickListener(this);
        ButtonAnnulla.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ButtonSalvaHopper:
                // Only the typed amount is saved, as cnNew, and an empty field keeps the stored one.
                // The price field is display only.
                if (!Importo.getText().toString().isEmpty())
                    Costanti.curSpostamentoWork.ContatoriHopper.Item(Key).cnNew = utility.getDouble(Importo.getText().toString());
                finish();
                break;
            case R.id.ButtonAnnullaHopper:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
