/*
 * Collects the string keys and int codes used across the survey wrapper: keys for survey, question
 * and option data, XML tag and attribute names, comparison markers, redirection keys, numeric
 * question-type codes and two numeric limits. It extends Application but adds no fields or methods
 * beyond these statics, which are read through the class name. Some names share a single string,
 * so those names refer to the same key, and a few string names differ from the value they hold.
 */
package com.lanvolia.android.wrap;

import android.app.Application;

public class SurveyValues extends Application{
	
	
	    /**
	     * The field name and its value differ: the key text is SURVEY.
	     */
	    public static final String DATA_SURVEY = "SURVEY";
		public static final String DATA_BIND = "DATA_BIND";
		public static final String OPTION_BIND = "OPTION_BIND";
		public static final String BINDING_QUESTION = "BINDING_QUESTION";
		
		/**
		 * Declared as Object rather than String, as are LESS and GREAT, so code reading them gets
		 * an Object and must use equals, or a cast, to treat them as text.
		 */
		public static Object EQUAL = "EQUAL";
		public static final String BINDING_DATA = "BINDING_DATA";
		public static Object LESS = "LESS";
		public static Object GREAT = "GREAT";
		public static final String EXPRESSION = "EXPRESSION";
		public static final String DATA_URL = "DATA_URL";
		/**
		 * Unlike most of its neighbours this field is not final, so its value can be reassigned
		 * while the app runs, and every reader then sees the new string.
		 */
		public static String DROP_DOWN_LIST = "DROP_DOWN_LIST";
		public static final String SELECT_GROUP_NAME = "SELECT_GROUP_NAME";
		public static final String SELECT_QUESTION_ID = "SELECT_QUESTION_ID";
        public static final String EXPRESSION_LEFT = "EXPRESSION_LEFT";
		
        /**
         * Holds the same text as CONFIG near the end of the class, so the two names denote one
         * key.
         */
        public static final String XML_CONFIG = "CONFIG";
		/**
		 * Same string as OPTION further down, so either name gives the same key.
		 */
		public static final String XML_OPTION = "OPTION";
		public static final String ID = "ID";
		/**
		 * Lower-case, unlike ID just above; string keys are case-sensitive, so "id" and "ID" never
		 * match each other.
		 */
		public static final String XML_OPTION_ID = "id";
		/**
		 * Lower-case "value", distinct from VALUE ("VALUE") under string comparison.
		 */
		public static String XML_OPTION_VALUE = "value";
		
		public static final String CONDITION = "CONDITION";
		public static final String SCORE_LIMIT = "SCORE_LIMIT";
		public static final String SKIP_TO = "SKIP_TO";

		public static final String PARAMETER = "PARAMETER";
	   
	    public static final String QUESTION_GROUP = "QUESTION_GROUP";
	    public static final String QUESTION = "QUESTION";
	    public static final String NAME = "NAME";
	    public static final String STATUS = "STATUS";
	    public static final String TYPE = "TYPE";
	    public static final String IS_SCORE_PIPING = "IS_SCORE_PIPING";
	    public static final String IS_SHOWSCORETOTAL = "IS_SHOWSCORETOTAL";
	    public static final String IS_BACK_ENABLE = "IS_BACK_ENABLE";
	    public static String EXPORT_NAME = "EXPORT_NAME";
	    public static final String IS_REVERSE_PIPING = "IS_REVERSE_PIPING";
	    public static final String QUESTION_ID = "QUESTION_ID";
	    /**
	     * Holds the same text as QUESTION_ID, so lookups through either name hit the same entry.
	     */
	    public static final String QUESTION_ID_IN_GROUP = "QUESTION_ID";
	    public static final String QUESTION_LABEL = "QUESTION_LABEL";
	    /**
	     * Same string as TYPE, so QUESTION_TYPE and TYPE are interchangeable as keys.
	     */
	    public static final String QUESTION_TYPE = "TYPE";
	    public static final String QUESTION_TEXT = "QUESTION_TEXT";
	    public static final String INSTRUCTION = "INSTRUCTION";
	    public static final String KEY = "KEY";
	    
	    public static final String OPTION = "OPTION";
	    public static final String OPTION_ID = "OPTION_ID";
	    public static final String VALUE = "VALUE";
	    public static final String ISSELECT = "ISSELECT"; 
	    public static final String LOGICVALUE = "LOGICVALUE";
	    public static final String TOP = "TOP";
	    public static final String BOTTOM = "BOTTOM";
	    
