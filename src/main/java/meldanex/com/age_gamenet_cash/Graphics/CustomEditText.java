/*
 * An edit field that draws a rounded background with fixed padding and margins, and shows a clear
 * icon at its right edge only while it holds text. Tapping inside that icon's area empties the
 * field. A text watcher and the touch listener both call handleClearButton, so the right compound
 * drawable stays in step with the text. The soft-keyboard input connection is wrapped so that a
 * single backward delete reaches the view as a DEL key event rather than a deleteSurroundingText
 * call.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

public class CustomEditText extends AppCompatEditText
{
    /**
     * Kept for the drawable lookups in initCustomEditText.
     */
    private Context context;
    /**
     * Drawable placed in the right compound slot while the field has text; its bounds must be set
     * by hand because setCompoundDrawables draws drawables with the bounds they already carry.
     */
    private Drawable imgCloseButton;

    //costruttore da codice

    public CustomEditText(Context context)
    {
        // Built from code with no attributes, so null goes to initCustomEditText and the stored
        // attributeSet stays null.
        super(context);
        this.context = context;
        initCustomEditText(null);
    }

    //costruttore da XML

    private AttributeSet attributeSet;

    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.attributeSet = attributeSet;

        // Styled attributes from the CustomEditText styleable; they are handed to
        // initCustomEditText.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CustomEditText);

        setCustomFont(this,context, attributeSet, "");

        initCustomEditText(a);
    }

    public CustomEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.attributeSet = attributeSet;

        // Here the font call comes before the attributes are read, the reverse of the two-argument
        // constructor; the order has no effect while setCustomFont is empty.
        setCustomFont(this, context, attributeSet, "");

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CustomEditText);

        initCustomEditText(a);
    }

    // metodo che provvede ad inizializzare personalizzazioni
    // varie
    private void initCustomEditText(TypedArray a)
    {
        //sfondo e bordi

        if (Build.VERSION.SDK_INT < 16)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_edittext));
        else
            setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_edittext));

        // Margins and padding are raw pixels, not dp: 10 px above and below, 20 px on every side.
        TableLayout.LayoutParams lps = new TableLayout.LayoutParams();
        lps.setMargins(0, 10, 0, 10);
        lps.gravity = Gravity.CENTER;

        setPadding(20, 20, 20, 20);
        setLayoutParams(lps);

        //bottone di clear.
        //all'imgCloseButton assegnamo l'immagine di default
        imgCloseButton = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);

        // 60x60 px drawing bounds; the touch hit-test below uses the intrinsic width instead, so
        // the tappable strip can differ from the drawn size.
        imgCloseButton.setBounds(0,0,60,60);

        // The super constructor has already applied any XML text, so a field that starts with text
        // shows the icon at once.
        handleClearButton();

        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CustomEditText et = CustomEditText.this;

                // An empty right slot means the field is empty and there is nothing to clear.
                if(et.getCompoundDrawables()[2] == null)
                    return false;

                // Acts only when the finger lifts, so a drag or a down event alone never clears.
                if(event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // Example: width 400, right padding 20, intrinsic icon width 40 gives 340, so a
                // release at x greater than 340 clears the text.
                if(event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth())
                {
                    //azzero il testo
                    et.setText("");

                    //aggiorno il bottone
                    handleClearButton();
                }

                // Returning false lets the normal edit-text touch handling (focus, cursor,
                // keyboard) still run after a clear.
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs for typing, pasting and setText alike, so each change re-evaluates whether
                // the icon is shown.
                handleClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //cambio l'immagine dell'imgCloseButton e l'ampiezza e lunghezza

    protected void setCustomImage(Drawable id, int sizeX, int sizeY)
    {
        // The new drawable only appears at the next handleClearButton call, which means the next
        // text change.
        imgCloseButton = id;
        imgCloseButton.setBounds(0,0, sizeX, sizeY);
    }

    //mostro il bottone di clear solo se c'è del testo

    private void handleClearButton()
    {
        // Both branches read the left, top and bottom slots back so that only the right slot
        // changes.
        if(this.getText().toString().equals(""))
        {
            this.setCompoundDrawables(this.getCompoundDrawables()[0],
                    this.getCompoundDrawables()[1],
                    null,
                    this.getCompoundDrawables()[3]);
        }
        else
        {
            this.setCompoundDrawables(this.getCompoundDrawables()[0],
                    this.getCompoundDrawables()[1],
                    imgCloseButton,
                    this.getCompoundDrawables()[3]);
        }
    }

    //imposto il font da codice

    protected void setCustomFont(String asset)
    {
        // Passes the stored attribute set, which is null for a view built in code.
        setCustomFont(this,context, attributeSet, asset);
    }

    //non applica alcun font

    private void setCustomFont(TextView textView, Context context, AttributeSet attributeSet, String asset) {
    }

    /**
     * Classe per la generazione di eventi in partenza dalla tastiera a schermo
     */

    private class CustomEditTextKeyEvent extends InputConnectionWrapper
    {
        public CustomEditTextKeyEvent(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                event.getKeyCode();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText (int beforeLength, int afterLength)
        {
            // A delete of exactly one character before the cursor and none after is turned into a
            // DEL key press; only the ACTION_DOWN event is sent.
            if (beforeLength == 1 && afterLength == 0)
            {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The base connection is wrapped as mutable so the overrides above see every keyboard
        // edit.
        return new CustomEditTextKeyEvent(super.onCreateInputConnection(editorInfo), true);
    }
}
