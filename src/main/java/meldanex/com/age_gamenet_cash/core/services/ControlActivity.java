/*
 * Declares an Activity subclass that adds nothing, so it behaves exactly as Activity.
 */
package meldanex.com.age_gamenet_cash.core.services;

import android.app.Activity;

public class ControlActivity extends Activity
{
}
