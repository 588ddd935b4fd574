/*
 * Holds one survey's descriptive text fields and respondent counts as a plain bean that is filled
 * through setters and turned into an Android Bundle by getBundle. The int fields are read back
 * through getters that box them as Integer. String fields are copied into the bundle only when
 * they carry text other than empty or a single space. setValue records the latest value and also
 * appends it to the values list, so that list grows with every call.
 */
package com.lanvolia.android.wrap;

import android.os.Bundle;

import com.lanvolia.android.wrap.resultset.GlobalValue;

import java.util.ArrayList;

public class SurveyLite{
	private String surveyId;
	private String title;
	private String commence;
	private int alltime;
	private int size;
	private int complete;
	private int screen_out;
	private int suspend;
	private int refuse;
	private int terminate;
	private String themes;
	private String description;
	private String language;
	private String project_manager;
	private String job_no;
	private String client;
	private String pageHeader;
	private String pageFooter;
	private String status;
	/**
	 * Holds only the string from the most recent setValue call; earlier strings survive only as
	 * entries in values.
	 */
	private String value;
	private int pages;
	private int id;
	
	/**
	 * Not written by getBundle, so the flag does not travel in the bundle.
	 */
	private boolean backEnable;
	/**
	 * Starts empty and nothing in this class removes entries; getValues returns this same list
	 * object, so a caller that changes it changes this survey's state.
	 */
	private ArrayList<GlobalValue> values = new ArrayList<GlobalValue>();
	
	public SurveyLite(){
		
	}
	
	public ArrayList<GlobalValue> getValues() {
		return values;
	}

	public String getValue() {
		return value;
	}
	
	    /**
	     * Each call appends a new GlobalValue pairing the string with 0.0. Calling setValue("a")
	     * twice leaves two entries in values, while value holds one "a".
	     */
	    public void setValue(String value) {
		this.value = value;
		this.values.add(new GlobalValue(value, 0.0));
	}
	    
	    
	 /**
	  * Boxes the int field, so the result is never null; the same holds for every Integer getter
	  * here, which is why each null test on them in getBundle always passes.
	  */
	 public Integer getSuspend() {
			return this.suspend;
		}
		
		public void setSuspend(int suspend) {
			this.suspend = suspend;
		}
		
	 public Integer getRefuse() {
				return this.refuse;
			}
			
			public void setRefuse(int refuse) {
				this.refuse = refuse;
			}
			
		public Integer getTerminate() {
					return this.terminate;
				}
				
				public void setTerminate(int terminate) {
					this.terminate = terminate;
				}

	public void setBackEnable(boolean backEnable){
		this.backEnable = backEnable;
	}
	
	public boolean isBackEnable(){
		return backEnable;
	}
	
    public void setId(int id){
		this.id = id;
	}
	
	public Integer getId(){
		return this.id;
	}
	
    public void setSurveyId(String surveyId){
		this.surveyId = surveyId;
	}
	
	public String getSurveyId(){
		return  this.surveyId;
	}
	
    public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
    public void setCommence(String commence){
		this.commence = commence;
	}
	
	public String getCommence(){
		return this.commence;
	}
	
	/**
	 * alltime is kept and returned but is not written by getBundle.
	 */
	public void setAlltime(int alltime){
		this.alltime = alltime;
	}
	
	public Integer getAlltime(){
		return this.alltime;
	}
	
	public void setSize(int size){
		this.size = size;
	}
	
	public Integer getSize(){
		return this.size;
	}
	
	public void setComplete(int complete){
		this.complete = complete;
	}
	
	public Integer getComplete(){
		return this.complete;
	}
	
	public void setScreen_out(int screen_out){
		this.screen_out = screen_out;
	}
	
	public Integer getScreen_out(){
		return this.screen_out;
	}
	
