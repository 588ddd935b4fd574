-- Stand-in survey package for the survey server stub (stubs/smp_server.py): survey S2, "Question types".
-- One question of each view type that S1 lacks: text answer (14), grid one answer a row and
-- several a row (21), time stamp (37), upload image (45), information (36), and an unknown type (99).
-- Same tables as S1; the JSON follows the strict JsonReader (no whitespace outside strings, every
-- value a quoted string, one key per object, upper-case keys).
-- Grid columns (SUB) get ids C1.. unlike the row ids 1..: Gate and the grid exporters also match a
-- row/column pair in swapped order, so shared ids would mix up cells.

CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT, "Q3" TEXT, "Q4" TEXT, "Q5" TEXT, "Q6" TEXT, "Q7" TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S2', '{"SURVEY":[{"ID":"S2"},{"PAGES":"6"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Question types"}]},{"PARAMETER":[{"KEY":"DESCRIPTION"},{"VALUE":"One question of each type: text, grids, photo, information, time stamp, unknown type."}]},{"PARAMETER":[{"KEY":"CLIENT"},{"VALUE":"Demo client"}]},{"PARAMETER":[{"KEY":"PROJECT_MANAGER"},{"VALUE":"Demo manager"}]},{"PARAMETER":[{"KEY":"JOBNO"},{"VALUE":"JOB-0002"}]},{"PARAMETER":[{"KEY":"COMMENCE_DATE"},{"VALUE":"2024-06-01"}]},{"PARAMETER":[{"KEY":"SAMPLE_SIZE"},{"VALUE":"100"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

-- page 0: text answer (type 14), mandatory, two boxes
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"14"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Please tell us about yourself."}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"About you"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"OPTION":[{"ID":"1"},{"TEXT":"First name"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"City"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
-- page 1: grid (type 21), one answer a row (DROP_DOWN_LIST other than CheckBox), mandatory, 2 rows x 3 columns
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"21"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"How do you rate our shop?"}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Rating"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Service"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Prices"},{"TYPE":"text"},{"NUMBER":"2"}]},{"SUB":[{"ID":"C1"},{"TEXT":"Good"},{"TYPE":"text"},{"NUMBER":"1"}]},{"SUB":[{"ID":"C2"},{"TEXT":"Fair"},{"TYPE":"text"},{"NUMBER":"2"}]},{"SUB":[{"ID":"C3"},{"TEXT":"Poor"},{"TYPE":"text"},{"NUMBER":"3"}]}]}', 0, 0);
-- page 2: grid (type 21), several answers a row (DROP_DOWN_LIST CheckBox), a write-in row and an
-- exclusive column; and a time stamp (type 37), hidden, on the same page
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 3, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"21"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Where do you use these?"}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Devices"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Phone"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Tablet"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Other"},{"TYPE":"text"},{"NUMBER":"3"},{"OTHER_WRITE_IN":"true"}]},{"SUB":[{"ID":"C1"},{"TEXT":"Home"},{"TYPE":"text"},{"NUMBER":"1"}]},{"SUB":[{"ID":"C2"},{"TEXT":"Work"},{"TYPE":"text"},{"NUMBER":"2"}]},{"SUB":[{"ID":"C3"},{"TEXT":"Nowhere"},{"TYPE":"text"},{"NUMBER":"3"},{"EXCLUSIVE":"true"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 4, 'Q4', 'Q4', '{"QUESTION":[{"ID":"Q4"},{"TYPE":"37"},{"QUESTION_NAME":"Q4"},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Time stamp"}]}]}', 0, 0);
-- page 3: upload image (type 45)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(3, 5, 'Q5', 'Q5', '{"QUESTION":[{"ID":"Q5"},{"TYPE":"45"},{"QUESTION_NAME":"Q5"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Please take a photo of the shop front."}]},{"CONFIG":[{"NAME":"QUESTION_LABEL"},{"LONG_VALUE":"Shop photo"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]}]}', 0, 0);
-- page 4: information (type 36)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(4, 6, 'Q6', 'Q6', '{"QUESTION":[{"ID":"Q6"},{"TYPE":"36"},{"QUESTION_NAME":"Q6"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Thank you. One more page follows."}]},{"CONFIG":[{"NAME":"INSTRUCTION"},{"LONG_VALUE":"Tap next to go on."}]}]}', 0, 0);
-- page 5: a type code the app does not know (99)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 7, 'Q7', 'Q7', '{"QUESTION":[{"ID":"Q7"},{"TYPE":"99"},{"QUESTION_NAME":"Q7"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"This question has a type the app does not know."}]}]}', 0, 0);

-- one row per question; the app only UPDATEs result_json
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q5', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q6', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q7', '');
