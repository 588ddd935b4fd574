/*
 * Collects one respondent's answers to a survey: one Result per question id, question groups,
 * named GlobalValue totals, a history of visited page indexes, location, times and a completion
 * status. The ValueObject constructor reads a saved RESULT_SET tree, and toValueObject writes the
 * same keys back, so a set can be stored and reloaded. toAnswerInfo builds a summary whose upload
 * status is STATUS_NOUPLOADED. add keeps results unique by question id by replacing any earlier
 * result with the same id, and get(qid, qtype) creates a result on first use. The pages object
 * works as a stack: addPageIndex pushes unseen indexes, removePrePageIndex pops, and the two index
 * getters read the top entries.
 */
package com.lanvolia.android.wrap.resultset;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.smpv9.util.QuestionGroup;
import com.lanvolia.android.wrap.AnswerInfo;

import java.util.ArrayList;

public class ResultSet {
	private String surveyId;
	private String surveyEvokedId;
	private String uid;
	private String attemptTime; /* 填报开始时间 */
	private String endTime; /* 填报结束时间 */
	private String longitude ;
	private String latitude ;
	private boolean allowSave;
	private ArrayList<Result> set;
	/**
	 * Starts as STATUS_SUSPEND and is stored under the INVALID key.
	 */
	private int status = STATUS_SUSPEND; /* 完成信息 */
	private ValueObject pages;
	private ValueObject minePage;
	private String invitation_id;
	private String peopleId;
	private int lastReach;
	private ArrayList<QuestionGroup> questionGroups=new ArrayList<QuestionGroup>();
	private ArrayList<GlobalValue> values = new ArrayList<GlobalValue>();
	private boolean isAttemptAfterClose;

	public static final int STATUS_UPLOADED=100;
	public static final int STATUS_NOUPLOADED=101;
	
	public static final int STATUS_COMPLETE = 0; //完成
	public static final int STATUS_SCREEN_OUT = 1; //甄别出局
	public static final int STATUS_QUOTAS_OUT = 2; //满额出局
	public static final int STATUS_ATTEMPT_AFTER_CLOSE = 3; //问卷发放结束后回答
	public static final int STATUS_INCOMPLETE = 4; //未完成
	public static final int STATUS_SAVE_AND_EXIT = 5; //保存后退出
	public static final int STATUS_REDIRECT = 6; //重定向
	public static final int STATUS_SUSPEND = 200; //挂起
	public static final int STATUS_REFUSE = 201; //拒访
	public static final int STATUS_TERMINATE = 202; //终止回答
	
	
	public static final String RESULT_SET = "RESULT_SET";
	public static final String SURVEY_EVOKED_ID = "SURVEY_EVOKED_ID";
		
	public static final String SURVEY_ID = "SURVEY_ID";
	public static final String USER_ID = "USER_ID";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String LATITUDE = "LATITUDE";
	public static final String ATTEMPT_TIME = "ATTEMPT_TIME";
	public static final String END_TIME = "END_TIME";
	public static final String ATTEMPT_AFTER_CLOSE = "ATTEMPT_AFTER_CLOSE";
	public static final String ALLOW_SAVE = "ALLOW_SAVE";
	public static final String INVALID = "INVALID";
	public static final String LAST_REACH = "LAST_REACH";
	public static final String CONFIG ="CONFIG";
	public static final String PAGES="PAGES";
	public static final  String PAGE="PAGE";
	public static final String MINEPAGE ="MINEPAGE";
	public static final String QID="QID";
	public static final String INVITATION_ID = "INVITATION_ID";
	public static final String PEOPLE_ID = "PEOPLE_ID";
	public static final String QUESTION = "QUESTION";
	
