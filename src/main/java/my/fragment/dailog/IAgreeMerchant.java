/*
 * Support-library dialog fragment that inflates its own layout, fills the terms text from a string
 * resource and dismisses itself when the button is tapped. It passes no result back; the
 * registration test only checks that the terms box is still ticked after the dialog closes.
 */
package my.fragment.dailog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import melvero.app.R;

/**
 * Shows the merchant terms and conditions. The registration form opens it when its terms check
 * box is tapped; the agree button only closes it.
 */
public class IAgreeMerchant extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_i_agree_merchant, container, false);

        ((TextView) view.findViewById(R.id.termsText)).setText(R.string.terms_and_conditions);

        Button agreeButton = (Button) view.findViewById(R.id.btnAgree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss removes the fragment, so a lookup by its tag afterwards finds nothing.
                dismiss();
            }
        });
        return view;
    }
}
