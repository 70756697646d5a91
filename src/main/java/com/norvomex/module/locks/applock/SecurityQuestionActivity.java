/*
 * Registration screen for the security question that QuestionPresenter asks later. A spinner picks
 * the question index from the shared string array, and an edit field takes the answer. The spinner
 * listener keeps selectedQuestion in step with the choice. The save button writes both the index
 * and the answer to Preference, sets RESULT_OK and finishes. An empty answer is refused with a
 * toast and nothing is stored, and the back button finishes without saving.
 */
package com.norvomex.module.locks.applock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.Preference;

/* 질문 등록페지..
    */
public class SecurityQuestionActivity extends AppCompatActivity {
    ImageButton backButton;
    ImageButton saveButton;
    Spinner questionSpinner;
    EditText answerEdit;
    /**
     * Index into the question string array; it stays 0, the first item, until the spinner reports
     * a selection.
     */
    int selectedQuestion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ivy_module_popup_secutiry_question);

        this.questionSpinner = (Spinner) this.findViewById(R.id.ivy_module_popup_spinnerque);
        this.answerEdit = (EditText) this.findViewById(R.id.ivy_module_popup_set_aswer);
        this.backButton = (ImageButton) this.findViewById(R.id.ivy_module_popup_back);
        this.saveButton = (ImageButton) this.findViewById(R.id.ivy_module_popup_question_save);

        this.selectedQuestion = 0;

        // The adapter is installed before the listener is attached, so every reported position
        // refers to this array.
        initQuestionSpinner();
        setupSpinnerListener();


        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SecurityQuestionActivity.this.finish();
            }
        });


        this.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String answer = SecurityQuestionActivity.this.answerEdit
                        .getText().toString();
                // Only emptiness is checked: an answer made of spaces is accepted and stored as
                // typed, and QuestionPresenter later requires exactly that text.
                if (answer.length() != 0) {
                    // Question and answer are saved together, so the question asked later is the
                    // one this answer belongs to.
                    Preference.setQuestion(selectedQuestion);
                    Preference.setAnswer(answer);
                    SecurityQuestionActivity.this.setResult(RESULT_OK);
                    SecurityQuestionActivity.this.finish();

                } else {
                    Toast.makeText(
                            SecurityQuestionActivity.this,
                            R.string.ivy_module_popup_question_set_ans_empty,
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    /* 질문가져오기와관련된..
    * */
    public void initQuestionSpinner() {
        String[] questionList = getResources().getStringArray(R.array.ivy_module_popup_quespinner);
        // Collapsed items use the module's own row layout, while the open list uses the platform
        // dropdown row.
        ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this,R.layout.ivy_module_popup_spinner_item, questionList);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);
    }
    public void setupSpinnerListener() {
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,int position, long id) {
                // position equals the string-array index because the adapter holds the array in
                // its original order.
                selectedQuestion = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
