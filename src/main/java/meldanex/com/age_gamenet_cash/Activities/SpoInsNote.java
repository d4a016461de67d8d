/*
 * Lets the user type a free-text note for the move being edited; save writes it into
 * Costanti.curSpostamentoWork.Note and closes, and cancel closes without changing it.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SpoInsNote extends Activity implements View.OnClickListener {

    private TextView titolo;
    private EditText nota;
    private Button annulla;
    private Button salva;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inserimento_testo);
        titolo = (TextView) findViewById(R.id.testoTitolo);
        nota = (EditText) findViewById(R.id.editTesto);
        annulla = (Button) findViewById(R.id.buttonAnnullaTesto);
        salva = (Button) findViewById(R.id.buttonSalvaTesto);

        annulla.setOnClickListener(this);
        salva.setOnClickListener(this);

        titolo.setText("Inserisci una nota per lo spostamento corrente");

    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.buttonAnnullaTesto:
                finish();
                break;
            case R.id.buttonSalvaTesto:
                // Saving replaces any existing note outright, even with an empty string when the
                // field is blank. curSpostamentoWork must already be set when this activity opens.
                String testo = nota.getText().toString();
                if(testo == null) testo = "";

                Costanti.curSpostamentoWork.Note = testo;
                finish();
                break;
        }
    }
}
