/*
 * Closes the app from any context. exitApplication starts this activity in a new task with the
 * back stack cleared, and onCreate immediately finishes and removes that task.
 */
package meldanex.com.age_gamenet_cash.core.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started on top of a cleared task, it removes that task and so closes every screen of the app.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }

    public static void exitApplication(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. EXCLUDE_FROM_RECENTS keeps the task
        // out of the recents list, and NO_ANIMATION hides the brief start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
