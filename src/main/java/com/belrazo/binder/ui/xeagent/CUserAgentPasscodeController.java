/*
 * Caches passcodes for agent computers in one static list shared by every controller, one entry
 * per agent id. Each entry holds a timestamp and a flag for whether the passcode was last
 * accepted. A cached passcode is returned only within 300000 ms of its timestamp. Storing,
 * refreshing or re-flagging restarts that window, so it slides with use. Agents that are not
 * password protected store nothing.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CUserAgentPasscodeController {
    /**
     * Static, so entries outlive controller instances. It is created lazily by setAgentPasscode;
     * the other methods here check it for null before calling getAgentPasscodeObj.
     */
    private static List<CUserAgentPasscode> passcodes;
    private static final String logTag = CUserAgentPasscodeController.class.getSimpleName();
    private XeAgent agent;
    private XeAgentInteractor interactor;

    public CUserAgentPasscodeController(XeAgent agent, XeAgentInteractor interactor) {
        this.agent = agent;
        this.interactor = interactor;
    }

    /**
     * Returns true when a passcode must be entered. An empty result from getAgentPasscode covers
     * both a missing and an expired entry; it clears the passcode on the interactor and removes
     * the cached entry. A live passcode is reapplied and its timestamp refreshed, extending its
     * window.
     */
    public boolean checkIfPasscodeExpired() {
        if (!this.agent.isPasswordProtected())
            return false;

        String passcode = getAgentPasscode();
        if (this.agent != null ) {
            if (StringUtils.isEmpty((CharSequence) passcode)) {
                interactor.clearPasscode(agent);
                setAgentPasscode(null);
                return true;
            }
            else {
                interactor.setPasscode(agent, passcode);
                setAgentTimeStampCurrent();
                return false;
            }
        } else {
            interactor.clearPasscode(agent);
            setAgentPasscode(null);
        }
        return true;
    }

    public String getAgentPasscode() {
        if (passcodes == null || this.agent == null || !this.agent.isPasswordProtected()) return null;
        CUserAgentPasscode passcodeObj = getAgentPasscodeObj();
        if (passcodeObj == null) {
            return null;
        }
        long timestamp = passcodeObj.getTimestamp();
        long currentTime = System.currentTimeMillis();
        Log.d(logTag, (currentTime - timestamp) + " millsencond past since last operation");
        // Stored at time t, the passcode is still returned at t+300000 but is null at t+300001,
        // because only a gap above 300000 ms fails.
        if (currentTime - timestamp > 300000) return null;
        return passcodeObj.getPasscode();
    }

    /**
     * Linear search by agent id that returns the first match or null. The setters keep at most one
     * entry per id, either by updating in place or by replacing.
     */
    public CUserAgentPasscode getAgentPasscodeObj() {
        CUserAgentPasscode passcodeObj = null;
        String agentId = this.agent.getAgentId();
        for (CUserAgentPasscode obj : passcodes) {
            if (obj.getAgentId().equals(agentId)) {
                passcodeObj = obj;
                break;
            }
        }
        return passcodeObj;
    }

    public void setAgentPasscode(String passcode) {
        if (this.agent == null || !this.agent.isPasswordProtected()) return;
        if (passcodes == null) passcodes = new ArrayList<CUserAgentPasscode>();
        String agentId = this.agent.getAgentId();
        CUserAgentPasscode passcodeObj = getAgentPasscodeObj();
        // A null or empty passcode deletes this agent's entry instead of storing anything.
        if (StringUtils.isEmpty((CharSequence) passcode)) {
            if (passcodeObj != null) {
                passcodes.remove(passcodeObj);
            }
            return;
        }
        boolean isNew = passcodeObj == null;
        if (isNew) {
            passcodeObj = new CUserAgentPasscode();
        }
        passcodeObj.setAgentId(agentId);
        passcodeObj.setPasscode(passcode);
        passcodeObj.setTimestamp(System.currentTimeMillis());

        // an existing object is already in the list
        if (isNew)
            passcodes.add(passcodeObj);
    }

    public void setAgentTimeStampCurrent() {
        if (passcodes == null || this.agent == null || !this.agent.isPasswordProtected()) return;
        CUserAgentPasscode passcodeObj = getAgentPasscodeObj();
        if (passcodeObj == null) {
            return;
        }
        passcodeObj.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Replaces the entry with a new object that has the same passcode, a fresh timestamp and the
     * given correctness flag; the replacement moves to the end of the list. Without an existing
     * entry nothing is recorded, so the flag can only be set on a passcode already stored.
     */
    public void updatePasscodeState(boolean isCorrect) {
        if (passcodes == null || this.agent == null || !this.agent.isPasswordProtected()) return;
        CUserAgentPasscode passcodeObj = getAgentPasscodeObj();
        if (passcodeObj == null) {
            return;
        }
        CUserAgentPasscode newPwdObj = new CUserAgentPasscode();
        newPwdObj.setAgentId(passcodeObj.getAgentId());
        newPwdObj.setTimestamp(System.currentTimeMillis());
        newPwdObj.setPasscode(passcodeObj.getPasscode());
        newPwdObj.setCorrectPasscode(isCorrect);
        passcodes.remove(passcodeObj);
        passcodes.add(newPwdObj);
    }

    /**
     * Unprotected agents always count as valid. For protected ones the result is the flag last
     * written by updatePasscodeState, whatever the entry's age, and false when no entry exists.
     */
    public boolean isPasscodeValid() {
        if (this.agent == null) return false;
        if (!this.agent.isPasswordProtected()) return true;
        if (passcodes == null) return false;
        CUserAgentPasscode passcodeObj = getAgentPasscodeObj();
        if (passcodeObj == null) {
            return false;
        }
        return passcodeObj.isCorrectPasscode();
    }
}