	/**
	 * Any RuntimeException while reading stops loading without notice. Values read before it stay,
	 * and later fields, including pages, minePage and the global values, keep their defaults.
	 */
	public ResultSet(ValueObject vo) {
		set = new ArrayList<Result>();
		try {
			surveyEvokedId = vo.getStringValue(SURVEY_EVOKED_ID);
			surveyId = vo.getStringValue(SURVEY_ID);
			uid = vo.getStringValue(USER_ID);
			attemptTime = vo.getStringValue(ATTEMPT_TIME);
			endTime = vo.getStringValue(END_TIME, null);
			longitude = vo.getStringValue(LONGITUDE, null);
			latitude = vo.getStringValue(LATITUDE, null);
			allowSave = vo.getBooleanValue(ALLOW_SAVE);
			isAttemptAfterClose = vo.getBooleanValue(ATTEMPT_AFTER_CLOSE);
			status = vo.getIntValue(INVALID);
			lastReach = vo.getIntValue(LAST_REACH);
			invitation_id = vo.getStringValue(INVITATION_ID);
			peopleId = vo.getStringValue(PEOPLE_ID);
			for(ValueObject resultVo : vo.getValueObjects(Result.DATA_RESULT)){
				add(new Result(resultVo));
			}
			ArrayList<ValueObject> groupList = vo.getValueObjects(QuestionGroup.QUESTION_GROUP);
			for(int i=0;i<groupList.size();i++){
				QuestionGroup qGroup=new QuestionGroup(groupList.get(i));
				questionGroups.add(qGroup);
			}
			// A missing PAGES or MINEPAGE child is replaced by an empty one, so the page methods
			// can call pages.getValueObjects.
			if(vo.getValueObject(PAGES)==null){
				pages=new ValueObject(PAGES);
			}else{
				pages=vo.getValueObject(PAGES);
			}
			if(vo.getValueObject(MINEPAGE)==null){
				minePage=new ValueObject(MINEPAGE);
			}else{
				minePage=vo.getValueObject(MINEPAGE);
			}
			// Every saved value comes back. A missing VALUE becomes 0.0.
			for(ValueObject globalVo : vo.getValueObjects(GlobalValue.GLOBAL)){
				values.add(new GlobalValue(globalVo.getStringValue(GlobalValue.NAME),
						globalVo.getDoubleValue(GlobalValue.VALUE, 0.0)));
			}
		} catch (RuntimeException e) {}
	}
	
	public ArrayList<QuestionGroup> getQuestionGroups() {
		return questionGroups;
	}
	
	public void setQuestionGroups(ArrayList<QuestionGroup> groups) {
		this.questionGroups = groups;
	}
	
	public void addQuestionGroups(QuestionGroup group) {
		questionGroups.add(group);
	}
	
	public ArrayList<Result> getSet(){
		return set;
	}

	/**
	 * A null list is ignored, so this setter never makes values null.
	 */
	public  void setValues(ArrayList<GlobalValue> list){
		if(list!=null)
		this.values = list;
	}
	
	
	/**
	 * minePage stays null here until toValueObject creates one.
	 */
	public ResultSet() {
		set = new ArrayList<Result>();
		pages=new ValueObject(PAGES);
	}
	
