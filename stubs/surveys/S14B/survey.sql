-- Stand-in survey package S14B, "Bound and score demo" (download code DEMO14B), for AnswerTest and
-- LogicTest: select questions bound to a data table through a chain of earlier answers, a score
-- question in columns sorted vertically with no SCORE_DEC, and pipes that compare its boxes.
-- Format as in S1/survey.sql. Pages: 0 Q1 country, 1 Q2 city (bound to Q1), 2 Q3 street and Q4
-- shops (both bound to Q2), 3 Q5 score (5 boxes in 4 columns), 4 P1 pipe (Q5's boxes, empty ones
-- too) and R1 recode (Q5's boxes, empty ones too), 5 P2 pipe (SELECTQUESTIONID names no question) and Q6 (options piped from P1); the
-- thanks page is at PAGES*2 = 12.

CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT, "Q3" TEXT, "Q4" TEXT, "Q5" TEXT, "P1" TEXT,
    "R1" TEXT, "P2" TEXT, "Q6" TEXT);
-- the data table of the bound questions (BINDING_DATA names it, DATA_BIND names the column listed;
-- SingleSelect and MultiSelect.append build the condition, SurveyDao.searchList runs it)
CREATE TABLE places(country TEXT, city TEXT, street TEXT, shop TEXT);
INSERT INTO places VALUES('France', 'Paris', 'Rue de Rivoli', 'Bakery');
INSERT INTO places VALUES('France', 'Lyon', 'Rue de la Republique', 'Bookshop');
INSERT INTO places VALUES('Italy', 'Rome', 'Via del Corso', 'Pizzeria');

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S14B', '{"SURVEY":[{"ID":"S14B"},{"PAGES":"6"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Bound and score demo"}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"0"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which country?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"CONFIG":[{"NAME":"DATA_BIND"},{"VALUE":"country"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"0"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which city?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"CONFIG":[{"NAME":"DATA_BIND"},{"VALUE":"city"}]},{"CONFIG":[{"NAME":"BINDING_QUESTION"},{"VALUE":"Q1"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 3, 'Q3', 'Q3', '{"QUESTION":[{"ID":"Q3"},{"TYPE":"0"},{"QUESTION_NAME":"Q3"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which street?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"CONFIG":[{"NAME":"DATA_BIND"},{"VALUE":"street"}]},{"CONFIG":[{"NAME":"BINDING_QUESTION"},{"VALUE":"Q2"}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(2, 4, 'Q4', 'Q4', '{"QUESTION":[{"ID":"Q4"},{"TYPE":"2"},{"QUESTION_NAME":"Q4"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which shops?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"CheckBox"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"CONFIG":[{"NAME":"DATA_BIND"},{"VALUE":"shop"}]},{"CONFIG":[{"NAME":"BINDING_QUESTION"},{"VALUE":"Q2"}]}]}', 0, 0);
-- an explicit IS_SCORE_PIPING false, no IS_SHOWSCORETOTAL, SCORE_DEC or FORMAT (Score.getValue)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(3, 5, 'Q5', 'Q5', '{"QUESTION":[{"ID":"Q5"},{"TYPE":"11"},{"QUESTION_NAME":"Q5"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Rate each from 0 to 10"}]},{"CONFIG":[{"NAME":"IS_SCORE_PIPING"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"COLUMN"},{"VALUE":"4"}]},{"CONFIG":[{"NAME":"SORT"},{"VALUE":"VERTICAL_SORT"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Price"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Quality"},{"TYPE":"text"},{"NUMBER":"2"}]},{"OPTION":[{"ID":"3"},{"TEXT":"Service"},{"TYPE":"text"},{"NUMBER":"3"}]},{"OPTION":[{"ID":"4"},{"TEXT":"Design"},{"TYPE":"text"},{"NUMBER":"4"}]},{"OPTION":[{"ID":"5"},{"TEXT":"Support"},{"TYPE":"text"},{"NUMBER":"5"}]}]}', 0, 0);
-- P1 pipes Q5's Price when it scores over 5 and Quality when it scores over Price (CONFIG
-- expressions, Pipe.notScoredType), and "Price advice" when Price scores under 5, "Quality club"
-- when Quality scores over 5, "No shop yet" when Q4 has under one answer (PIPEOPTION, Pipe.isSkipped)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(4, 6, 'P1', 'P1', '{"QUESTION":[{"ID":"P1"},{"TYPE":"34"},{"QUESTION_NAME":"P1"},{"CONFIG":[{"NAME":"CONFIG"},{"ID":"Q5"},{"ATTRIBUTE":[{"EXPRESSION":[{"QUESTION_ID":"Q5"},{"OPTION_ID":"1"},{"ISSCOREDNUMBOX":"true"},{"LOGICVALUE":">"},{"ISSELECT":"5"}]},{"OPTION":[{"ID":"1"},{"VALUE":"true"}]}]}]},{"CONFIG":[{"NAME":"CONFIG"},{"ID":"Q5"},{"ATTRIBUTE":[{"EXPRESSION":[{"QUESTION_ID":"Q5"},{"OPTION_ID":"2"},{"SECOPTIONID":"1"},{"LOGICVALUE":">"}]},{"OPTION":[{"ID":"2"},{"VALUE":"true"}]}]}]},{"PIPEOPTION":[{"QUESTION_ID":"Q5"},{"OPTION_ID":"1"},{"LOGICVALUE":"<"},{"NUMBOXTEXT":"5"},{"OPTION":[{"ID":"11"},{"TEXT":"Price advice"},{"TYPE":"text"},{"NUMBER":"11"}]}]},{"PIPEOPTION":[{"QUESTION_ID":"Q5"},{"OPTION_ID":"2"},{"LOGICVALUE":">"},{"NUMBOXTEXT":"5"},{"OPTION":[{"ID":"12"},{"TEXT":"Quality club"},{"TYPE":"text"},{"NUMBER":"12"}]}]},{"PIPEOPTION":[{"QUESTION_ID":"Q4"},{"PIPE_TYPE":"answer number"},{"LOGICVALUE":"LT"},{"ISSELECT":"1"},{"OPTION":[{"ID":"13"},{"TEXT":"No shop yet"},{"TYPE":"text"},{"NUMBER":"13"}]}]}]}', 0, 0);
-- R1 recodes Q5: "Cheap" when Price scores under 5, "Over price" when Quality scores over Price,
-- "Good quality" when Quality scores over 5 (Compute.handleComputeOptions)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(4, 7, 'R1', 'R1', '{"QUESTION":[{"ID":"R1"},{"TYPE":"39"},{"QUESTION_NAME":"R1"},{"OPTION":[{"ID":"1"},{"TEXT":"Cheap"},{"TYPE":"text"},{"NUMBER":"1"},{"EXPRESSION":[{"COMPARISON":"and"},{"ID":"Q5"},{"LEFT":"1"},{"IS":"<"},{"RIGHT":"Number"},{"NUMBER":"5"}]}]},{"OPTION":[{"ID":"2"},{"TEXT":"Over price"},{"TYPE":"text"},{"NUMBER":"2"},{"EXPRESSION":[{"COMPARISON":"and"},{"ID":"Q5"},{"LEFT":"2"},{"IS":">"},{"RIGHT":"1"}]}]},{"OPTION":[{"ID":"3"},{"TEXT":"Good quality"},{"TYPE":"text"},{"NUMBER":"3"},{"EXPRESSION":[{"COMPARISON":"and"},{"ID":"Q5"},{"LEFT":"2"},{"IS":">"},{"RIGHT":"Number"},{"NUMBER":"5"}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 8, 'P2', 'P2', '{"QUESTION":[{"ID":"P2"},{"TYPE":"34"},{"QUESTION_NAME":"P2"},{"CONFIG":[{"NAME":"CONFIG"},{"ID":"Q5"},{"ATTRIBUTE":[{"EXPRESSION":[{"QUESTION_ID":"Q5"},{"SELECTQUESTIONID":"Q9"},{"OPTION_ID":"1"},{"ISSELECT":"true"}]},{"OPTION":[{"ID":"1"},{"VALUE":"true"}]}]}]}]}', 0, 0);
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(5, 9, 'Q6', 'Q6', '{"QUESTION":[{"ID":"Q6"},{"TYPE":"0"},{"QUESTION_NAME":"Q6"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Which matters most?"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"RadioButton"}]},{"CONFIG":[{"NAME":"PIPING"},{"VALUE":"P1"}]}]}', 0, 0);

INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q3', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q4', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q5', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('P1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('R1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('P2', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q6', '');
