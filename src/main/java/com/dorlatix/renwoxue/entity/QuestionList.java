/*
 * Groups one set of questions into four lists by kind: single choice, multiple choice,
 * fill-in-the-blank and true/false. The lists are stored as the given references, and each may be
 * null after the no-argument constructor.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:试题列表，包含选择题、填空题和判断题
 */

public class QuestionList implements Serializable {

    /**
     * Both choice lists use ChoiceQuestion, so only the list a question sits in tells single
     * choice from multiple choice.
     */
    private List<ChoiceQuestion> singleChoice;
    private List<ChoiceQuestion> multiChoice;
    private List<CompletionQuestion> blankFilling;
    private List<JudgmentQuestion> trueOrFalse;

    public QuestionList() {
    }

    /**
     * The first list becomes singleChoice and the second multiChoice; both have the same type, so
     * swapping them compiles without error.
     */
    public QuestionList(List<ChoiceQuestion> choiceQuestionList, List<ChoiceQuestion> choicesQuestionList,
                        List<CompletionQuestion> completionQuestionList, List<JudgmentQuestion> judgmentQuestionList) {
        this.singleChoice = choiceQuestionList;
        this.multiChoice = choicesQuestionList;
        this.blankFilling = completionQuestionList;
        this.trueOrFalse = judgmentQuestionList;

    }

    public List<ChoiceQuestion> getSingleChoice() {
        return singleChoice;
    }

    public void setSingleChoice(List<ChoiceQuestion> singleChoice) {
        this.singleChoice = singleChoice;
    }

    public List<CompletionQuestion> getBlankFilling() {
        return blankFilling;
    }

    public void setBlankFilling(List<CompletionQuestion> emptyTopic) {
        this.blankFilling = emptyTopic;
    }

    public List<ChoiceQuestion> getMultiChoice() {
        return multiChoice;
    }

    public void setMultiChoice(List<ChoiceQuestion> moreChoice) {
        this.multiChoice = moreChoice;
    }

    public List<JudgmentQuestion> getTrueOrFalse() {
        return trueOrFalse;
    }

    public void setTrueOrFalse(List<JudgmentQuestion> judgeTopic) {
        this.trueOrFalse = judgeTopic;
    }
}
