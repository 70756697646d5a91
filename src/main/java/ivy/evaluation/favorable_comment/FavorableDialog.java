/*
 * Shows a rating prompt with two paths: the five-star button closes the dialog, reports true to
 * the caller and puts fiveStarView on screen in a separate floating WidgetContainer, while the
 * mail button swaps in a form whose submit closes the dialog and reports the two typed texts. Each
 * show call inflates all three layouts again, and the click handlers capture the listener passed
 * to that call. The floating view stays until a back key, menu key or click reaches
 * widgetListener, which detaches it through removeWidget.
 */
package ivy.evaluation.favorable_comment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ivy.evaluation.R;

public class FavorableDialog {

    public interface IEvaluationComplete {
        // isFiveStar is true when the five star button was clicked
        // if isFiveStar is false, the mail button was clicked and the mail fields' text is passed
        void onComplete(boolean isFiveStar, String mailTitle, String mailContent);
    }

    private Context context;
    private Dialog dialog;
    private View dialogView;
    private View mailView;
    private EditText editOne;
    private EditText editTwo;
    private TextView appNameText;
    private TextView submitButton;
    private TextView fiveStarButton;
    private TextView mailButton;

    private View fiveStarView;
    private WidgetContainer widgetContainer;
    /**
     * Every container built from the five-star button shares this listener, and each of its
     * callbacks only takes the floating view down.
     */
    private WidgetContainer.IWidgetListener widgetListener =
            new WidgetContainer.IWidgetListener() {
                @Override
                public boolean onBack() {
                    removeWidget();
                    // Returning false means the key is not consumed, so the container still passes
                    // it on to its default key handling after removing itself.
                    return false;
                }

                @Override
                public boolean onMenu() {
                    removeWidget();
                    return false;
                }

                @Override
                public void onClick() {
                    removeWidget();
                }
            };

    public FavorableDialog(Context host) {
        context = host;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show(final String appName, final IEvaluationComplete listener) {

        // The dialog is shown first and its window content is replaced afterwards, so the inflated
        // layout takes the place of the AlertDialog's own.
        dialog = new AlertDialog.Builder(context, R.style.hc_add_dialog).create();
        dialog.show();
        final Window window = dialog.getWindow();
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.ivy_evaluation_favorable_dialog_two, null);
        mailView = LayoutInflater.from(context)
                .inflate(R.layout.ivy_evaluation_favorable_type_two_mail, null);
        fiveStarView = LayoutInflater.from(context)
                .inflate(R.layout.ivy_evaluation_favorable_type_two_five_star, null);
        window.setContentView(dialogView);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing this flag lets the EditTexts of the mail form, which is swapped in later, bring
        // up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        appNameText = (TextView) dialogView.findViewById(R.id.ivy_evaluation_good_evaluation_app_name);
        appNameText.setText("If you like " + appName + " please give");
        editOne = (EditText) mailView.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_one);
        editTwo = (EditText) mailView.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_two);
        submitButton = (TextView) mailView.findViewById(R.id.ivy_evaluation_btn_submit);

        fiveStarButton = (TextView) dialogView.findViewById(R.id.ivy_evaluation_btn_five_star);
        mailButton = (TextView) dialogView.findViewById(R.id.ivy_evaluation_btn_mail);

        fiveStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (listener != null) {
                    listener.onComplete(true, null, null);
                }

                // A new container is built on every five-star click, and fiveStarView can be added
                // to it only after removeWidget has taken the view out of the previous container.
                widgetContainer = new WidgetContainer.Builder().build(context);
                widgetContainer.addView(fiveStarView);
                widgetContainer.attach();
                widgetContainer.setWidgetListener(widgetListener);
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail form is swapped in; the listener gets its texts on submit.
                dialog.setContentView(mailView);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit closes the dialog and hands the typed texts to the listener.
                dialog.cancel();
                if (listener != null) {
                    listener.onComplete(false, editOne.getText().toString(), editTwo.getText().toString());
                }
            }
        });
    }

    /**
     * Detaching takes the window off the screen, and removeAllViews frees fiveStarView from this
     * parent, since a view can belong to only one parent at a time. If no container has been built
     * yet, nothing happens.
     */
    private void removeWidget() {
        if (widgetContainer != null) {
            widgetContainer.detach();
            widgetContainer.removeAllViews();
        }
    }
}
