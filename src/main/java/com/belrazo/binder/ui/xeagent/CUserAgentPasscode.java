package com.belrazo.binder.ui.xeagent;

/**
 * The pass code given for one desktop agent, when it was given, and whether the agent took it.
 */
public class CUserAgentPasscode {
    private String agentId;
    private String passcode;
    private long timestamp;
    private boolean correctPasscode;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isCorrectPasscode() {
        return correctPasscode;
    }

    public void setCorrectPasscode(boolean correctPasscode) {
        this.correctPasscode = correctPasscode;
    }
}
