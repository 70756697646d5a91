/*
 * Gates an action behind the stored security question: when an answer is registered it shows a
 * system-alert dialog with the question and reports the outcome to a SuccessListener. An empty
 * stored answer counts as success at once, so the caller gets onSuccess without any dialog. Each
 * press of the yes view compares the typed text with Preference.getAnswer(). A match dismisses the
 * dialog and calls onSuccess; a miss shows a toast and clears the field while the dialog stays up.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.Preference;

public class QuestionPresenter {

    /**
     * Outcome callback: onSuccess comes after a correct answer or when no answer is registered,
     * and onCancel comes when the prompt is closed by the no view or a back press.
     */
    public interface SuccessListener {
        void onSuccess();
        void onCancel();
    }

//    선택된 질문에대한 대답을 보내거나 에디트에 써넣거나 하는꼬라지 ......
    public static void showSecurityQuestionDialog(final Context context, final SuccessListener listener) {
        String registerAnswer = Preference.getAnswer();
        // registerAnswer is dereferenced here, so Preference.getAnswer() is expected to return a
        // non-null string.
        if(registerAnswer.equals("")) {
            listener.onSuccess();
        } else {
            String[] questions = context.getResources().getStringArray(R.array.ivy_module_popup_quespinner);
            // The stored index picks the title from the same string array that the registration
            // screen's spinner uses, so index 2 shows the third question; an index outside the
            // array throws when the title is set.
            int quesid=Preference.getQuestion();

            AlertDialog dialog=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert).create();
            // TYPE_SYSTEM_ALERT makes the dialog a system window, so the context does not have to
            // be an activity; the platform requires the overlay permission for this window type.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // show() runs before setContentView because AlertDialog installs its own content when
            // first shown; setting the layout afterwards replaces that content with the custom
            // view.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // Clearing this flag lets the soft keyboard open for the answer field, which
            // AlertDialog would otherwise block.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.ivy_module_popup_answer_question_action);
            final EditText ansEditText = (EditText) window.findViewById(R.id.ivy_module_popup_get_answer);
            TextView title =(TextView)window.findViewById(R.id.ivy_module_popup_tv_dialog_message);
            title.setText(questions[quesid]);
            TextView yes=(TextView) window.findViewById(R.id.ivy_module_popup_ansYes);
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String answer = ansEditText.getText().toString();
                    // The answer is read from Preference again at click time instead of reusing
                    // registerAnswer. The match is exact and case-sensitive, so "Paris" does not
                    // match "paris".
                    if (answer.equals(Preference.getAnswer())) {
                        dialog.dismiss();
                        listener.onSuccess();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.ivy_module_popup_question_ans_wrong),
                                Toast.LENGTH_LONG).show();
                        // Clearing the field allows another try, and the dialog stays open for any
                        // number of attempts.
                        ansEditText.setText(null);
                    }
                }
            });

            TextView no=(TextView) window.findViewById(R.id.ivy_module_popup_ansNo);
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onCancel();
                }
            });
            // Back press ends up here; the buttons dismiss, so onCancel runs once for one
            // dismissal.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.cancel();
                    listener.onCancel();
                }
            });
        }
    }
}
