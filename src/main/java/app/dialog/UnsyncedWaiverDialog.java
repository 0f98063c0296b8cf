/*
 * Asks the user what to do when unsynced waivers from another account are on the device, using
 * non-cancelable alert dialogs. promptAccountConflict shows a choice between two options. Choosing
 * upload runs the first runnable directly. Choosing removal opens a second confirmation, and only
 * its OK runs the second runnable; cancelling that confirmation runs neither.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmenia.waiverforever.R;

public class UnsyncedWaiverDialog {
    private final Context context;

    public UnsyncedWaiverDialog(Context context) {
        this.context = context;
    }

    /**
     * The action runs only on OK; the cancel button has a null listener, so it just closes the
     * dialog.
     */
    private void showRemoveConfirm(Runnable action){
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage("please confirm to remove all unsynced waivers. This step can not be undone")
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                           action.run();
                    }
                }).create();

        // Back press and outside taps are blocked, so the user must press one of the buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showConflictDialog(Runnable action,Runnable removeRun) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage("There are unsynced waivers of another account on this device, do you want to clear them and login your account now?")
                .setNegativeButton("Remove unsynced waivers & login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            showRemoveConfirm(removeRun);
                    }
                })
                .setPositiveButton("Upload unsynced waivers", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                           action.run();

                    }
                })

                .create();


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Neither runnable runs until the user taps a button, and at most one of them runs for each
     * prompt.
     */
    public void promptAccountConflict(Runnable action, Runnable removeRun) {
        showConflictDialog(action, removeRun);
    }
}
