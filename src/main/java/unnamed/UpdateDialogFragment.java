/*
 * Builds an alert with one Update button that opens the app's store page through AppUtils.openUrl,
 * naming the version taken from the strVersionApp argument.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Tells of a newer version. The argument strVersionApp is "status;version": any status but 0
 * brings this dialog; Update opens the store page.
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String versionApp = getArguments() == null ? "" : getArguments().getString("strVersionApp", "");
        // For example "1;2.3" gives " 2.3" and the message "A new version 2.3 is available..."; an
        // argument without ";" leaves the version out.
        String[] parts = versionApp.split(";");
        String version = parts.length > 1 ? " " + parts[1] : "";
        return new AlertDialog.Builder(getActivity())
                .setTitle("Update available")
                .setMessage("A new version" + version + " is available. Please update to keep the app working.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is built from the running app's package name, so it points at
                        // whichever package shows the dialog.
                        AppUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id="
                                + getActivity().getPackageName());
                    }
                })
                .create();
    }
}
