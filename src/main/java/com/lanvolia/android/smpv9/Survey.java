/*
 * Stores a finished answer in SQLite and updates the per-survey tally record (SurveyLite) for the
 * answer's status. It then writes the result set to the SD card. reduceIncomplete walks back the
 * suspend tally of an earlier answer. Elapsed time for completed answers is the difference between
 * two formatted timestamps, in seconds.
 */
package com.lanvolia.android.smpv9;

import android.util.Log;

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.SurveyLite;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Survey {

    public static void save(ResultSet resultSet, SmpSurvey smpSurvey, SurveyDao surveyDao) {
        // save to sqllite
        AnswerInfo answerInfo = resultSet.toAnswerInfo(smpSurvey);
        // The id returned here is copied onto both the answer and the result set before the file
        // is written, so the file carries the id.
        String answerId = surveyDao.addOrUpdateAnswerInfo(answerInfo);
        answerInfo.setId(answerId);
        resultSet.setAnswerId(answerId);
        // Tallying uses a second DAO built from the survey, released right after. The DAO passed
        // in is not recycled here.
        SurveyDao surveyDao2 = new SurveyDao(smpSurvey);
        surveyCount(answerInfo, surveyDao2);
        surveyDao2.onRecycle();
        FileSys.writeResultToSDCard(resultSet, resultSet.toValueObject(smpSurvey));
    }

    // undoes the statistics of an answer; only suspended answers are decremented
    public static void reduceIncomplete(AnswerInfo answerInfo, SurveyDao surveyDao) {
        SurveyLite surveyLi = surveyDao.getSurveyLite(answerInfo.getSurveyId());
        if (surveyLi != null) {
            switch (answerInfo.getStatus()) {
                case ResultSet.STATUS_SCREEN_OUT:
                    //无需处理
                    break;
                case ResultSet.STATUS_SUSPEND:
                    surveyLi.setSuspend(surveyLi.getSuspend() - 1);
                    surveyDao.add(surveyLi);
                    break;
                case ResultSet.STATUS_REFUSE:
                case ResultSet.STATUS_TERMINATE:
                    //无需处理
                    break;
                // Unlisted statuses re-save the record unchanged. Screen-out, refuse and terminate
                // do not save it at all.
                default:
                    surveyDao.add(surveyLi);
                    break;
            }
        }
    }

    private static void surveyCount(AnswerInfo answerInfo, SurveyDao surveyDao) {
        SurveyLite surveyLite = surveyDao.getSurveyLite(answerInfo.getSurveyId());
        if (surveyLite != null) {
            switch (answerInfo.getStatus()) {
                case ResultSet.STATUS_COMPLETE:
                    long cost = costTime(answerInfo);
                    surveyLite.setComplete(surveyLite.getComplete() + 1);
                    // Adds the answer's duration in seconds to the running total, narrowed to int.
                    surveyLite.setAlltime(surveyLite.getAlltime() + (int) cost);
                    break;
                case ResultSet.STATUS_SUSPEND:
                    surveyLite.setSuspend(surveyLite.getSuspend() + 1);
                    break;
                case ResultSet.STATUS_SCREEN_OUT:
                    surveyLite.setScreen_out(surveyLite.getScreen_out() + 1);
                    break;
                case ResultSet.STATUS_REFUSE:
                    surveyLite.setRefuse(surveyLite.getRefuse() + 1);
                    break;
                case ResultSet.STATUS_TERMINATE:
                    surveyLite.setTerminate(surveyLite.getTerminate() + 1);
                    break;
                default:
                    break;
            }
            // Saved for every status, including unknown ones that change nothing.
            surveyDao.add(surveyLite);
        }
    }

    private static long costTime(AnswerInfo answerInfo) {
        long c = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Elapsed time minus answer date, in seconds. For example, 10:00:00 and 10:05:30 on
            // the same day give 330. A parse failure logs the error and returns 0.
            c = (df.parse(answerInfo.getElapsedTime()).getTime() - df.parse(answerInfo.getAnswerDate()).getTime()) / 1000;
        } catch (ParseException e) {
            Log.e("SMP", e.getMessage(), e);
        }
        return c;
    }
}
