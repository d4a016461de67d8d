/*
 * Shows the activity_tester layout and does nothing else.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Tester extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tester);
    }
}
