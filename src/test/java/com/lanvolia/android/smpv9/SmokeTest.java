package com.lanvolia.android.smpv9;

import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        SmpSurveyList a = Robolectric.buildActivity(SmpSurveyList.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.surveyListView);
        assertNotNull(list);
        System.out.println("items " + list.getAdapter().getItemCount());
    }
}
