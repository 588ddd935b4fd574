-- The tables every stand-in survey package holds; the survey server stub runs this script before
-- each survey's own survey.sql, which adds its smp_export table and its rows.
CREATE TABLE smp_survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT, survey_json TEXT);
CREATE TABLE smp_questions(_id INTEGER PRIMARY KEY AUTOINCREMENT, page_index INTEGER, sequence INTEGER,
    question_id TEXT, question_name TEXT, question_json TEXT, skipped INTEGER, removed INTEGER);
CREATE TABLE smp_temp_results(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id TEXT, result_json TEXT);
CREATE TABLE smp_groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_json TEXT);
-- same columns as answerinfo in the app database (SqlLiteHelper.onCreate)
CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, surveyid TEXT, uid TEXT, answerdate TEXT, elapsedtime TEXT,
    status INTEGER, uploadstatus INTEGER, longitude DOUBLE, latitude DOUBLE);
