/*
 * Base for every question type: holds the correct answer, stem text, analysis text and two
 * ';'-separated strings of image references, one for the stem and one for the analysis.
 * getQuestion_images and getAnalysis_images split those strings on first use and cache the result
 * in the list fields. setQuestionImgUrls and setAnalysisImgUrls clear the matching cache. The
 * fields are public, so code that assigns them directly skips that reset and can leave a stale
 * list in place.
 */
package com.dorlatix.renwoxue.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {
    /**
     * Public fields can be read and written without the accessors, by subclasses or any other
     * code.
     */
    public String answer;
    public String question;
    public String questionImgUrls;
    public String analysis;
    public String analysisImgUrls;
    public List<String> question_images;
    public List<String> analysis_images;
    public Question(String answer, String question, String images, String analysis, String analysisImages) {
        this.answer = answer;
        this.question = question;
        this.questionImgUrls = images;
        this.analysis = analysis;
        this.analysisImgUrls = analysisImages;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    // Splits the ';'-separated questionImgUrls into a cached list
    public List<String> getQuestion_images() {
        // An empty cached list is treated like a missing one, so it falls through and the string
        // is split again.
        if(question_images != null && !question_images.isEmpty()){
            return question_images;

        }else if(!TextUtils.isEmpty(questionImgUrls)){
            question_images = new ArrayList<>();
            String remaining = questionImgUrls;
            while(true){

                // Example: "a.png;b.png" adds "a.png", leaves "b.png", finds no ';' and adds it.
                // Empty pieces are kept: "a;;b" gives "a", "", "b", and "a;" gives "a" and "".
                if(remaining.contains(";")){
                    int stopPoint = remaining.indexOf(";",0);
                    question_images.add(remaining.substring(0,stopPoint));
                    remaining = remaining.substring(stopPoint+1);
                }else{
                    question_images.add(remaining);
                    break;
                }
            }
            return question_images;
        }
        return null;
    }

    // Splits the ';'-separated analysisImgUrls into a cached list
    public List<String> getAnalysis_images() {
        if(analysis_images != null && !analysis_images.isEmpty()){
            return analysis_images;

        }else if(!TextUtils.isEmpty(analysisImgUrls)){
            analysis_images = new ArrayList<>();
            String remaining = analysisImgUrls;
            while(true){
                if(remaining.contains(";")){
                    int stopPoint = remaining.indexOf(";",0);
                    analysis_images.add(remaining.substring(0,stopPoint));
                    remaining = remaining.substring(stopPoint+1);
                }else{
                    analysis_images.add(remaining);
                    break;
                }
            }
            return analysis_images;

        }
        return null;
    }

    /**
     * A non-empty list set here is returned as is by getQuestion_images, even if it does not match
     * questionImgUrls.
     */
    public void setQuestion_images(List<String> question_images) {
        this.question_images = question_images;
    }

    public String getQuestionImgUrls() {
        return questionImgUrls;
    }

    public void setQuestionImgUrls(String questionImgUrls) {
        this.questionImgUrls = questionImgUrls;
        // The list is split again from the new string on the next read.
        this.question_images = null;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnalysisImgUrls() {
        return analysisImgUrls;
    }

    /**
     * Clears the cached list so the next getAnalysis_images splits the new string.
     */
    public void setAnalysisImgUrls(String analysisImgUrls) {
        this.analysisImgUrls = analysisImgUrls;
        this.analysis_images = null;
    }

    public void setAnalysis_images(List<String> analysis_images) {
        this.analysis_images = analysis_images;
    }
}
