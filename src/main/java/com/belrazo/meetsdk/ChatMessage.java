package com.belrazo.meetsdk;

public interface ChatMessage {
    Participant getSender();

    String getMessage();

    long getCreatedTime();
}
