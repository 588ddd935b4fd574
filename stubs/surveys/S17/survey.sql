-- Stand-in survey package for the survey server stub (stubs/smp_server.py): survey S17, "Bound answers".
-- Answers looked up in the places table of the survey file: a text answer whose City box is bound
-- to its Country box (14), and toggle buttons with a heading row and bound options (0). Same tables
-- and JSON rules as S2.

CREATE TABLE smp_export(_id INTEGER PRIMARY KEY AUTOINCREMENT, COMPLETE TEXT, RESPNUM TEXT, RESPONDENT TEXT,
    UIP TEXT, StartDate TEXT, StartTime TEXT, endDate TEXT, EndTime TEXT, Timetaken TEXT, UID TEXT,
    LONGITUDE TEXT, LATITUDE TEXT, "Q1" TEXT, "Q2" TEXT);
-- the bound data (BINDING_DATA places)
CREATE TABLE places(_id INTEGER PRIMARY KEY AUTOINCREMENT, country TEXT, city TEXT);
INSERT INTO places(country, city) VALUES('DE', 'Berlin');
INSERT INTO places(country, city) VALUES('CH', 'Bern');
INSERT INTO places(country, city) VALUES('CH', 'Basel');

INSERT INTO smp_survey(survey_id, survey_json) VALUES('S17', '{"SURVEY":[{"ID":"S17"},{"PAGES":"2"},{"PARAMETER":[{"KEY":"TITLE"},{"VALUE":"Bound answers"}]},{"PARAMETER":[{"KEY":"DESCRIPTION"},{"VALUE":"Text boxes and toggle buttons bound to a list of places."}]},{"PARAMETER":[{"KEY":"IS_BACK_ENABLE"},{"VALUE":"enable"}]}]}');

-- page 0: text answer (type 14); City (DATA_BIND city) is bound to Country (OPTION_BIND 1)
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(0, 1, 'Q1', 'Q1', '{"QUESTION":[{"ID":"Q1"},{"TYPE":"14"},{"QUESTION_NAME":"Q1"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Where do you live?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"false"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Country"},{"TYPE":"text"},{"NUMBER":"1"},{"DATA_BIND":"country"}]},{"OPTION":[{"ID":"2"},{"TEXT":"City"},{"TYPE":"text"},{"NUMBER":"2"},{"DATA_BIND":"city"},{"OPTION_BIND":"1"}]}]}', 0, 0);
-- page 1: single select (type 0) as toggle buttons: a heading row, two options, and the countries
-- of places as bound options
INSERT INTO smp_questions(page_index, sequence, question_id, question_name, question_json, skipped, removed) VALUES(1, 2, 'Q2', 'Q2', '{"QUESTION":[{"ID":"Q2"},{"TYPE":"0"},{"QUESTION_NAME":"Q2"},{"CONFIG":[{"NAME":"QUESTION_TEXT"},{"LONG_VALUE":"Where would you go?"}]},{"CONFIG":[{"NAME":"MANDATORY"},{"VALUE":"true"}]},{"CONFIG":[{"NAME":"DROP_DOWN_LIST"},{"VALUE":"ToggleButton"}]},{"CONFIG":[{"NAME":"BINDING_DATA"},{"VALUE":"places"}]},{"CONFIG":[{"NAME":"DATA_BIND"},{"VALUE":"country"}]},{"HEADING":[{"ID":"H1"},{"TEXT":"Nearby"}]},{"OPTION":[{"ID":"1"},{"TEXT":"Lake"},{"TYPE":"text"},{"NUMBER":"1"}]},{"OPTION":[{"ID":"2"},{"TEXT":"Hills"},{"TYPE":"text"},{"NUMBER":"2"}]}]}', 0, 0);

-- one row per question; the app only UPDATEs result_json
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q1', '');
INSERT INTO smp_temp_results(question_id, result_json) VALUES('Q2', '');
