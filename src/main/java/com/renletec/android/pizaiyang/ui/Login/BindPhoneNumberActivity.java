/*
 * Collects a phone number for binding, checks it with the country code picker and asks the server
 * to send an SMS code to it. onCreate connects the picker to the phone field so the picker can
 * judge validity. onClickSend splits the full number into a country code and a local part and
 * stores both in fields; sendSMS then reads those fields, so it depends on onClickSend running
 * first. A successful reply opens ValidateSMSCodeActivity with both parts and closes this screen.
 * While the phone field has focus, a touch outside it hides the keyboard.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityBindPhoneNumberBinding;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.hbb20.CountryCodePicker;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that takes in the phone number
 */
public class BindPhoneNumberActivity extends ParentActivity {

    private ActivityBindPhoneNumberBinding binding;

    private OkHttpClient client = new OkHttpClient();

    private Button bConfirmNumber;
    private CountryCodePicker mCountryCodePicker;
    private String mCountryCode;
    private String mPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_bind_phone_number);

        /** Inits the country code picker */
        mCountryCodePicker = binding.loginCountryCodePicker;

        /** Init button */
        bConfirmNumber = binding.loginConfirmButton;

        /** Register the EditText to ccp so it can validate the carrier number */
        mCountryCodePicker.registerCarrierNumberEditText(binding.loginPhoneNumber);

    }

    /**
     * Only a number the picker reports as valid is sent. The full number starts with the selected
     * country code, so cutting that many characters leaves the local part: code "86" with full
     * number "861234567890" gives mPhone "1234567890". An invalid number only shows a toast and
     * makes no request.
     */
    public void onClickSend(View v){
        if (mCountryCodePicker.isValidFullNumber()){
            mCountryCode = mCountryCodePicker.getSelectedCountryCode();
            mPhone = mCountryCodePicker.getFullNumber().substring(mCountryCode.length());
            sendSMS(getString(R.string.server_url)+ getString(R.string.verify_sms_binding_code_url));
        } else {
            Toast.makeText(this, R.string.login_enter_valid_phone_number,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the fields that onClickSend sets; if it is called before onClickSend, both values are
     * null.
     */
    public void sendSMS(String url){
        sendSMSVerification(url, mCountryCode, mPhone);
    }

    /**
     * Requests the SMS code and, on success, opens the code validation screen
     * @param url
     * @param countryCode
     * @param phoneNumber
     */
    private void sendSMSVerification(String url,
                                     final String countryCode,
                                     final String phoneNumber) {
        // The form keys come from the same string resources that later serve as the Intent extra
        // keys, so the server fields and the next screen's extras share names.
        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.login_country_code),countryCode)
                .add(getString(R.string.login_phone),phoneNumber)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {

                    // The server can report failure inside the success callback, so status is
                    // checked first. A missing status key throws, and the exception is only
                    // printed, so the user sees nothing.
                    if (response.getString("status").equals("failure")) {
                        Toast.makeText(getApplication(), response.getString("error"), Toast.LENGTH_SHORT).show();

                    } else {
                        Intent intent = new Intent(getApplication(), ValidateSMSCodeActivity.class);
                        intent.putExtra(getApplication().getString(R.string.login_country_code),countryCode);
                        intent.putExtra(getApplication().getString(R.string.login_phone),phoneNumber);
                        startActivity(intent);
                        // Finishing here means Back from the validation screen does not return to
                        // this one.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(JSONObject response) {
                // optString returns an empty string when there is no error field, so this toast
                // can be blank.
                Toast.makeText(getApplication(), response.optString("error"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error() {

            }
        });

    }

    //hide softKeyboard
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch on the window before any view receives it. The outside-tap check
        // happens only while the phone field has focus.
        if (binding.loginPhoneNumber.hasFocus()) {
            View v = getCurrentFocus();
            if (v != null &&
                    (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_MOVE) &&
                    v instanceof EditText &&
                    !v.getClass().getName().startsWith("android.webkit.")) {
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the view's parent coordinates. Take a view
                // with left 20 that sits at screen x 50: a raw x of 30 gives 30 + 20 - 50 = 0,
                // which is left of 20, so the keyboard hides. A raw x of 100 gives 70, which is
                // inside the view, so nothing happens.
                float x = event.getRawX() + v.getLeft() - scrcoords[0];
                float y = event.getRawY() + v.getTop() - scrcoords[1];
                if (x < v.getLeft() || x > v.getRight()
                        || y < v.getTop() || y > v.getBottom()) {
                    hideSoftKeyboard();
                }
            }
            // The event is passed on in both branches, so hiding the keyboard never consumes the
            // touch.
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

}
