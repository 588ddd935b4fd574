/*
 * Builds the table once in initQuestion. On each show it re-adds the table and restores stored
 * cells, and checkResultSet rebuilds the result from the buttons. rows, btnList and writeIns are
 * parallel lists indexed by displayed row, so position i in each refers to the same option;
 * restore, validation and selection lookups walk them together. onCheckedChanged applies the
 * per-row rules as buttons toggle, then notifies the result listener. CSV and SPSS export pick the
 * single or multi variant from the same flag that chose the button type.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvGrid;
import com.lanvolia.android.smpv9.export.csv.CsvGridMulti;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssGrid;
import com.lanvolia.android.smpv9.export.spss.SpssGridMulti;
import com.lanvolia.android.smpv9.ui.GridButton;
import com.lanvolia.android.smpv9.ui.GridCheck;
import com.lanvolia.android.smpv9.ui.GridRadio;
import com.lanvolia.android.smpv9.ui.ImageOption;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

import java.util.ArrayList;

/**
 * Grid: the options are the rows, the SUB entries the columns. DROP_DOWN_LIST "CheckBox" allows
 * several answers a row (GridCheck; an EXCLUSIVE column clears the rest of its row), anything else
 * one (GridRadio). Each checked cell is one Records: [Record(value=row option id, input=write-in),
 * Record(value=column id)]. A write-in row with no cell checked still gets a Records holding only
 * the row Record, where CsvGridMulti reads the write-in.
 */
public class Grid extends QuestionView implements CompoundButton.OnCheckedChangeListener {

    /**
     * True when the button setting is "CheckBox". It decides both the button class and the export
     * classes.
     */
    private boolean multi;
    // columns in export order; the table shows them in display order
    private ArrayList<ValueObject> subs = new ArrayList<ValueObject>();
    // rows in display order, with their buttons and write-in box (null for a row without one)
    private ArrayList<ValueObject> rows = new ArrayList<ValueObject>();
    private ArrayList<ArrayList<GridButton>> btnList = new ArrayList<ArrayList<GridButton>>();
    private ArrayList<EditText> writeIns = new ArrayList<EditText>();
    private TableLayout table;

    public Grid(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
        multi = "CheckBox".equals(getButton());
    }

    /**
     * The table is built once, so the random orders hold while the page is revisited. A button
     * gets the column as its heading and the row option as its option, as Pipe reads them.
     */
    @Override
    public void initQuestion() {
        subs.addAll(obj.getValueObjects("SUB"));
        // Only the local columns list is shuffled for the table; subs keeps SUB order and is what
        // getAllSubs hands to export.
        ArrayList<ValueObject> columns = initSubQuestion(subs);
        if (isSubRandomize) {
            columns = createRandomize(columns);
        }
        for (Option option : getAllOptions()) {
            rows.add(option.toValueObject());
        }
        // Random order takes precedence over rotation, so at most one of them is applied to the
        // rows.
        if (isRandomize) {
            rows = createRandomize(rows);
        } else if (isRandomRotate) {
            createRotateRandom(rows);
        }
        table = new TableLayout(smpSurvey);
        TableRow header = new TableRow(smpSurvey);
        // An empty first header cell sits above the row-label column, so the column headings line
        // up with the buttons below them.
        header.addView(new View(smpSurvey));
        for (ValueObject column : columns) {
            header.addView(new ImageOption(smpSurvey, this, column, imgHeaderWidth, imgHeaderHeight, txtWidth,
                    txtHeight, false, true, imgHeaderWidth));
        }
        table.addView(header);
        for (ValueObject row : rows) {
            TableRow tableRow = new TableRow(smpSurvey);
            tableRow.addView(new ImageOption(smpSurvey, this, row, imgWidth, imgHeight, txtWidth, txtHeight,
                    false, imgWidth));
            ArrayList<GridButton> buttons = new ArrayList<GridButton>();
            for (ValueObject column : columns) {
                // Each button carries both its column and its row, so later code reads the heading
                // id from the button itself.
                CompoundButton button = multi ? new GridCheck(smpSurvey, column, row) : new GridRadio(smpSurvey, column, row);
                button.setOnCheckedChangeListener(this);
                buttons.add((GridButton) button);
                tableRow.addView(button);
            }
            // A null entry is still added, so writeIns stays index-aligned with rows and btnList.
            EditText writeIn = null;
            if (row.getBooleanValue("OTHER_WRITE_IN")) {
                writeIn = new EditText(smpSurvey);
                tableRow.addView(writeIn);
            }
            btnList.add(buttons);
            writeIns.add(writeIn);
            table.addView(tableRow);
        }
    }