	    public static final String QUESTION_NAME = "QUESTION_NAME";
	    public static final String LONG_VALUE = "LONG_VALUE";
	    public static final String COMPARISON = "COMPARISON";
	    public static final String ANSWERVALUE = "ANSWERVALUE";
	    
	    /**
	     * Not final, like DROP_DOWN_LIST, so its text can change at run time.
	     */
	    public static String OTHER_WRITE_IN = "OTHER_WRITE_IN";
	    
	    public static final String HTML = "HTML";
	    public static final String PIPING = "PIPING";
	    public static final String SUBPIPING = "SUBPIPING";
	    public static final String MUST_INPUT = "MUST_INPUT";
	    public static final String IMAGE_WIDTH = "IMAGE_WIDTH";
	    public static final String IMAGE_HEIGHT = "IMAGE_HEIGHT";	
	    public static final String PAGE = "PAGE"; 
	    public static final String PAGE_BREAK = "PAGE_BREAK";
	    public static final String SCORE_MIN = "SCORE_MIN";
	    public static final String SCORE_MAX = "SCORE_MAX";
	    public static final String SCORE_AUTO = "SCORE_AUTO";
	    public static final String SCORE_DEC = "SCORE_DEC";
	    public static final String SEQUENCE = "SEQUENCE";
	    public static final String SELECTQUESTIONID = "SELECTQUESTIONID";
	    public static final String SECOPTIONID = "SECOPTIONID";
	    public static final String LANGUAGE = "LANGUAGE";
	    public static final String SCORE_BOX_PIPING = "SCORE_BOX_PIPING";
	    public static final String SCORE_BOX_POSITION = "SCORE_BOX_POSITION";
	    public static final String SCORE_BOX_PIPING_OPTION = "SCORE_BOX_PIPING_OPTION";
	   
	    
	    public static final String IMAGE_WIDTH_HEAD = "IMAGE_WIDTH_HEAD";
	    public static final String IMAGE_HEIGHT_HEAD = "IMAGE_HEIGHT_HEAD";
	    
	    
	    public static final String RANDOMIZE = "RANDOMIZE";
	    public static final String FORMAT = "FORMAT";
	    
	    public static final String MANDATORY = "MANDATORY";
	    public static String RANDOM_NUMBER = "RANDOM_NUMBER";
	    public static String NUMBOXTEXT = "NUMBOXTEXT";
	    public static final String TEXT = "TEXT";
	    public static final String RESULT = "RESULT";
	    public static final String GATE ="GATE";
	    public static final String SKIPPED ="SKIPPED";
	    public static final String REMOVED = "REMOVED";
	    public static final String ISSCOREDNUMBOX = "ISSCOREDNUMBOX";
	    public static final String SCOREDNUMBOX = "SCOREDNUMBOX";
		public static final String WIDTH = "WIDTH";
		public static final String HEIGHT = "HEIGHT";
		public static final String SORT = "SORT";
		public static final String TOTAL = "TOTAL";
		/**
		 * Lower-case "true", the same text Boolean.toString(true) returns, so it can be compared
		 * with a boolean's string form.
		 */
		public static final String TRUE = "true";
		public static final String COLUMN = "COLUMN";
		public static final String INNER_TEXT = "INNER_TEXT";
	    public static final String VERTICAL_SORT = "VERTICAL_SORT";
	    public static final String RIGHT = "RIGHT";
	    public static final String LEFT = "LEFT";
	    public static final String HEADER_REPEAT = "HEADER_REPEAT";
	    public static final String FIXED = "FIXED";
	    public static final String EXCLUSIVE = "EXCLUSIVE";
	    public static final String RANDOMROTATE = "RANDOMROTATE";

	    public static final String SUB = "SUB";
	    public static final String SUB_RANDOMREVERSE = "SUB_RANDOMREVERSE";
	    public static final String SUB_RANDOMIZE = "SUB_RANDOMIZE";
	    public static final String PAGES = "PAGES";
	    public static final String TITLE = "TITLE";
	    public static final String CLIENT = "CLIENT";
	    public static final String JOBNO  ="JOBNO";
	    public static final String PROJECT_MANAGER = "PROJECT_MANAGER";
	    public static final String DESCRIPTION = "DESCRIPTION";
	    public static final String THEMES = "THEMES";
	    public static final String COMMENCE_DATE = "COMMENCE_DATE";
	    public static final String SAMPLE_SIZE = "SAMPLE_SIZE";
	    public static final String DOWNLOAD_CODE = "DOWNLOAD_CODE";
	    
	    /**
	     * The value is NUMBER, without the KEY_ prefix the field name carries.
	     */
	    public static String KEY_NUMBER = "NUMBER";
	    
