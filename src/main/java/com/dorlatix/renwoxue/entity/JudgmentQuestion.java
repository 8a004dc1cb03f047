/*
 * Holds one true/false question: Question's shared fields plus the learner's answer as a String,
 * null until the long constructor or setMyAnswer supplies it.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:判断题
 */

public class JudgmentQuestion extends Question implements Serializable {
    private String myAnswer;

    public JudgmentQuestion(String answer, String question, String images, String analysis, String analysisImages) {
        super(answer, question, images, analysis, analysisImages);
    }

    public JudgmentQuestion(String answer, String question, String questionImgUrls,
                            String analysis, String analysisImgUrls, String myAnswer) {
        super(answer, question, questionImgUrls, analysis, analysisImgUrls);
        this.myAnswer = myAnswer;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }
}