    @Override
    public void showQuestion() {
        // The view is cleared and the same prebuilt table is re-added on each show, so button
        // states and typed text persist across visits.
        removeAllViews();
        init();
        addView(pointView);
        setPoint("");
        addView(table);
        // A stored answer (a continued answer) is put back, matching row and column exactly.
        for (Records records : result.getRecordsList()) {
            Record row = records.get(0);
            for (int i = 0; i < rows.size(); i++) {
                // Rows are matched by option ID, not position, because a stored answer can come
                // from a session with a different random order.
                if (!rows.get(i).getStringValue("ID").equals(row.getValue())) {
                    continue;
                }
                if (writeIns.get(i) != null) {
                    writeIns.get(i).setText(row.getInput());
                }
                for (GridButton button : btnList.get(i)) {
                    // A write-in-only Records holds one Record, so the count check skips column
                    // matching for it and only its text is restored. setChecked fires
                    // onCheckedChanged, so the row rules also apply during the restore.
                    if (records.count() > 1 && button.getHeadingId().equals(records.get(1).getValue())) {
                        ((CompoundButton) button).setChecked(true);
                    }
                }
            }
        }
        // Everything is disabled when the survey cannot continue, which leaves the restored answer
        // read-only.
        for (int i = 0; i < rows.size(); i++) {
            for (GridButton button : btnList.get(i)) {
                ((CompoundButton) button).setEnabled(smpSurvey.isCanContinue());
            }
            if (writeIns.get(i) != null) {
                writeIns.get(i).setEnabled(smpSurvey.isCanContinue());
            }
        }
    }

    /**
     * Keeps one answer a row, or with several a row keeps an exclusive cell alone in its row.
     */
    @Override
    public void onCheckedChanged(CompoundButton changed, boolean isChecked) {
        // Unchecks return at once, including those this method triggers itself, so the clearing
        // never cascades. Unchecking alone does not notify the result listener.
        if (!isChecked) {
            return;
        }
        for (ArrayList<GridButton> buttons : btnList) {
            if (buttons.contains(changed)) {
                for (GridButton button : buttons) {
                    // Single-answer grids clear every other cell in the row. Multi grids clear
                    // another cell only when it or the new cell is exclusive. Example: checking
                    // exclusive column X clears A and B; checking A afterwards clears X but keeps
                    // B.
                    if (button != changed && (!multi || button.isExclusive() || ((GridButton) changed).isExclusive())) {
                        ((CompoundButton) button).setChecked(false);
                    }
                }
            }
        }
        callResultListener();
    }

    /**
     * When MANDATORY, every row needs a checked cell, except a write-in row left blank. A checked
     * write-in row needs its text. Nothing is required on save-exit or going back.
     */
    @Override
    public boolean checkResultSet() {
        // The result is rebuilt from scratch and filled row by row before each row's validation,
        // so a failing row leaves the earlier rows in result.
        result.clear();
        for (int i = 0; i < rows.size(); i++) {
            String rowId = rows.get(i).getStringValue("ID");
            String input = writeIns.get(i) == null ? null : writeIns.get(i).getText().toString();
            boolean answered = false;
            for (GridButton button : btnList.get(i)) {
                if (button.isChecked()) {
                    answered = true;
                    // One Records per checked cell: in a multi grid, a row with two checked
                    // columns yields two Records sharing the row id and the write-in.
                    result.add(newRecords(rowId, input, button.getHeadingId()));
                }
            }
            if (!answered && input != null) {
                result.add(newRecords(rowId, input, null));
            }
            if (smpSurvey.isSaveExitOrBack()) {
                continue;
            }
            // Here input is null only for a row without a write-in box. A blank write-in exempts
            // the row, while non-blank write-in text with no checked cell fails.
            if (!answered && mandatory && (input == null || !"".equals(input.trim()))) {
                setPoint(getResources().getString(R.string.selectAnswer));
                return false;
            }
            // A checked write-in row must carry non-blank text.
            if (answered && input != null && "".equals(input.trim())) {
                setPoint(getResources().getString(R.string.answerNotNull));
                return false;
            }
            // The limit is checked on the untrimmed text.
            if (input != null && input.length() > SurveyValues.TEXT_ANSWER_LIMIT) {
                setPoint(getResources().getString(R.string.wordToMuch));
                return false;
            }
        }
        return true;
    }

    private Records newRecords(String rowId, String input, String columnId) {
        // Record order is fixed: index 0 is the row and index 1 is the column, which showQuestion
        // reads back by position.
        Records records = new Records();
        Record row = new Record();
        row.setValue(rowId);
        row.setInput(input);
        records.add(row);
        if (columnId != null) {
            Record column = new Record();
            column.setValue(columnId);
            records.add(column);
        }
        return records;
    }

    /**
     * Returns the live list in SUB order, not the displayed column order.
     */
    public ArrayList<ValueObject> getAllSubs() {
        return subs;
    }

    @Override
    public ArrayList<ArrayList<GridButton>> getAllBtnList() {
        return btnList;
    }

    /**
     * Rows with a checked cell count as selected.
     */
    @Override
    public ArrayList<Option> getSelectedOptions() {
        return getRowOptions(true);
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        return getRowOptions(false);
    }

    /**
     * A row counts as answered when any of its buttons is checked. Options are returned in display
     * order and looked up by the row ID.
     */
    private ArrayList<Option> getRowOptions(boolean checked) {
        ArrayList<Option> options = new ArrayList<Option>();
        for (int i = 0; i < rows.size(); i++) {
            boolean answered = false;
            for (GridButton button : btnList.get(i)) {
                answered = answered || button.isChecked();
            }
            if (answered == checked) {
                options.add(getOption(rows.get(i).getStringValue("ID")));
            }
        }
        return options;
    }

    @Override
    public Csv getCsv() {
        return multi ? new CsvGridMulti(this) : new CsvGrid(this);
    }

    @Override
    public Spss getSpss() {
        return multi ? new SpssGridMulti(this) : new SpssGrid(this);
    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }
}
