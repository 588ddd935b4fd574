/*
 * Holds where one question sits (page index, sequence, question id and loop option id) and
 * converts it to and from a ValueObject tagged LITE_QUESTION. The public constants serve as keys,
 * so the ValueObject constructor reads back exactly the keys that toValueObject writes.
 */
package com.lanvolia.android.smpv9.util;

import com.lanvolia.android.procexecute.data.ValueObject;

public class LiteQuestion {
	public static final String LITE_QUESTION = "LITE_QUESTION";
	public static final String PAGE_INDEX = "PAGE_INDEX";
	public static final String SEQUENCE = "SEQUENCE";
	public static final String QUESTION_ID = "QUESTION_ID";
	public static final String LOOPOPTIONID = "LOOPOPTIONID";

	private int pageIndex;
	private int sequence;
	private String questionId;
	/**
	 * Starts as an empty string for objects made with the no-argument constructor; the ValueObject
	 * constructor replaces it with whatever getStringValue returns for LOOPOPTIONID.
	 */
	private String loopOptionId = "";

	public LiteQuestion() {

	}

	public LiteQuestion(ValueObject vo) {
		questionId = vo.getStringValue(QUESTION_ID);
		pageIndex = vo.getIntValue(PAGE_INDEX);
		sequence = vo.getIntValue(SEQUENCE);
        loopOptionId = vo.getStringValue(LOOPOPTIONID);

	}

    public String getLoopOptionId() {
        return loopOptionId;
    }

    public void setLoopOptionId(String loopOptionId) {
        this.loopOptionId = loopOptionId;
    }

    public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject(LITE_QUESTION);
		vo.putValue(PAGE_INDEX, pageIndex);
		vo.putValue(SEQUENCE, sequence);
		vo.putValue(QUESTION_ID, questionId);
        vo.putValue(LOOPOPTIONID,loopOptionId);
		return vo;
	}
}
