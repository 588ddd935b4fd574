-- Survey S5, "Short survey": two select pages only, and no CLIENT or PROJECT_MANAGER parameter
-- (the detail screen shows those as N/A). Same tables as S1 (see stubs/surveys/S1/survey.sql).
CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "P1" TEXT, "P2" TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S5', '{"SURVEY":[{"ID":"S5"},{"PAGES":"2"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Short survey"}]},{"PARAMETER":[{"KEY":"DESCRIPTION"},{"VALUE":"Two select pages."}]},{"PARAMETER":[{"KEY":"JOBNO"},{"VALUE":"JOB-0005"}]},{"PARAMETER":[{"KEY":"COMMENCE_DATE"},{"VALUE":"2024-07-01"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'P1', 'P1', '{"QUESTION":[{"ID":"P1"},{"TYPE":"0"},{"QUESTION_NAME":"P1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Do you drink hot drinks?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Yes"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"No"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'P2', 'P2', '{"QUESTION":[{"ID":"P2"},{"TYPE":"2"},{"QUESTION_NAME":"P2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which ones?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Tea"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Coffee"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);

INSERT INTO smp_temp_results(question_id, result_json) VALUES('P1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('P2', '');
