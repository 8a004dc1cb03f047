/*
 * Holds one fill-in-the-blank question: Question's shared fields plus an annotation string and an
 * array holding one learner entry per blank.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Title: 填空题
 */
public class CompletionQuestion extends Question implements Serializable {
    private String annotation;
    /**
     * One slot per blank, null until the long constructor, setMyAnswer or setSize provides an
     * array.
     */
    private String[] myAnswer;

    public CompletionQuestion(String answer, String question, String images, String analysis, String analysisImages) {
        super(answer, question, images, analysis, analysisImages);
    }

    public CompletionQuestion(String answer, String question, String questionImgUrls,
                              String analysis, String analysisImgUrls,
                              String annotation, String[] myAnswer) {
        super(answer, question, questionImgUrls, analysis, analysisImgUrls);
        this.annotation = annotation;
        this.myAnswer = myAnswer;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String[] getMyAnswer() {
        return myAnswer;
    }
    public void setMyAnswer(String[] myAnswer) {
        this.myAnswer = myAnswer;
    }
    /**
     * Replaces myAnswer with a new array of size null entries, discarding earlier input; size 0
     * gives an empty array and a negative size throws NegativeArraySizeException.
     */
    public void setSize(int size){
        myAnswer = new String[size];
    }
}
