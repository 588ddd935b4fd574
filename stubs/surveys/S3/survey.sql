-- Stand-in survey package S3, "Answer demo" (download code DEMO3), for AnswerTest: the answering
-- views (single select as radio list, toggle buttons and drop-down; multi select; score),
-- navigation, page header and footer, an earlier answer embedded in a question's text, and a
-- theme. Format as in S1/survey.sql.

CREATE TABLE smp_survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT, survey_json TEXT);
CREATE TABLE smp_questions(_id INTEGER PRIMARY KEY AUTOINCREMENT, page_index INTEGER, sequence INTEGER,
    question_id TEXT, question_name TEXT, question_json TEXT, skipped INTEGER, removed INTEGER);
CREATE TABLE smp_temp_results(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id TEXT, result_json TEXT);
CREATE TABLE smp_groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_json TEXT);
CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, surveyid TEXT, uid TEXT, answerdate TEXT, elapsedtime TEXT,
    status INTEGER, uploadstatus INTEGER, longitude DOUBLE, latitude DOUBLE);
CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT, "Q3" TEXT, "Q4" TEXT, "Q5" TEXT, "Q6" TEXT, "Q7" TEXT);
-- read by SurveyDao.loadThemes when the survey has the THEMES parameter (Themes, ThemesElement:
-- ELEMENT nodes with a TYPE and the style keys fontFamily, fontSize, color, fontWeight, upper-cased)
CREATE TABLE smp_themes(_id INTEGER PRIMARY KEY AUTOINCREMENT, themes_id TEXT, themes_json TEXT);

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S3', '{"SURVEY":[{"ID":"S3"},{"PAGES":"6"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Answer demo"}]},{"PARAMETER":[{"KEY":"DESCRIPTION"},{"VALUE":"Single, multi and score questions."}]},{"PARAMETER":[{"KEY":"LANGUAGE"},{"VALUE":"en"}]},{"PARAMETER":[{"KEY":"CLIENT"},{"VALUE":"Demo client"}]},{"PARAMETER":[{"KEY":"COMMENCE_DATE"},{"VALUE":"2024-07-01"}]},{"PARAMETER":[{"KEY":"PAGE_HEADER"},{"VALUE":"<b>Answer demo</b>"}]},{"PARAMETER":[{"KEY":"PAGE_FOOTER"},{"VALUE":"Thank you for your time"}]},{"PARAMETER":[{"KEY":"THEMES"},{"VALUE":"T1"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

INSERT INTO smp_themes(themes_id, themes_json) VALUES('T1', '{"THEMES":[{"ELEMENT":[{"TYPE":"VerticalPanel"},{"ELEMENT":[{"TYPE":"HeaderArea"},{"FONTFAMILY":"monospace"},{"FONTSIZE":"3"},{"COLOR":"#006600"},{"FONTWEIGHT":"bold"}]},{"ELEMENT":[{"TYPE":"QuestionPanel"},{"ELEMENT":[{"TYPE":"QuestionText"},{"FONTFAMILY":"serif"},{"FONTSIZE":"12"},{"COLOR":"#336699"},{"FONTWEIGHT":"bold"}]},{"ELEMENT":[{"TYPE":"AnswerArea"},{"FONTFAMILY":"sans-serif"},{"FONTSIZE":"4"},{"COLOR":"#993333"},{"FONTWEIGHT":"normal"}]}]}]}]}');

-- page 0: single select as a radio list, mandatory; an other write-in, an option that screens out
-- (SKIP_TO screenOut) and one that jumps to Q6 (SKIP_TO a question id), read by SingleSelect.ck
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"0"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which pet do you have?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Cat"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Dog"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Other pet"},{"TYPE":"text"},{"NUMBER":"3"},{"OTHER_WRITE_IN":"true"}]},{"OPTION":[{"ID":"4"},{"TEXT":"No pet"},{"TYPE":"text"},{"NUMBER":"4"},{"SKIP_TO":"screenOut"}]},{"OPTION":[{"ID":"5"},{"TEXT":"Rather not say"},{"TYPE":"text"},{"NUMBER":"5"},{"SKIP_TO":"Q6"}]}]}', 0, 0);
-- page 1: single select as toggle buttons; its text embeds the answer to Q1 (QuestionView.checkEmbed)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"0"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Tea or coffee for the <label id=\"Q1\">[Q1]</label> owner?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"ToggleButton"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Tea"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Coffee"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Another drink"},{"TYPE":"text"},{"NUMBER":"3"},{"OTHER_WRITE_IN":"true"}]}]}', 0, 0);
-- page 2: single select as a drop-down list
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 3, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"0"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Where do you live?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"DROP_DOWN_LIST"}]},{"OPTION":[{"ID":"1"},{"TEXT":"North"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"South"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Elsewhere"},{"TYPE":"text"},{"NUMBER":"3"},{"OTHER_WRITE_IN":"true"}]}]}', 0, 0);
-- page 3: multi select, two to three colours, an exclusive option
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(3, 4, 'Q4', 'Q4', '{"QUESTION":[{"ID":"Q4"},{"TYPE":"2"},{"QUESTION_NAME":"Q4"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Pick two or three colours"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"CONFIG":[{"NAME":"SELECT_CONTROL_MIN"},{"VALUE":"2"}]},{"CONFIG":[{"NAME":"SELECT_CONTROL"},{"VALUE":"3"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Red"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Green"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Blue"},{"TYPE":"text"},{"NUMBER":"3"}]},{"OPTION":[{"ID":"4"},{"TEXT":"Yellow"},{"TYPE":"text"},{"NUMBER":"4"}]},{"OPTION":[{"ID":"5"},{"TEXT":"No colour"},{"TYPE":"text"},{"NUMBER":"5"},{"EXCLUSIVE":"true"}]}]}', 0, 0);
-- page 4: score, the scores must sum to 100, each at most 60
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(4, 5, 'Q5', 'Q5', '{"QUESTION":[{"ID":"Q5"},{"TYPE":"11"},{"QUESTION_NAME":"Q5"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Share 100 points"}]},{"CONFIG":[{"NAME":"SCORE_DEC"},{"VALUE":"1"}]},{"CONFIG":[{"NAME":"FORMAT"},{"VALUE":"pt"}]},{"CONFIG":[{"NAME":"SCORE_LIMIT"},{"VALUE":"100"}]},{"CONFIG":[{"NAME":"SCORE_MIN"},{"VALUE":"0"}]},{"CONFIG":[{"NAME":"SCORE_MAX"},{"VALUE":"60"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Price"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Quality"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Service"},{"TYPE":"text"},{"NUMBER":"3"}]}]}', 0, 0);
-- page 5: single select, where the jump of Q1 lands, then a multi select on the same page
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 6, 'Q6', 'Q6', '{"QUESTION":[{"ID":"Q6"},{"TYPE":"0"},{"QUESTION_NAME":"Q6"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Would you recommend us?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Yes"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"No"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 7, 'Q7', 'Q7', '{"QUESTION":[{"ID":"Q7"},{"TYPE":"2"},{"QUESTION_NAME":"Q7"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"To whom?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Friends"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Family"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);

INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q5', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q6', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q7', '');
