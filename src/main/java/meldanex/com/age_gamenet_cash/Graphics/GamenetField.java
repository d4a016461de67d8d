/*
 * A compound form field: a vertical LinearLayout holding a small grey uppercase caption above a
 * borderless single-line EditText. init reads gravity and inputType from the standard Android
 * attributes and bold, enabled, title and value from the GamenetField styleable, then builds both
 * children. The shared inputType field decides whether ValueChangeListener turns typed dots into
 * commas, so numeric text follows the Italian format that getNumberValue parses and
 * setFormattedValue writes. While enabled, a tap anywhere on the group moves focus to the EditText
 * and asks for the soft keyboard.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GamenetField extends LinearLayout {

    private TextView title;
    private EditText value;

    /**
     * Stays 0 when the view is built from code without attributes, so the numeric comma rewriting
     * in ValueChangeListener never runs for such fields.
     */
    int inputType = 0;
    /**
     * Holds the enabled state in place of View's own; after init, setEnabled changes only click
     * handling here, not the background, text colour or EditText enabled state chosen in init.
     */
    boolean isEnabled = true;

    public GamenetField(Context context) {
        super(context);
        init(null);
    }

    public GamenetField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GamenetField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Context context = getContext();
        int gravity = Gravity.LEFT;
        String title = null;
        String value = null;
        boolean boldValue = false;

        if (attrs != null) {
            TypedArray a;
            // The indices read below follow the order of this attribute array: 0 is gravity, 1 is
            // inputType.
            a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity, android.R.attr.inputType});
            try {
                gravity = a.getInteger(0, gravity);
                inputType = a.getInteger(1, inputType);
            } finally {
                a.recycle();
            }

            // GamenetField attributes: bold value, enabled, title, value
            a = context.obtainStyledAttributes(attrs, R.styleable.GamenetField);
            try {
                boldValue = a.getBoolean(0, boldValue);
                isEnabled = a.getBoolean(1, isEnabled);
                title = a.getString(2);
                value = a.getString(3);
            } finally {
                a.recycle();
            }
        }
        // Missing attributes fall back to visible placeholder text, so a field is never blank in a
        // layout preview.
        if (title == null) {
            title = "Title";
        }
        if (value == null) {
            value = "Value";
        }

        this.setBackgroundResource(isEnabled ? R.drawable.rounded_group_enabled : R.drawable.rounded_group_disabled);
        this.setOrientation(VERTICAL);
        // Converts 4dp to pixels for the current screen; at density 2.0 that is 8px on each side.
        this.setPadding(getPaddingInPx(4), getPaddingInPx(4), getPaddingInPx(4), getPaddingInPx(4));

        this.title = new TextView(context);
        this.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.title.setSingleLine();
        // Only this initial caption is uppercased; setTitle later shows its text as given.
        this.title.setText(title.toUpperCase());
        this.title.setTextColor(Color.GRAY);
        this.title.setTextSize(8);

        this.value = new EditText(context);
        // The listener is attached before setText below, so the initial value also passes through
        // the comma rewriting.
        this.value.addTextChangedListener(new ValueChangeListener());
        this.value.setBackgroundResource(android.R.color.transparent);
        this.value.setEnabled(isEnabled);
        this.value.setGravity(gravity);
        this.value.setInputType(inputType);
        this.value.setPadding(0, 0, 0, 0);
        // Selecting everything on focus lets the first keystroke replace the whole value.
        this.value.setSelectAllOnFocus(true);
        this.value.setSingleLine();
        this.value.setTag(value);
        this.value.setText(value);
        this.value.setTextColor(isEnabled ? Color.BLACK : Color.GRAY);
        this.value.setTextSize(18);
        if (boldValue)
            this.value.setTypeface(this.value.getTypeface(), Typeface.BOLD);

        // Runs after the children exist so the group's click listener is wired for the initial
        // state.
        setEnabled(isEnabled);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(this.title, layoutParams);
        this.addView(this.value, layoutParams);
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        this.value.addTextChangedListener(textWatcher);
    }

    /**
     * Parses with Italian symbols, where "." groups thousands and "," marks decimals: "1.234,5"
     * gives 1234.5, while "12" gives a Long 12. Parsing stops at the first character it cannot
     * use, so "12,5abc" gives 12.5; text with no leading number, such as the "Value" placeholder,
     * throws ParseException and leaves the default 0.
     */
    public Number getNumberValue() {
        Number value = 0;
        try {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ITALY);
            decimalFormat.setDecimalSeparatorAlwaysShown(true);
            value = decimalFormat.parse(this.value.getText().toString());
        } catch (ParseException e) {
        }
        return value;
    }

    private int getPaddingInPx(int paddingInDp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 4dp at
        // density 1.5 is 6.0 + 0.5, giving 6.
        return (int) (paddingInDp * scale + 0.5f);
    }

    public String getTitle() {
        return this.title.getText().toString();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public String getValue() {
        return this.value.getText().toString();
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.setClickable(isEnabled);
        if (isEnabled)
            this.setOnClickListener(new ClickListener());
        else
            this.setOnClickListener(null);
        this.isEnabled = isEnabled;
    }

    public void removeTextChangeListener(TextWatcher textWatcher) {
        this.value.removeTextChangedListener(textWatcher);
    }

    public void setFormattedValue(double amount) {
        // Locale.ITALY makes the formatter use a comma as the decimal separator with two decimals:
        // 3.456 becomes "3,46".
        String x = String.format(Locale.ITALY, "%.2f", amount);
        x.replace(".", ",");
        this.value.setText(x);
    }

    public void setFormattedValue(double amount, double previous) {
        // Shows the larger of the two numbers: amount 5 with previous 8 displays "8,00".
        setFormattedValue(amount < previous ? previous : amount);
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            value.clearFocus();
            value.requestFocus();
            // The listener is only attached while enabled, but the flag is checked again before
            // raising the keyboard.
            if (isEnabled) {
                value.setActivated(true);
                value.setPressed(true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(value, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private class ValueChangeListener implements TextWatcher {

        /**
         * Set while this listener rewrites the text, because its own setText call fires
         * onTextChanged again and would otherwise recurse.
         */
        private boolean isChanging;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            if (isChanging)
                return;

            if ((inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
                if (value.getText().toString().contains(".")) {
                    isChanging = true;
                    String changed = value.getText().toString().replace(".", ",");

                    // double-check that user does not input two ','
                    if (changed.charAt(i) == ',') {
                        if (changed.indexOf(',') != i || changed.lastIndexOf(',') != i) {
                            StringBuilder builder = new StringBuilder(changed);
                            builder.deleteCharAt(i);
                            changed = builder.toString();
                        }
                    }

                    value.setText(changed);

                    // After a kept comma the cursor goes just past it, so typing "." after "12"
                    // gives "12," with the cursor at 3; when the comma was removed it stays at i.
                    if (i < changed.length() && changed.charAt(i) == ',') {
                        value.setSelection(i + 1);
                    } else {
                        value.setSelection(i);
                    }
                    isChanging = false;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}