   public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return this.description;
	}
	
   public void setLanguage(String language){
		this.language = language;
	}
	
	public String getLanguage(){
		return this.language;
	}
	
    public void setProjectManager(String project_manager){
		this.project_manager = project_manager;
	}
	
	public String getProjectManager(){
		return this.project_manager;
	}
	
    public void setJobNo(String job_no){
		this.job_no = job_no;
	}
	
	public String getJobNo(){
		return this.job_no;
	}
	
    public void setClient(String client){
		this.client = client;
	}
	
	public String getClient(){
		return this.client;
	}
	
    public void setPageHeader(String pageHeader){
		this.pageHeader = pageHeader;
	}
	
	public String getPageHeader(){
		return this.pageHeader;
	}
	
    public void setPageFooter(String pageFooter){
		this.pageFooter = pageFooter;
	}
	
	public String getPageFooter(){
		return this.pageFooter;
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public void setPages(int pages){
		this.pages = pages;
	}
	
	public Integer getPages(){
		return pages;
	}
	
	public String getThemes() {
		return this.themes;
	}
	
	public void setThemes(String themes) {
		this.themes = themes;
	}
	
	
	// Strings that are null, empty or a single space are left out of the bundle.
	public Bundle getBundle(){
		// A new bundle is built on every call and nothing is cached, so setter calls made after
		// one getBundle call are reflected in the next.
		Bundle bundle = new Bundle();
		
		// Because getId boxes an int, the id is always written, as 0 when setId was never called.
		if(getId() != null)
			bundle.putInt("id", getId());
		
		// Only "" and " " are rejected; a value of two spaces or a tab passes these tests and is
		// written.
		if(getSurveyId() != null && !"".equals(getSurveyId())
		                         && !" ".equals(getSurveyId()))
			bundle.putString("surveyId", getSurveyId());
		
		if(getTitle() != null && !"".equals(getTitle())
		                      && !" ".equals(getTitle()))
			bundle.putString("title", getTitle());
		
		// The commence field goes under the key commencementDate, not its own name, so readers
		// must use the bundle keys rather than the field names.
		if(getCommence() != null && !"".equals(getCommence())
		                         && !" ".equals(getCommence()))
			bundle.putString("commencementDate", getCommence());
		
		// Like the other counts, size is written even when zero, since the boxed value cannot be
		// null.
		if(getSize() != null)
			bundle.putInt("size", getSize());
		
		// The tallies use past-tense keys: complete becomes completed and screen_out becomes
		// screenedOut; suspend, refuse and terminate follow the same pattern below.
		if(getComplete() != null)
			bundle.putInt("completed", getComplete());
		
		if(getScreen_out() != null)
			bundle.putInt("screenedOut", getScreen_out());
		
		if(getSuspend() != null)
			bundle.putInt("suspended", getSuspend());
		
		if(getRefuse() != null)
			bundle.putInt("refused", getRefuse());
		
		if(getTerminate() != null)
			bundle.putInt("terminated", getTerminate());
		
		if(getThemes() != null && !"".equals(getThemes())
		                      && !" ".equals(getThemes()))
			bundle.putString("themes", getThemes());
		
		if(getDescription() != null && !"".equals(getDescription())
		                            && !" ".equals(getDescription()))
			bundle.putString("description", getDescription());
		
		if(getLanguage() != null && !"".equals(getLanguage())
		                         && !" ".equals(getLanguage()))
			bundle.putString("language", getLanguage());
		
		if(getProjectManager() != null && !"".equals(getProjectManager())
		                               && !" ".equals(getProjectManager()))
			bundle.putString("projectManager", getProjectManager());
		
		if(getJobNo() != null && !"".equals(getJobNo())
		                      && !" ".equals(getJobNo()))
			bundle.putString("jobNo", getJobNo());
		
		if(getClient() != null && !"".equals(getClient())
		                        && !" ".equals(getClient()))
				bundle.putString("client", getClient());
		
		// getStatus reads a field that no method in this class assigns, so this key is written
		// only if status holds text.
		if(getStatus() != null && !"".equals(getStatus())
        && !" ".equals(getStatus()))
       bundle.putString("status", getStatus());
		
		if(getPageHeader() != null && !"".equals(getPageHeader())
				                   && !" ".equals(getPageHeader()))
			bundle.putString("pageHeader", getPageHeader());
		
		if(getPageFooter() != null && !"".equals(getPageFooter())
		                           && !" ".equals(getPageFooter()))
			bundle.putString("pageFooter", getPageFooter());
		
		// pages is the last key added; like the other int fields, it is put unconditionally.
		if(getPages() != null)
			bundle.putInt("pages", getPages());
		
		// alltime, backEnable, value and values never reach the bundle, so a SurveyLite rebuilt
		// from it lacks them.
		return bundle;
	}

	
}
