-- Stand-in survey package for the survey server stub (stubs/smp_server.py): survey S18, "Export columns".
-- One page of questions whose option and column numbers differ from their positions, with write-ins,
-- an option numbered 0, an include-check text, a text without options, a time stamp with a write-in
-- option and a photo, so that the export headers, SPSS labels and rows can be compared. Same tables
-- and JSON rules as S2.

CREATE TABLE smp_survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT, survey_json TEXT);
CREATE TABLE smp_questions(_id INTEGER PRIMARY KEY AUTOINCREMENT, page_index INTEGER, sequence INTEGER,
    question_id TEXT, question_name TEXT, question_json TEXT, skipped INTEGER, removed INTEGER);
CREATE TABLE smp_temp_results(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id TEXT, result_json TEXT);
CREATE TABLE smp_groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_json TEXT);
CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, surveyid TEXT, uid TEXT, answerdate TEXT, elapsedtime TEXT,
    status INTEGER, uploadstatus INTEGER, longitude DOUBLE, latitude DOUBLE);
CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT, "Q3" TEXT, "Q4" TEXT, "Q5" TEXT, "Q6" TEXT, "Q7" TEXT, "Q8" TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S18', '{"SURVEY":[{"ID":"S18"},{"PAGES":"1"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Export columns"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"0"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which one?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"None of these"},{"TYPE":"text"},{"NUMBER":"0"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Some"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"All"},{"TYPE":"text"},{"NUMBER":"3"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"2"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which colours?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Red"},{"TYPE":"text"},{"NUMBER":"3"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Blue"},{"TYPE":"text"},{"NUMBER":"1"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 3, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"21"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"How is it?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Service"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Other"},{"TYPE":"text"},{"NUMBER":"2"},{"OTHER_WRITE_IN":"true"}]},{"SUB":[{"ID":"C1"},{"TEXT":"Good"},{"TYPE":"text"},{"NUMBER":"10"}]},{"SUB":[{"ID":"C2"},{"TEXT":"Poor"},{"TYPE":"text"},{"NUMBER":"20"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 4, 'Q4', 'Q4', '{"QUESTION":[{"ID":"Q4"},{"TYPE":"21"},{"QUESTION_NAME":"Q4"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Where?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Phone"},{"TYPE":"text"},{"NUMBER":"4"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Tablet"},{"TYPE":"text"},{"NUMBER":"6"}]},{"SUB":[{"ID":"C1"},{"TEXT":"Home"},{"TYPE":"text"},{"NUMBER":"1"}]},{"SUB":[{"ID":"C2"},{"TEXT":"Work"},{"TYPE":"text"},{"NUMBER":"5"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 5, 'Q5', 'Q5', '{"QUESTION":[{"ID":"Q5"},{"TYPE":"14"},{"QUESTION_NAME":"Q5"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"About you"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"INCLUDE_CHECK"},{"VALUE":"true"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Name"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"City"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 6, 'Q6', 'Q6', '{"QUESTION":[{"ID":"Q6"},{"TYPE":"14"},{"QUESTION_NAME":"Q6"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Anything else?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 7, 'Q7', 'Q7', '{"QUESTION":[{"ID":"Q7"},{"TYPE":"37"},{"QUESTION_NAME":"Q7"},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Note"},{"TYPE":"text"},{"NUMBER":"1"},{"OTHER_WRITE_IN":"true"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 8, 'Q8', 'Q8', '{"QUESTION":[{"ID":"Q8"},{"TYPE":"45"},{"QUESTION_NAME":"Q8"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"A photo"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]}]}', 0, 0);
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q5', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q6', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q7', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q8', '');
