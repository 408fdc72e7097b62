/*
 * Holds how a call has been handled: a handling state, the agent involved, a time stamp string and
 * a note. fromBundle rebuilds one from an Android Bundle, and CallRecord.fromBundle uses it for
 * its nested handling bundle.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class CallHandling {

	
	
	
	private CallRecord.HandlingState state;
	

	private CallAgent agent;

	private String timeStamp=null;
	
	private String note=null;

	public CallRecord.HandlingState getState() {
		return state;
	}

	public void setState(CallRecord.HandlingState state) {
		this.state = state;
	}

	public CallAgent getAgent() {
		return agent;
	}

	public void setAgent(CallAgent agent) {
		this.agent = agent;
	}

	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	
	
	
	public static CallHandling fromBundle(Bundle bundle){
		CallHandling result= new CallHandling();
		// A missing "state" key reads as 0, which maps to UNHANDLED. A code outside 0–2 leaves
		// state null. The agent stays null unless a nested "agent" bundle is present.
		result.state=CallRecord.HandlingState.fromCode(bundle.getInt("state"));
		Bundle agentBundle=bundle.getBundle("agent");
		if(agentBundle!=null){
			result.agent=CallAgent.fromBundle(agentBundle);
		}
		result.timeStamp=bundle.getString("timeStamp");
		result.note=bundle.getString("note");
		return result;
	}
	
}
