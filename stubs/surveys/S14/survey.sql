-- Stand-in survey package S14 (download code DEMO14), "Logic faults demo", for LogicTest: hidden
-- logic questions on plain answers. Tables as in S1's survey.sql. Globals TREATS and TOYS (0).
-- page 0 Q1 pet? (Yes 1, No 2), U4 (type 4, shop: shown as unsupported, saves an empty answer)
-- page 1 G1 flat gate comparing the globals (TREATS > TOYS), G2 flat gate on Q1 "No" without an
--        else control, G3 nested gate on Q1 options 2 or 3 (THEN Q3, ELSE G4), G4 nested gate on
--        the scored S12 not answered yet, G5 nested (without ELSE) and G6 flat shop gates comparing
--        U4's options 1 and 2, L2 loop over Q1's options, group ZLOOP randomized, no copy for "No"
-- page 2 X recode: "Wants one" if Q1 is option 2 or 3, "Other" if Q1 is option 2; else nothing
-- page 3 Q2, page 4 Q3, page 5 S12 (type 12, scored: shown as unsupported), page 6 Z--1 (ZLOOP's
--        copy for Q1 "Yes")
-- A "Yes" to Q1 matches no gate expression: every gate goes on to the next question.
CREATE TABLE smp_survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT, survey_json TEXT);
CREATE TABLE smp_questions(_id INTEGER PRIMARY KEY AUTOINCREMENT, page_index INTEGER, sequence INTEGER,
    question_id TEXT, question_name TEXT, question_json TEXT, skipped INTEGER, removed INTEGER);
CREATE TABLE smp_temp_results(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id TEXT, result_json TEXT);
CREATE TABLE smp_groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_json TEXT);
CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, surveyid TEXT, uid TEXT, answerdate TEXT, elapsedtime TEXT,
    status INTEGER, uploadstatus INTEGER, longitude DOUBLE, latitude DOUBLE);
CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "U4" TEXT, "G1" TEXT, "G2" TEXT, "G3" TEXT, "G4" TEXT, "G5" TEXT, "G6" TEXT, "L2" TEXT, "X" TEXT, "Q2" TEXT, "Q3" TEXT, "S12" TEXT, "Z--1" TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S14', '{"SURVEY":[{"ID":"S14"},{"PAGES":"7"},{"VALUE":"TREATS"},{"VALUE":"TOYS"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Logic faults demo"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');
INSERT INTO smp_groups(group_name, group_json) VALUES('ZLOOP', '{"QUESTION_GROUP":[{"NAME":"ZLOOP"},{"RANDOMIZE":"true"},{"QUESTION_ID":"Z"}]}');
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"0"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Do you own a pet?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Yes"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"No"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 2, 'U4', 'U4', '{"QUESTION":[{"ID":"U4"},{"TYPE":"4"},{"QUESTION_NAME":"U4"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Shelf of pet food"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 3, 'G1', 'G1', '{"QUESTION":[{"ID":"G1"},{"TYPE":"25"},{"QUESTION_NAME":"G1"},{"CONFIG":[{"NAME":"GATE"},{"VALUE":"VALUES"}]},{"CONFIG":[{"NAME":"GATE_CONTROL"},{"VALUE":"Q3"}]},{"CONFIG":[{"NAME":"GATE_ELSE_CONTROL"},{"VALUE":"G2"}]},{"CONFIG":[{"NAME":"EXPRESSION"},{"DATA_SET":[{"EXPRESSION_LEFT":"TREATS"},{"CONDITION":"GREAT"},{"COMPARISON":"TOYS"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 4, 'G2', 'G2', '{"QUESTION":[{"ID":"G2"},{"TYPE":"25"},{"QUESTION_NAME":"G2"},{"CONFIG":[{"NAME":"GATE"},{"VALUE":"Q1"}]},{"CONFIG":[{"NAME":"GATE_TYPE"},{"VALUE":"answer text"}]},{"CONFIG":[{"NAME":"GATE_CONTROL"},{"VALUE":"Q3"}]},{"CONFIG":[{"NAME":"EXPRESSION"},{"DATA_SET":[{"EXPRESSION_LEFT":"2"},{"CHECKED":"true"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 5, 'G3', 'G3', '{"QUESTION":[{"ID":"G3"},{"TYPE":"25"},{"QUESTION_NAME":"G3"},{"GATE":[{"EXPRESSION":[{"QUESTION_ID":"Q1"},{"OPTION_ID":"2"},{"CHECKED":"true"},{"CONDITION":"or"}]},{"EXPRESSION":[{"QUESTION_ID":"Q1"},{"OPTION_ID":"3"},{"CHECKED":"true"},{"CONDITION":"or"}]},{"THEN":[{"CONTROL":"Q3"}]}]},{"ELSE":[{"CONTROL":"G4"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 6, 'G4', 'G4', '{"QUESTION":[{"ID":"G4"},{"TYPE":"25"},{"QUESTION_NAME":"G4"},{"GATE":[{"EXPRESSION":[{"QUESTION_ID":"S12"},{"OPTION_ID":"1"},{"SCOREDNUMBOX":"1"},{"LOGICVALUE":">"}]},{"THEN":[{"CONTROL":"Q3"}]}]},{"ELSE":[{"CONTROL":"G5"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 7, 'G5', 'G5', '{"QUESTION":[{"ID":"G5"},{"TYPE":"25"},{"QUESTION_NAME":"G5"},{"GATE":[{"EXPRESSION":[{"QUESTION_ID":"U4"},{"OPTION_ID":"1"},{"SECOPTIONID":"2"},{"LOGICVALUE":"="}]},{"THEN":[{"CONTROL":"G6"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 8, 'G6', 'G6', '{"QUESTION":[{"ID":"G6"},{"TYPE":"25"},{"QUESTION_NAME":"G6"},{"CONFIG":[{"NAME":"GATE"},{"VALUE":"U4"}]},{"CONFIG":[{"NAME":"GATE_CONTROL"},{"VALUE":"L2"}]},{"CONFIG":[{"NAME":"GATE_ELSE_CONTROL"},{"VALUE":"L2"}]},{"CONFIG":[{"NAME":"EXPRESSION"},{"DATA_SET":[{"EXPRESSION_LEFT":"1"},{"CONDITION":"EQUAL"},{"COMPARISON":"2"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 9, 'L2', 'L2', '{"QUESTION":[{"ID":"L2"},{"TYPE":"31"},{"QUESTION_NAME":"L2"},{"CONFIG":[{"NAME":"SELECT_QUESTION_ID"},{"VALUE":"Q1"}]},{"CONFIG":[{"NAME":"SELECT_GROUP_NAME"},{"VALUE":"ZLOOP"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 10, 'X', 'X', '{"QUESTION":[{"ID":"X"},{"TYPE":"39"},{"QUESTION_NAME":"X"},{"OPTION":[{"ID":"1"},{"TEXT":"Wants one"},{"TYPE":"text"},{"NUMBER":"1"},{"EXPRESSION":[{"COMPARISON":"or"},{"ID":"Q1"},{"LEFT":"2"},{"RIGHT":"true"}]},{"EXPRESSION":[{"COMPARISON":"or"},{"ID":"Q1"},{"LEFT":"3"},{"RIGHT":"true"}]}]},{"OPTION":[{"ID":"2"},{"TEXT":"Other"},{"TYPE":"text"},{"NUMBER":"2"},{"EXPRESSION":[{"COMPARISON":"and"},{"ID":"Q1"},{"LEFT":"2"},{"RIGHT":"true"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(3, 11, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"0"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which pet would you like next?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Cat"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Hamster"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(4, 12, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"0"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Do you shop for it?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Yes"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"No"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 13, 'S12', 'S12', '{"QUESTION":[{"ID":"S12"},{"TYPE":"12"},{"QUESTION_NAME":"S12"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Rate the shop"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(6, 14, 'Z--1', 'Z--1', '{"QUESTION":[{"ID":"Z--1"},{"TYPE":"0"},{"QUESTION_NAME":"Z--1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Is it a good pet?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"1"}]},{"LOOP_OPTION_ID":"1"},{"OPTION":[{"ID":"1"},{"TEXT":"Yes"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"No"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('U4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G5', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('G6', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('L2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('X', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('S12', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Z--1', '');
