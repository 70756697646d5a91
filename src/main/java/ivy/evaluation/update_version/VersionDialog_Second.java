/*
 * Shows an update prompt with go and no buttons; either one closes the dialog and reports true or
 * false to an IVersionUpdateListener. show inflates the layout, fills in the first explanation
 * line with the app name and wires up the two shared click listeners, which read the dialog and
 * the listener from fields at click time.
 */
package ivy.evaluation.update_version;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ivy.evaluation.R;

public class VersionDialog_Second {

    public interface IVersionUpdateListener {
        void onUpdate(boolean go);
    }

    private Context context;
    private Dialog dialog;
    private View dialogView;
    private TextView titleText;
    private TextView explainFirstText;
    private TextView explainSecondText;
    private TextView noButton;
    private TextView goButton;

    private IVersionUpdateListener updateListener;

    public VersionDialog_Second(Context host) {
        context = host;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show(IVersionUpdateListener listener) {

        // The dialog is shown before its window content is set, so the inflated layout replaces
        // the AlertDialog's own.
        dialog = new AlertDialog.Builder(context, R.style.hc_add_dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.ivy_evaluation_new_version_dialog_type_two, null);
        window.setContentView(dialogView);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // A null listener leaves in place any listener stored by an earlier show call.
        if (listener != null) {
            updateListener = listener;
        }

        titleText = (TextView) dialogView.findViewById(R.id.ivy_evaluation_found_new_version);
        explainFirstText = (TextView) dialogView.findViewById(R.id.ivy_evaluation_explain_first);
        explainSecondText = (TextView) dialogView.findViewById(R.id.ivy_evaluation_explain_second);
        noButton = (TextView) dialogView.findViewById(R.id.ivy_evaluation_new_version_no);
        goButton = (TextView) dialogView.findViewById(R.id.ivy_evaluation_new_version_go);

        // The text is built from the app_name string resource followed by a fixed suffix.
        explainFirstText.setText(context.getString(R.string.app_name) + " version is available!");
        goButton.setOnClickListener(goClickListener);
        noButton.setOnClickListener(noClickListener);
    }

    private View.OnClickListener goClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Because dialog is nulled right after cancel, a second tap on either button is
            // ignored, so the listener is told at most once per show.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
                if (updateListener != null) {
                    updateListener.onUpdate(true);
                }
            }
        }
    };

    private View.OnClickListener noClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the go button, but it reports false.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
                if (updateListener != null) {
                    updateListener.onUpdate(false);
                }
            }
        }
    };
}
