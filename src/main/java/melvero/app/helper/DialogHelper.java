/*
 * Shows a one-button alert dialog with a title, a message and an optional success or failure icon.
 * The button label comes from CustomerFragment.translateStatic with the key "Ok", and tapping the
 * button just closes the dialog.
 */
package melvero.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import melvero.app.CustomerFragment;
import melvero.app.R;

public class DialogHelper {
    public void showDialog(Context context, String title, String message,
                           Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // A null status shows no icon; true selects the success drawable and false the failure
        // drawable.
        if (status != null) {
            alertDialog
                    .setIcon((status) ? R.drawable.success : R.drawable.fail);
        }
        alertDialog.setButton(CustomerFragment.translateStatic("Ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        alertDialog.show();
    }
}
