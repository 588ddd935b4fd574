/*
 * Declares the callback that receives a QuestionView when a response is reported.
 */
package com.lanvolia.android.smpv9.listener;

import com.lanvolia.android.smpv9.view.QuestionView;

public interface ResultListener {
    public void response(QuestionView v);
}
