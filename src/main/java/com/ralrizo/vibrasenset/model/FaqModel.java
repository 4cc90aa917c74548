package com.ralrizo.vibrasenset.model;

/**
 * One FAQ row: a question, its answer and whether the row starts expanded.
 */
public class FaqModel {
    private String question;
    private String answer;
    private boolean expanded;

    /**
     * All three values are fixed here; the class has no setters.
     */
    public FaqModel(String question, String answer, boolean expanded) {
        this.question = question;
        this.answer = answer;
        this.expanded = expanded;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
