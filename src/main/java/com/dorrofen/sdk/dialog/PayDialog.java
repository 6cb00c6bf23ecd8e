/*
 * Shows a payment dialog with the user's name, the product and its price, and offers only the pay
 * methods listed in SdkConfig.getPayTypes. It preselects the saved method and wires PayController
 * instances to the buttons and radio group. Dismissing it always clears the SDK's paying flag. The
 * back key dismisses it and reports pay result 3.
 */
package com.dorrofen.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.mycard.PayData;

import java.text.DecimalFormat;

public class PayDialog extends Dialog implements DialogInterface {
    public PayDialog(Context context, Activity activity) {
        super(context, R.style.login_dialog);
        // Java runs the field initializers right after super(), so clickListener and
        // checkedListener are already set when initViews attaches them.
        initViews(context);
    }

    /**
     * Clicks and radio changes are handled by two separate PayController objects; they share only
     * the static payType and dialog.
     */
    PayController clickListener = new PayController();
    RadioGroup.OnCheckedChangeListener checkedListener = new PayController();

    public PayController getClickListener() {
        return clickListener;
    }

    private View rootView;
    private EditText usernameInput;
    private EditText nameInput;
    private EditText priceInput;
    private RadioGroup payTypeGroup;
    private RadioButton googlePayRadio;
    private RadioButton payPalRadio;
    private RadioButton thirdRadio;
    private RadioButton myCardRadio;
    private Button payButton;
    private RelativeLayout googlePayLayout;
    private RelativeLayout payPalLayout;
    private RelativeLayout thirdLayout;
    private RelativeLayout myCardLayout;

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The close button, the back key and any other dismiss path all pass through here, so the
        // paying flag is cleared however the dialog closes.
        DataManager.getSdkConfig().setPaying(false);
    }

    public void initViews(Context context) {

        rootView = View.inflate(context, R.layout.gasdk_dialog_pay, null);
        PayData payData = RatelGameSDK.getPayData();

        usernameInput = rootView.findViewById(R.id.pay_username);
        nameInput = rootView.findViewById(R.id.pay_name);
        View closeButton = rootView.findViewById(R.id.pay_back);

        priceInput = rootView.findViewById(R.id.pay_prices_1);
        payTypeGroup = rootView.findViewById(R.id.radioGroup1);
        payButton = rootView.findViewById(R.id.pay_button_1);
        googlePayLayout = rootView.findViewById(R.id.pay_type_1);
        payPalLayout = rootView.findViewById(R.id.pay_type_2);
        thirdLayout = rootView.findViewById(R.id.pay_type_3);
        myCardLayout = rootView.findViewById(R.id.pay_type_4);
        googlePayRadio = rootView.findViewById(R.id.radio0);
        payPalRadio = rootView.findViewById(R.id.radio1);
        thirdRadio = rootView.findViewById(R.id.radio2);
        myCardRadio = rootView.findViewById(R.id.radio3);
        // Every method is hidden first; only the types found in the config are shown again below.
        googlePayLayout.setVisibility(View.GONE);
        payPalLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        myCardLayout.setVisibility(View.GONE);
        googlePayRadio.setVisibility(View.GONE);
        payPalRadio.setVisibility(View.GONE);
        thirdRadio.setVisibility(View.GONE);
        myCardRadio.setVisibility(View.GONE);

        usernameInput.setHint(DataManager.getSdkConfig()
                .getUsername());
        nameInput.setHint(payData.getProductName());
        // Double.valueOf throws if the price string is not a number and gives NullPointerException
        // if it is null.
        double price = Double.valueOf(payData.getPrice());

        SdkLogger.logDebug("price=" + price);
        // The price is given in cents
        DecimalFormat df = new DecimalFormat("#0.00");
        // For example "199" becomes 1.99 and is shown as "$1.99", and "5" becomes "$0.05".
        String sPrice = df.format(price / 100);
        SdkLogger.logDebug("display price=" + sPrice);
        priceInput.setHint("$" + sPrice);

        String[] payTypes = SdkConfig.getPayTypes();
        // With a null type list, no method is shown or checked, and PayController keeps whatever
        // static payType it had before.
        if (payTypes != null) {
            for (int i = 0; i < payTypes.length; i++) {
                if (payTypes[i].equals("6")) {
                    googlePayLayout.setVisibility(View.VISIBLE);
                    googlePayRadio.setVisibility(View.VISIBLE);
                }
                if (payTypes[i].equals("7")) {
                    payPalLayout.setVisibility(View.VISIBLE);
                    payPalRadio.setVisibility(View.VISIBLE);
                }
                if (payTypes[i].equals("11")) {
                    myCardLayout.setVisibility(View.VISIBLE);
                    myCardRadio.setVisibility(View.VISIBLE);
                }
            }

            // The listener is attached only at the end of initViews, so setChecked here does not
            // fire onCheckedChanged; that is why setPayType is called directly. A saved 0 falls
            // back to type 6, and any other unknown value leaves nothing checked.
            int usePayType = RatelGameTool.getSavedPayType(context);

            if (usePayType == 0 || usePayType == 6) {
                PayController.setPayType(6);
                googlePayRadio.setChecked(true);
            } else if (usePayType == 7) {
                PayController.setPayType(7);
                payPalRadio.setChecked(true);
            } else if (usePayType == 11) {
                PayController.setPayType(11);
                myCardRadio.setChecked(true);
            }
        }

        payButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        payTypeGroup.setOnCheckedChangeListener(checkedListener);
        // Outside touches cannot close the dialog, so it closes only through the close button, the
        // back key or code.
        setCanceledOnTouchOutside(false);

        setContentView(rootView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            RatelGameSDK.getPayDialog().dismiss();
            RatelGameSDK.setPayResult(3);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