	/**
	 * uid starts as an empty string, matching what getUID returns for a null uid.
	 */
	public ResultSet( String surveyId) {
		this();
		this.surveyId = surveyId;
		uid ="";
	}
	public boolean checkSurveyId( String id) {
		if( surveyId!=null && surveyId.equals( id)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public String getSurveyId() {
		return surveyId;
	}
	
	// Creates the value only while no global values exist; otherwise unknown names give null.
	public GlobalValue getGlobalValue(String name) {
		
		// Null, empty or blank names such as "  " return null and leave the list unchanged.
		if((name==null) || "".equals(name.trim())) return null;
		GlobalValue gv=null;
		if(values.size()>0){
			for(int i=0;i<values.size();i++){
				GlobalValue candidate = values.get(i);	
				if(name.equals(candidate.getName()))
					return candidate;
			}
		}else{
			// For example, with no values, getGlobalValue("a") stores a=0 and returns it, and a
			// later getGlobalValue("a") finds that entry.
			gv = new GlobalValue(name,0);
			values.add(gv);
		}
		
		return gv;
	}
	
	public String getAnswerId() {
		return surveyEvokedId;
	}
	
	public void setAnswerId(String answerId){
		surveyEvokedId = answerId;
	}
	
	public void setAttemptAfterClose(boolean isAfterClose){
		isAttemptAfterClose = isAfterClose;
	}
	
	/**
	 * Returns the first result with this question id, or else appends a new empty Result for qid
	 * and qtype, so the caller always gets one to fill; qtype is used only when creating.
	 */
	public Result get (String qid, int qtype){
		Result r;
		for (int i=0, j=set.size();i<j;i++){
			r = set.get(i);
			if (r.getQuestionId().equals(qid)){
				return r;
			}
		}		

		r = new Result(qid, qtype);
		set.add(r);
		return r;
	}
	
	/**
	 * The same search, but nothing is created and null is returned when the id is absent.
	 */
	public  Result get (String qid){
		Result r=null;
		for (int i=0, j=set.size();i<j;i++){
			r = set.get(i);
			if (r.getQuestionId().equals(qid)){
				return r;
			}
		}		
		
		return null;
	}
	
	/**
	 * Only the first match is removed, and the method returns right away, so the cached size j is
	 * never used on the shortened list.
	 */
	public void removeResult(String qid){
		for (int i=0, j=set.size();i<j;i++){
			Result r = set.get(i);
			if(r.getQuestionId().equals(qid)){
				set.remove(i);
				return;
			}
		}		
	}
	
	public int count(){
		return set.size();
	}
	
	public Result get( int index){
		return set.get( index);
	}
	
	public String getAttemptTime(){
		return attemptTime;
	}
	
	/**
	 * Both time setters take the current time from UiTool instead of a parameter.
	 */
	public void setAttemptTime(){
		attemptTime = UiTool.getNowTime();
	}
	
	public String getUID(){
		return uid==null?"":uid;
	}
	
	public void setUID(String uid){
		Log.d("set uid", uid);
		this.uid = uid;
	}
	
	public String getEndTime(){
		return endTime;
	}
	
	public void setEndTime(){
		endTime = UiTool.getNowTime();
	}
	
	public AnswerInfo toAnswerInfo(SmpSurvey smpSurvey){
		AnswerInfo answerInfo = new AnswerInfo();
		answerInfo.setId(surveyEvokedId);
		answerInfo.setSurveyId(getSurveyId());
		answerInfo.setUid(getUID());
		answerInfo.setAnswerDate(getAttemptTime());
		answerInfo.setElapsedTime(getEndTime());
		answerInfo.setStatus(getStatus());
		answerInfo.setUploadstatus(STATUS_NOUPLOADED);
		answerInfo.setLongitude(longitude);
		answerInfo.setLatitude(latitude);
		return answerInfo;
	}
	
	/**
	 * Writes the fixed keys first, then children in this order: an empty MINEPAGE, each Result,
	 * each question group, then END_TIME and the status fields, the pages stack, and one GLOBAL
	 * child per value.
	 */
	public ValueObject toValueObject( SmpSurvey smpSurvey) {
		ValueObject vo = new ValueObject(RESULT_SET);
		vo.putValue(SURVEY_ID, getSurveyId());
		vo.putValue(USER_ID, getUID());
		vo.putValue(LONGITUDE, longitude);
		vo.putValue(LATITUDE, latitude);
		vo.putValue(SURVEY_EVOKED_ID, getAnswerId());
		vo.putValue(INVITATION_ID, invitation_id);
		vo.putSingleValue(PEOPLE_ID,peopleId);
		vo.putValue(ATTEMPT_TIME, getAttemptTime());
		vo.putValue(ALLOW_SAVE, allowSave);
		// minePage is replaced by a new empty object on each call, so whatever the constructor
		// loaded under MINEPAGE is not written back, and getMinePage afterwards returns this new
		// object.
		minePage=new ValueObject(MINEPAGE);
		vo.addValueObject(minePage);
		int cnt = count();
		
		for( int i=0; i<cnt; i++) {
			vo.addValueObject( get(i).toValueObject());
		}

		for(int i=0;i<questionGroups.size();i++){
			QuestionGroup qGroup=questionGroups.get(i);
			vo.addValueObject(qGroup.toValueObjectForQid());
		}
		
		vo.putValue(END_TIME, getEndTime());
		
		// ATTEMPT_AFTER_CLOSE is written only when true, as the text "true", and the constructor
		// reads it back with getBooleanValue.
		if(isAttemptAfterClose)
			vo.putValue(ATTEMPT_AFTER_CLOSE, "true");
		
		vo.putValue(INVALID, status);
		vo.putValue(LAST_REACH, lastReach);
		vo.addValueObject(pages);
		if (values!=null)
			for(GlobalValue gv : values)
				vo.addValueObject(gv.toValueObject());
		return vo;
	}
	
	public ValueObject getMinePage(){
		return minePage;
	}
	
	/**
	 * An index already in the history is ignored, so each page appears once. For example, with [1,
	 * 3, 5], adding 3 changes nothing and adding 7 gives [1, 3, 5, 7].
	 */
	public void addPageIndex(int pageIndex) {
		ArrayList<ValueObject> list = pages.getValueObjects();
		if(list!=null){
			for(int i=0, j= list.size();i<j;i++){
				ValueObject vo=list.get(i);
				if(vo.getIntValue()==pageIndex)
					return;
			}
		}

		pages.addValueObject(new ValueObject(PAGE, pageIndex+""));
	}

	/**
	 * Drops the newest entry of the list that pages.getValueObjects returns, so [1, 3, 5] becomes
	 * [1, 3]; an empty history stays as it is.
	 */
	public void removePrePageIndex() {
		ArrayList<ValueObject> list = pages.getValueObjects();
		if(list!=null){
			int j= list.size();
			if(j>0)
				list.remove(j-1);
		}
	}
	
	public ValueObject getPages() {
		return pages;
	}

	public void setPages(ValueObject pages) {
		this.pages = pages;
	}

	
	/**
	 * Returns the newest index, or 0 when there is no history; with [1, 3, 5] this is 5.
	 */
	public int getLastPageIndex(){
		ArrayList<ValueObject> list = pages.getValueObjects();
		if(list!=null){
			int j= list.size();
			if(j>0)
				return list.get(j-1).getIntValue();
		}
		
		return 0;
	}
	
	/**
	 * Returns the index before the newest, or 0 with fewer than two entries; with [1, 3, 5] this
	 * is 3.
	 */
	public int getPrePageIndex(){
		ArrayList<ValueObject> list = pages.getValueObjects();
		if(list!=null){
			int j= list.size();
			if(j>1)
				return list.get(j-2).getIntValue();
		}
		
		return 0;
	}
	
	public String getPeopleId() {
		return peopleId;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}

	public void setAllowSave(boolean flag){
		allowSave = flag;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public  int getStatus(){
		return this.status;
	}
	
	/**
	 * True for COMPLETE, SCREEN_OUT, QUOTAS_OUT, ATTEMPT_AFTER_CLOSE and REDIRECT. INCOMPLETE,
	 * SAVE_AND_EXIT and the 200-range statuses such as SUSPEND count as not ended.
	 */
	public boolean isEndStatus(){
		return this.status == STATUS_COMPLETE || 
				this.status ==STATUS_SCREEN_OUT || 
				this.status ==STATUS_QUOTAS_OUT || 
				this.status ==STATUS_ATTEMPT_AFTER_CLOSE || 
				this.status ==STATUS_REDIRECT;
	}
	
	public int getLastReach(){
		return lastReach;
	}
	
	public void setLastReach(int lastReach){
		this.lastReach = lastReach;
	}
	
	/**
	 * Drops null results and results without a question id. Otherwise it first removes any result
	 * with the same id, so the new one goes to the end of the list and ids stay unique.
	 */
	public void  add(Result resultbean){
		if (resultbean == null || resultbean.getQuestionId() == null)
			return;
		
		removeResult(resultbean.getQuestionId());
		set.add(resultbean);
	}
	
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
