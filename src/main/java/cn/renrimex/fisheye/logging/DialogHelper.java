/*
 * Builds AlertDialog instances for plain messages and OK/Cancel confirmations, forwarding button
 * presses to an optional OnDialogClickListener. The message and confirm builders take string
 * resource ids, and createOkCancelDialog reuses createConfirmDialog with no cancel listener. Every
 * method returns the dialog without showing it, so the caller must call show().
 */
package cn.renrimex.fisheye.logging;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.renrimex.fisheye.lsx.R;

public class DialogHelper {

    /**
     * Resolves the resource id to text first so the rest of the work is shared with
     * createTextDialog; an id with no string resource makes getString throw.
     */
    public static Dialog createMessageDialog(Context context, int message, OnDialogClickListener listener) {
        String messageStr = context.getResources().getString(message);
        return createTextDialog(context, messageStr, listener);
    }

    public static Dialog createConfirmDialog(Context context, int message,
                                             final OnDialogClickListener dialogOkClickListener,
                                             final OnDialogClickListener dialogCancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Each listener is called with the button constant rather than the framework's which
        // argument, and the two are the same value for these buttons. With a null OK listener,
        // pressing OK only closes the dialog.
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogOkClickListener != null) {
                            dialogOkClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogCancelClickListener != null) {
                            dialogCancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            // With no cancel listener, Cancel cancels the dialog, which also fires
                            // any cancel listener the caller sets on it.
                            dialog.cancel();
                        }
                    }
                });

        return builder.create();
    }

    public static Dialog createTextDialog(Context context, String text, final OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
        return builder.create();
    }

    public static Dialog createOkCancelDialog(Context context, int message, final OnDialogClickListener listener) {
        // Passing null as the cancel listener means Cancel takes the dialog.cancel() path.
        return createConfirmDialog(context, message, listener, null);
    }

    public interface OnDialogClickListener {
        public void onClick(DialogInterface dialog, int which);
    }

}
