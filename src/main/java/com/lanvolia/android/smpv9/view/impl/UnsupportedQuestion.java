/*
 * Inherits Information's empty init, text-only display and always-true check, and overrides only
 * the option lists.
 */
package com.lanvolia.android.smpv9.view.impl;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.wrap.Option;

import java.util.ArrayList;

/**
 * A question of a type the app does not know: shown like an Information page, its text and
 * nothing to answer, and no option is ever selected.
 */
public class UnsupportedQuestion extends Information {

    public UnsupportedQuestion(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
    }

    @Override
    public ArrayList<Option> getSelectedOptions() {
        return new ArrayList<Option>();
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        // Returns a new list holding all options, so callers can change the list without touching
        // the question's own.
        return new ArrayList<Option>(getAllOptions());
    }
}
