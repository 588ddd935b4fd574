-- Stand-in survey package for the survey server stub (stubs/smp_server.py): survey S1, "Demo survey".
-- The server runs stubs/surveys/tables.sql (the tables every package holds), then this script, into
-- a fresh SQLite file and serves it as S1.db inside S1.zip.
-- Tables and columns are the ones the app reads (sqllite/SurveyDao.java, SmpSurvey.exportBaseInfo).
-- JSON columns are read by com.lorrano.json.JsonReader, which is strict: no whitespace outside
-- strings, every value a quoted string, one key per object, upper-case keys.

-- The 12 base columns SmpSurvey.exportBaseInfo would create, plus one TEXT column per question id:
-- QuestionView.exportData UPDATEs "<questionId>" and nothing in the app adds those columns.
CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT, "Q3" TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S1', '{"SURVEY":[{"ID":"S1"},{"PAGES":"3"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Demo survey"}]},{"PARAMETER":[{"KEY":"DESCRIPTION"},{"VALUE":"A three page demo survey served by the stub server."}]},{"PARAMETER":[{"KEY":"CLIENT"},{"VALUE":"Demo client"}]},{"PARAMETER":[{"KEY":"PROJECT_MANAGER"},{"VALUE":"Demo manager"}]},{"PARAMETER":[{"KEY":"JOBNO"},{"VALUE":"JOB-0001"}]},{"PARAMETER":[{"KEY":"COMMENCE_DATE"},{"VALUE":"2024-06-01"}]},{"PARAMETER":[{"KEY":"SAMPLE_SIZE"},{"VALUE":"100"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

-- page 0: single select (type 0), mandatory. DROP_DOWN_LIST must be present: SingleSelect and
-- MultiSelect call isDropDownList.equals(...) on it; any value but DROP_DOWN_LIST/ToggleButton gives plain buttons.
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"0"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"What is your gender?"}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Gender"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Male"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Female"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Prefer not to say"},{"TYPE":"text"},{"NUMBER":"3"}]}]}', 0, 0);
-- page 1: multi select (type 2)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"2"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which colours do you like?"}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Colours"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Red"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Green"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Blue"},{"TYPE":"text"},{"NUMBER":"3"}]}]}', 0, 0);
-- page 2: text answer (type 14) with one option
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 3, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"14"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Any comments?"}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Comments"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Comments"},{"TYPE":"text"},{"NUMBER":"1"}]}]}', 0, 0);

-- one row per question; the app only UPDATEs result_json
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
