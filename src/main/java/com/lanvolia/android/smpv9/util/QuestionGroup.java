/*
 * Models a named group of question ids together with their LITE_QUESTION placement records, built
 * from and written back to a QUESTION_GROUP ValueObject. randomQuestion shuffles the placement
 * records and then pairs them by position with the ids, which stay in their fixed order, so each
 * id lands in a shuffled page and sequence slot; every changed record is saved through SurveyDao.
 * recoverRandomQuestion saves the records as they currently stand.
 */
package com.lanvolia.android.smpv9.util;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.sqllite.SurveyDao;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionGroup {
	public static final String QUESTION_GROUP = "QUESTION_GROUP";
	public static final String NAME = "NAME";
	public static final String RANDOMIZE = "RANDOMIZE";
	public static final String QUESTION_ID = "QUESTION_ID";

	private ArrayList<String> questions;
	private ArrayList<LiteQuestion> liteQuestions = new ArrayList<LiteQuestion>();
	private boolean randomize;
	private String groupName;

	public QuestionGroup() {
	}

	public QuestionGroup(ValueObject vo) {
		liteQuestions.clear();
		this.randomize = vo.getBooleanValue(RANDOMIZE);
		this.groupName = vo.getStringValue(NAME);
		this.questions = vo.getStringValues(QUESTION_ID);
		ArrayList<ValueObject> lites = vo.getValueObjects(LiteQuestion.LITE_QUESTION);
		for (int i = 0; i < lites.size(); i++) {
			liteQuestions.add(new LiteQuestion(lites.get(i)));
		}
	}

	public void addLiteQuestions(LiteQuestion question) {
		liteQuestions.add(question);
	}

	public ArrayList<LiteQuestion> getLiteQuestions() {
		return liteQuestions;
	}

	public void setLiteQuestions(ArrayList<LiteQuestion> liteQuestions) {
		this.liteQuestions = liteQuestions;
	}

	public ArrayList<String> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<String> questions) {
		this.questions = questions;
	}

	public boolean isRandomize() {
		return randomize;
	}

	public void setRandomize(boolean randomize) {
		this.randomize = randomize;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void randomQuestion(SurveyDao sdao) {
		Collections.shuffle(liteQuestions);

		// Indexes liteQuestions by the position in questions, so it needs at least as many records
		// as ids. The shuffle above is what moves each id onto another record's page and sequence:
		// ids [A,B] with records shuffled to [r2,r1] give r2 the id A and r1 the id B.
		for (int i = 0; i < questions.size(); i++) {
			String qid = questions.get(i);
			LiteQuestion lquestion = liteQuestions.get(i);
			if (lquestion != null) {
				lquestion.setQuestionId(qid);
				sdao.updateLiteQuestion(lquestion);
			}
		}
	}

	/**
	 * Persists every non-null record in its current state, without shuffling or reassigning ids.
	 */
	public void recoverRandomQuestion(SurveyDao sdao) {

		for (int i = 0; i < liteQuestions.size(); i++) {

			LiteQuestion lquestion = liteQuestions.get(i);
			if (lquestion != null) {
				sdao.updateLiteQuestion(lquestion);
			}
		}
	}

	public ValueObject toValueObjectForQid() {
		ValueObject vo = new ValueObject(QUESTION_GROUP);
		vo.putSingleValue(NAME, groupName);
		vo.putValue(RANDOMIZE, randomize);
		vo.putValues(QUESTION_ID, questions);

		for (int i = 0; i < liteQuestions.size(); i++) {
			LiteQuestion liteQuestion = liteQuestions.get(i);
			if (liteQuestion != null)
				vo.addValueObject(liteQuestion.toValueObject());
		}
		return vo;
	}
}
