/*
 * Listens for gestures and logs each callback. It returns true from onDown, onScroll and
 * onSingleTapUp to consume those events, while onFling returns false so flings pass through
 * unhandled.
 */
package com.lanvolia.android.smpv9.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanvolia.android.smpv9.SmpSurvey;

public class SampleGuest implements GestureDetector.OnGestureListener {
    // SmpSurvey Object
    SmpSurvey survey;

    public SampleGuest(SmpSurvey context) {
        survey = context;
    }

    /**
     * Returning true from onDown lets GestureDetector keep reporting the rest of the gesture to
     * this listener.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("TAG", "[onDown]");
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("TAG", "[onLongPress]");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d("TAG", "[onScroll]");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d("TAG", "[onShowPress]");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d("TAG", "[onSingleTapUp]");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
