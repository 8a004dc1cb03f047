/*
 * Holds one choice question: on top of the shared stem, correct answer, analysis and image strings
 * kept by Question, it stores four option texts, one image reference per option and the learner's
 * chosen answer. The short constructor leaves every option field and myAnswer null, so they must
 * be filled through the setters. The long constructor sets all of them at once.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:选择题
 */

public class ChoiceQuestion extends Question implements Serializable {
    /**
     * Option texts A to D, each null until set by the long constructor or a setter.
     */
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    /**
     * Image references per option, stored exactly as passed; unlike Question's image strings,
     * nothing here splits them on ';'.
     */
    private String optionAImgUrl;
    private String optionBImgUrl;
    private String optionCImgUrl;
    private String optionDImgUrl;
    /**
     * The learner's selection, kept apart from the correct answer in Question.answer and null
     * until supplied.
     */
    private String myAnswer;

    public ChoiceQuestion(String answer, String question, String images, String analysis, String analysisImages) {
        super(answer, question, images, analysis, analysisImages);
    }

    /**
     * The optionAImage to optionDImage parameters land in the A to D ImgUrl fields in that order;
     * since all are Strings, passing them in another order compiles but pairs options with the
     * wrong images.
     */
    public ChoiceQuestion(String answer, String question, String questionImgUrls,
                          String analysis, String analysisImgUrls,
                          String optionA, String optionB, String optionC, String optionD,
                          String optionAImage, String optionBImage, String optionCImage, String optionDImage,
                          String myAnswer) {
        super(answer, question, questionImgUrls, analysis, analysisImgUrls);
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.optionAImgUrl = optionAImage;
        this.optionBImgUrl = optionBImage;
        this.optionCImgUrl = optionCImage;
        this.optionDImgUrl = optionDImage;
        this.myAnswer = myAnswer;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionAImgUrl() {
        return optionAImgUrl;
    }

    public void setOptionAImgUrl(String optionAImage) {
        this.optionAImgUrl = optionAImage;
    }

    public String getOptionBImgUrl() {
        return optionBImgUrl;
    }

    public void setOptionBImgUrl(String optionBImage) {
        this.optionBImgUrl = optionBImage;
    }

    public String getOptionCImgUrl() {
        return optionCImgUrl;
    }

    public void setOptionCImgUrl(String optionCImage) {
        this.optionCImgUrl = optionCImage;
    }

    public String getOptionDImgUrl() {
        return optionDImgUrl;
    }

    public void setOptionDImgUrl(String optionDImage) {
        this.optionDImgUrl = optionDImage;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

}