		public static final String URL = "URL";
		
		/**
		 * TYPE_TEXT, TYPE_IMAGE and TYPE_RICH are lower-case strings, so comparing them with
		 * upper-case keys such as TEXT gives no match.
		 */
		public static final String TYPE_TEXT = "text";
		public static final String TYPE_IMAGE = "image";
		public static final String FILEWIDTH = "FILEWIDTH";
		public static final String PAGE_HEADER = "PAGE_HEADER";
		public static final String PAGE_FOOTER = "PAGE_FOOTER";
		public static final String TYPE_RICH = "rich";
		
		/**
		 * The field name is in mixed case and its value is spelled the same way.
		 */
		public static final String ToggleButton = "ToggleButton";
		
		public static final String TIMESTAMP = "TIMESTAMP";
		
	
		public static final String IS_SHOW_IMAGE_DESC="IS_SHOW_IMAGE_DESC";
		public static final String DESCRIPTION_WIDTH ="DESCRIPTION_WIDTH";
		public static final String DESCRIPTION_HEIGHT ="DESCRIPTION_HEIGHT";
		/**
		 * The stored string carries a REDIRECTION_ prefix that the field name lacks; SCREENOUT_URL
		 * and END_URL follow the same rule.
		 */
		public static final String QUOTAS_URL = "REDIRECTION_QUOTAS_URL";
		public static final String SCREENOUT_URL = "REDIRECTION_SCREENOUT_URL";
		public static final String END_URL = "REDIRECTION_END_URL";
		
		
		/**
		 * Question-type codes are ints and not contiguous. No constant here has the value 1, 3, 6,
		 * 10, 13, 20, 38, or 41 to 44, so a switch over these codes needs a default branch for
		 * those values.
		 */
		public static final int TYPE_SINGLE_SELECT = 0;
	
		
		public static final int TYPE_MULTI_SELECT = 2;
		public static final int TYPE_SHOP = 4;
		public static final int TYPE_EVOKED_SET = 5;
		public static final int TYPE_NEW_BRAND = 7;
		public static final int TYPE_SLIDE = 8;
		public static final int TYPE_VISUAL_SCALE= 9;
		public static final int TYPE_SCORED= 11;
		public static final int TYPE_RANKING = 12;
		
		/**
		 * From 14 to 37 the codes run without gaps, so any value in that range has a constant
		 * here.
		 */
		public static final int TYPE_TEXT_ANSWER = 14;
		public static final int TYPE_VIDEO_SHOW = 15;
		public static final int TYPE_INFORMATION_PAGE_AUDIO = 16;
		public static final int TYPE_INFORMATION_MAGAZINE = 17;
		public static final int TYPE_INFORMATION_PAGE_SLIDE = 18;
		public static final int TYPE_INFORMATION_PAGE_TEXT = 19;
		public static final int TYPE_GRID = 21;
		public static final int TYPE_GRID_DOUBLE_SIDED = 22;
		public static final int TYPE_PASSWORD = 23;
		public static final int TYPE_FREE_JUMP = 24;
		public static final int TYPE_GATE = 25;
		public static final int TYPE_REDIRECTION = 26;
		public static final int TYPE_QUOTAS = 27;
		public static final int TYPE_SIMPLE_TACHISTISCOPE = 28;
		public static final int TYPE_ADSAM = 29;
		public static final int TYPE_CARD_SORT = 30;
		public static final int TYPE_LOOP = 31;
		public static final int TYPE_COMPLEX_GRID = 32;
		public static final int TYPE_ALLOCATOR = 33;
		public static final int TYPE_PIPE = 34;
		public static final int TYPE_COMPUTE = 35;
		public static final int TYPE_INFORMATION_PAGE = 36;
		public static final int TYPE_TIME_STAMP = 37;
		public static final int TYPE_RECODE = 39;
		public static final int TYPE_REPORT = 40;
		/**
		 * The highest type code defined here is 45.
		 */
		public static final int TYPE_UPLOAD_IMAGE = 45;
		
		/**
		 * Records the number 4000 as the text-answer limit; this class only holds the value, and
		 * any check against it happens in the code that reads it.
		 */
		public static final int TEXT_ANSWER_LIMIT = 4000;
		/**
		 * A default text size of 25; this class sets no unit for it.
		 */
		public static final int DEFAULT_TEXT_SIZE = 25;
		
		/**
		 * HEADING is not final, so like the other non-final strings here its text can be
		 * reassigned at run time.
		 */
		public static String HEADING = "HEADING";
		
		public static final String CONFIG = "CONFIG";
}
