/*
 * Builds and controls a loop question: the options of a source question plus this question's own
 * OPTION entries each drive one copy of every question in a named group, identified as
 * "<questionId>--<optionId>". isSkipped is the entry point: when enabled it first reshuffles loop
 * copies if randomization applies, then either hides every copy (the loop itself is skipped) or
 * shows only the copies whose option is selected in the source question. Copies that already have
 * a view are updated directly, and the rest are batched into a single SurveyDao transaction. The
 * allOptions list is shared and is refilled in place by getAllOptions.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.util.LiteQuestion;
import com.lanvolia.android.smpv9.util.QuestionGroup;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.QuestionOption;

import java.util.ArrayList;
import java.util.Collections;

public class Loop extends QuestionView {

	/**
	 * Id of the source question whose options, and selections, drive the loop.
	 */
	private String ansFromQId;

	private String groupName;
	
	/**
	 * Base question ids of the looped group; each is combined with an option id to form one copy's
	 * id.
	 */
	private ArrayList<String> ids;

	/**
	 * Reused buffer: getAllOptions clears and refills this same instance, so earlier references
	 * see the new contents.
	 */
	private ArrayList<Option> allOptions = new ArrayList<Option>();

	public Loop(SmpSurvey smpSurvey, PageView pageView, ValueObject obj) {
		super(smpSurvey, pageView, obj);

		ansFromQId = this.getParameters(obj, "SELECT_QUESTION_ID");

		groupName = this.getParameters(obj, "SELECT_GROUP_NAME");
		
		
		ids = smpSurvey.getGroup(groupName);
	}

	@Override
	public boolean isSkipped(final boolean enabled) {
		if(enabled){
			// Randomization runs before the skip decision, so copy ids are rearranged even when
			// the loop ends up hidden.
			checkRandomGroup();
		}
		if (super.isSkipped(enabled)) {
			// The loop is skipped, so copies for every option, its own and the source's, are
			// removed and skipped.
			ArrayList<Option> options = this.getAllOptions();
			ArrayList<String> listIds = new ArrayList<String>();
			SurveyDao dao = smpSurvey.getSurveyDao();
			dao.beginTransaction();
			for (int i = 0; i < options.size(); i++) {
				Option option = options.get(i);
				removed(option.getId(), listIds);
			}
			dao.updateTempQuestion(listIds, true, true);
			dao.endTransaction();
		} else {
			if (enabled) {
				long start = System.currentTimeMillis();
				// Only options selected in the source question keep their copies visible.
				loopCheck();
				Log.d("SMP", "Time cost loopCheck: "+(System.currentTimeMillis() - start));
			}
		}
		return true;
	}
	
	/**
	 * Finds the row in ql whose first non-null question belongs to the option now at position
	 * index in allOptions, and falls back to index. For example, if A,B were reordered to B,A,
	 * position 0 yields B's row, 1.
	 */
	private int getRandomOptionIndex(ArrayList<ArrayList<LiteQuestion>> ql, int index) {
		Option op = allOptions.get(index);
		if(op != null){
			for(int i = 0; i<ql.size(); i++){
				ArrayList<LiteQuestion> l = ql.get(i);
				if(l.size() > 0 && l.get(0) != null){
					if(l.get(0).getLoopOptionId().equals(op.getId())){
						return i;
					}
				}
			}
		}
		return index;
	}
	
	private void checkRandomGroup() {
		allOptions = getAllOptions();
		QuestionGroup group = smpSurvey.loadSurveyGroup(groupName);
		if (group != null) {
			// Runs when either the question itself or the group asks for randomization; both can
			// apply together.
			if (isRandomize || group.isRandomize()) {
				ArrayList<ArrayList<LiteQuestion>> allQuestions = new ArrayList<ArrayList<LiteQuestion>>();
				ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
				for (int i = 0; i < allOptions.size(); i++) {
					Option option = allOptions.get(i);
					String optionId = option.getId();
					ArrayList<LiteQuestion> lqs = new ArrayList<LiteQuestion>();
					ArrayList<String> l = new ArrayList<String>();
					for (int j = 0; j < ids.size(); j++) {
						String realQuestionId = ids.get(j);
						String dynamicQuestionId = createLoopQuestionId(realQuestionId, optionId);
						LiteQuestion lq = smpSurvey.getLiteQuestion(dynamicQuestionId);
						// Tags each copy with its option so getRandomOptionIndex can match rows
						// back to options after reordering.
						if (lq != null) lq.setLoopOptionId(optionId);
						l.add(dynamicQuestionId);
						lqs.add(lq);
					}
					if (group.isRandomize()) {
						// Group randomization shuffles only the id slots within one option's row,
						// not across options.
						Collections.shuffle(l);
					}
					allQuestions.add(lqs);
					list.add(l);
				}
				//Random for options
				if(isRandomize){
					allOptions = createRandomizeForOptions(allOptions);
				}
				SurveyDao dao = smpSurvey.getSurveyDao();
				dao.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					// Row i's questions take the id slots of the option now at position i, so with
					// A,B reordered to B,A, A's copies get ids ending "--B" and are moved into B's
					// slots.
					int index = getRandomOptionIndex(allQuestions, i);
					ArrayList<LiteQuestion> lqs = allQuestions.get(i);
					for (int j = 0; j < lqs.size(); j++) {
						LiteQuestion lq = lqs.get(j);
						// Null lookups keep their place in lqs so column j still lines up with
						// list.get(index).get(j), but they are not updated.
						if(lq != null){
							String newId = list.get(index).get(j);
							lq.setQuestionId(newId);
							dao.updateLiteQuestion(lq);
							group.addLiteQuestions(lq);
						}
					}
				}
				dao.endTransaction();
				// Registers the group, now filled with renamed copies, in the result set.
				smpSurvey.getResultSet().addQuestionGroups(group);
			}
		}
	}

	private void loopCheck() {
		QuestionView qv = smpSurvey.getQuestionView(ansFromQId, false);
		if (qv != null) {
			ArrayList<String> listIdsVisible = new ArrayList<String>();
			ArrayList<String> listIdsInvisible = new ArrayList<String>();
			SurveyDao dao = smpSurvey.getSurveyDao();
			dao.beginTransaction();
			ArrayList<Option> os = qv.getAllOptions();

			ArrayList<Option> selectedO = qv.getSelectedOptions();

			// Only the source question's options are walked here; copies for this question's own
			// options are left unchanged.
			for (Option lopts : os) {
				if (isExist(lopts, selectedO)) {
					unremoved(lopts.getId(), listIdsVisible);
				} else {
					removed(lopts.getId(), listIdsInvisible);
				}
			}
			dao.updateTempQuestion(listIdsVisible, false, false);
			dao.updateTempQuestion(listIdsInvisible, true, true);
			dao.endTransaction();
		}
	}

	private boolean isExist(Option option, ArrayList<Option> list) {
		for (Option lopts : list) {
			if (lopts.getId().equals(option.getId())) {
				return true;
			}
		}
		return false;
	}

	private void removed(String loopOptionId, ArrayList<String> listId) {
		for (int i = 0; i < ids.size(); i++) {
			String idSrc = ids.get(i);
			String id = createLoopQuestionId(idSrc, loopOptionId);
			QuestionView qv = smpSurvey.getQuestionView(id);

			// Copies without a live view are collected for one batched database update; live views
			// are changed directly.
			if (qv == null) {
				listId.add(id);
			} else {
				qv.removed();
				qv.skipped();
			}
		}
	}

	private void unremoved(String loopOptionId, ArrayList<String> listId) {
		for (int i = 0; i < ids.size(); i++) {
			String idSrc = ids.get(i);
			String id = createLoopQuestionId(idSrc, loopOptionId);
			QuestionView qv = smpSurvey.getQuestionView(id);
			if (qv == null) {
				listId.add(id);
			} else {
				qv.unremoved();
				qv.unskipped();
			}
		}
	}

	public String createLoopQuestionId(String qId, String loopOptionId) {
		// For example, base id "Q5" with option "3" gives "Q5--3".
		return qId + "--" + loopOptionId;
	}

	@Override
	public void initQuestion() {

	}

	@Override
	public void showQuestion() {

	}

	public QuestionOption getQuestionOption(String qOptionId) {
		if(qOptionId == null){
			return null;
		}
		QuestionView qv = smpSurvey.getQuestionView(ansFromQId, false);
		if (qv != null) {
			ArrayList<Option> options = qv.getAllOptions();

			// If the source reports no options at all, its selected options are searched instead.
			if (options.size() == 0) {
				options = qv.getSelectedOptions();
			}
			
			for (int j = 0; j < options.size(); j++) {
				Option option = options.get(j);
				if (qOptionId.equalsIgnoreCase(option.getId())) {
					return new QuestionOption(qv, option);
				}
			}
		}

		// Source options take precedence; own options are matched only if none there matched, and
		// both lookups ignore case.
		ArrayList<Option> options = getOwnOptions();

		for (int i = 0; i < options.size(); i++) {
			Option o = options.get(i);
			if (qOptionId.equalsIgnoreCase(o.getId())) {
				return new QuestionOption(this, o);
			}
		}

		return null;
	}

	@Override
	public boolean checkResultSet() {
		return true;
	}

	@Override
	public Option getOption(String optionId) {
		// Unlike getQuestionOption, this match is case-sensitive and refills allOptions.
		ArrayList<Option> options = getAllOptions();

		for (int j = 0; j < options.size(); j++) {
			Option option = options.get(j);
			if (option.getId().equals(optionId)) {
				return option;
			}
		}
		return null;
	}

	private ArrayList<Option> getOwnOptions() {
		ArrayList<Option> options = new ArrayList<Option>();
		// Any failure while reading OPTION entries is swallowed, returning the options built so
		// far, possibly none.
		try{
		ArrayList<ValueObject> opts = obj.getValueObjects("OPTION");
		int size = opts.size();
		for (int i = 0; i < size; i++) {
			options.add(new Option(opts.get(i)));
		}
		}catch(Throwable t){
			
		}
		return options;
	}

	@Override
	public ArrayList<Option> getAllOptions() {
		allOptions.clear();
		// Own options come first, then the source question's options, if that view exists.
		allOptions.addAll(getOwnOptions());
		QuestionView qv = smpSurvey.getQuestionView(ansFromQId, false);
		if (qv != null) {
			allOptions.addAll(qv.getAllOptions());
		}
		return allOptions;
	}
}
