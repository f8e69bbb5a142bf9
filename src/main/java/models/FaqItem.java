/*
 * Immutable pair of a question and its answer, read through getters only.
 */
package models;

/**
 * One question of the FAQ screen with its answer.
 */
public final class FaqItem {
    private final String question;
    private final String answer;

    public FaqItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
