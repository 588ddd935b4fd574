/*
 * initQuestion creates one TextInput per option, plus one check box per option when the
 * INCLUDE_CHECK parameter is set. Each show restores stored text and check states. checkResultSet
 * validates every box and rebuilds the single Records. inputs and checks are parallel lists by
 * option position; checks stays empty without INCLUDE_CHECK, so every access to it is guarded by
 * includeCheck. getTextInput lets other code find a box by option ID, and the selected and
 * unselected lists split options by whether text was typed.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.widget.CheckBox;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvTAS;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssTAS;
import com.lanvolia.android.smpv9.ui.TextInput;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

import java.util.ArrayList;

/**
 * Text answer: one text box per option. The answer is one Records holding a Record per option:
 * value = option id, text = the typed text, input = "true"/"false" for the include-check box (only
 * when INCLUDE_CHECK is set, so the "_N" export columns line up with the headers).
 */
public class TextAnswer extends QuestionView {

    private ArrayList<TextInput> inputs = new ArrayList<TextInput>();
    // include-check boxes, one per input, only when INCLUDE_CHECK is set
    private ArrayList<CheckBox> checks = new ArrayList<CheckBox>();
    /**
     * Read once in the constructor; it decides whether checks is filled and whether each Record
     * carries an input.
     */
    private boolean includeCheck;

    public TextAnswer(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
        includeCheck = getParameterBoolean(obj, "INCLUDE_CHECK");
    }

    /**
     * The inputs are built once, so getTextInput works for bound questions before this one is
     * shown, and typed text stays while the page is revisited.
     */
    @Override
    public void initQuestion() {
        String bindQues = getBindingQues();
        // Null parameters are passed to TextInput as empty strings.
        String position = getParameters(obj, "SCORE_BOX_POSITION");
        for (Option option : getAllOptions()) {
            inputs.add(new TextInput(smpSurvey, this, option.toValueObject(), imgWidth, imgHeight, txtWidth,
                    txtHeight, isShowImageDesc, getBindingData(), bindQues == null ? "" : bindQues, questionId,
                    position == null ? "" : position));
            if (includeCheck) {
                CheckBox check = new CheckBox(smpSurvey);
                check.setText(R.string.noFeedback);
                checks.add(check);
            }
        }
    }

    @Override
    public void showQuestion() {
        removeAllViews();
        init();
        addView(pointView);
        setPoint("");
        // A stored answer (a continued answer) is put back into the boxes.
        Records records = result.getRecords();
        for (int i = 0; i < inputs.size(); i++) {
            TextInput input = inputs.get(i);
            // Stored Records are looked up by option ID, so the restore does not depend on option
            // order. A box with no stored Record keeps its current text.
            Record record = records == null ? null : records.get(input.getOptionId());
            if (record != null) {
                input.setText(record.getText());
            }
            input.setEnabled(smpSurvey.isCanContinue());
            addView(input);
            if (includeCheck) {
                if (record != null) {
                    // Boolean.parseBoolean turns anything other than "true" (ignoring case),
                    // including null, into unchecked.
                    checks.get(i).setChecked(Boolean.parseBoolean(record.getInput()));
                }
                checks.get(i).setEnabled(smpSurvey.isCanContinue());
                addView(checks.get(i));
            }
        }
    }

    /**
     * A box is required when the question is MANDATORY or its option is MUST_INPUT, unless its
     * include-check box is ticked. Nothing is required on save-exit or going back.
     */
    @Override
    public boolean checkResultSet() {
        result.clear();
        Records records = new Records();
        for (int i = 0; i < inputs.size(); i++) {
            TextInput input = inputs.get(i);
            // Null text is treated as empty, so both the checks and the stored Record see a
            // string.
            String text = input.getText() == null ? "" : input.getText();
            // Without INCLUDE_CHECK, checked is false and checks is never indexed.
            boolean checked = includeCheck && checks.get(i).isChecked();
            // On save-exit or back no check runs, and every box is recorded as it stands.
            if (!smpSurvey.isSaveExitOrBack()) {
                // Fails only on an empty box that is required and not ticked. Whitespace counts as
                // text here, because the text is not trimmed.
                if ((mandatory || input.isMust_Input()) && !checked && "".equals(text)) {
                    setPoint(getResources().getString(R.string.answerNotNull));
                    return false;
                }
                // The length limit applies to each box separately, including boxes that are not
                // required.
                if (text.length() > SurveyValues.TEXT_ANSWER_LIMIT) {
                    setPoint(getResources().getString(R.string.wordToMuch));
                    return false;
                }
            }
            // Every option gets a Record, even when its box is empty.
            Record record = new Record();
            record.setValue(input.getOptionId());
            record.setText(text);
            if (includeCheck) {
                // String.valueOf gives "true" or "false", which the restore reads back with
                // parseBoolean.
                record.setInput(String.valueOf(checked));
            }
            records.add(record);
        }
        // The Records is added only after every box passes, so a failure leaves result cleared.
        result.add(records);
        return true;
    }

    public TextInput getTextInput(String id) {
        for (TextInput input : inputs) {
            // Returns the first input with that option ID, or null when none matches, including
            // before initQuestion has run.
            if (input.getOptionId().equals(id)) {
                return input;
            }
        }
        return null;
    }

    public boolean isIncludeCheck() {
        return includeCheck;
    }

    /**
     * Options with typed text count as selected.
     */
    @Override
    public ArrayList<Option> getSelectedOptions() {
        return getOptions(true);
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        return getOptions(false);
    }

    private ArrayList<Option> getOptions(boolean typed) {
        ArrayList<Option> options = new ArrayList<Option>();
        for (TextInput input : inputs) {
            // An option counts as typed when its text is non-null and not empty; whitespace-only
            // text counts as typed.
            if (typed == (input.getText() != null && !"".equals(input.getText()))) {
                options.add(getOption(input.getOptionId()));
            }
        }
        return options;
    }

    @Override
    public Csv getCsv() {
        return new CsvTAS(this);
    }

    @Override
    public Spss getSpss() {
        return new SpssTAS(this);
    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }
}
