/*
 * Stand-in for the CountryCodePicker library's view (com.hbb20.CountryCodePicker): a text view that
 * shows the selected country code ("+86", the only country the app serves) and checks the form of
 * the number typed into the registered edit text. For 86 a valid number is 11 digits starting
 * with 1; for any other code, 4 to 15 digits. Spaces and hyphens in the typed number are ignored.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    private static final String DEFAULT_COUNTRY_CODE = "86";

    private String selectedCountryCode = DEFAULT_COUNTRY_CODE;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("+" + selectedCountryCode);
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public boolean isValidFullNumber() {
        String number = getCarrierNumber();
        if (number == null || !number.matches("[0-9]+")) {
            return false;
        }
        if (DEFAULT_COUNTRY_CODE.equals(selectedCountryCode)) {
            return number.length() == 11 && number.startsWith("1");
        }
        return number.length() >= 4 && number.length() <= 15;
    }

    /**
     * The code without "+", e.g. "86".
     */
    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    /**
     * The country code followed by the national number, digits only, e.g. "8613800138000".
     */
    public String getFullNumber() {
        String number = getCarrierNumber();
        return number == null ? selectedCountryCode : selectedCountryCode + number;
    }

    private String getCarrierNumber() {
        if (carrierNumberEditText == null) {
            return null;
        }
        return carrierNumberEditText.getText().toString().replace(" ", "").replace("-", "");
    }
}
