package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

/**
 * Holds the client app's appearance of the chat and meet screens.
 */
public class AppearanceManager {
    private final ChatAppearance chatAppearance = new ChatAppearance();
    private final MeetAppearance meetAppearance = new MeetAppearance();

    public ChatAppearance getChatAppearance() {
        return chatAppearance;
    }

    public MeetAppearance getMeetAppearance() {
        return meetAppearance;
    }
}
