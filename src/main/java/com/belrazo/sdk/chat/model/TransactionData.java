package com.belrazo.sdk.chat.model;

/**
 * A button that the user pressed on a step of a transaction in a chat.
 */
public class TransactionData {
    private final String transactionId;
    private final long sequence;
    private final String stepId;
    private final String buttonId;
    private final String payload;

    public TransactionData(String transactionId, long sequence, String stepId, String buttonId, String payload) {
        this.transactionId = transactionId;
        this.sequence = sequence;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getSequence() {
        return sequence;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }
}
