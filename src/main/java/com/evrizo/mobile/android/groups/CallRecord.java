/*
 * Models one entry of a call list and three code-backed enums for call type, forward reason and
 * handling state. Each enum maps integer codes to constants through fromCode, which returns null
 * for an unknown code. Each enum also maps exact constant names through parse, which falls back to
 * a default. fromBundle is the only way shown to build a record from stored data. It reads flat
 * fields by key and hands the nested agent, forwarded-to and handling bundles to
 * CallAgent.fromBundle and CallHandling.fromBundle.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

/**
 * Entity class for call items presented in the call lists
 * Includes all parameters fetched from the server+ some additional local parameters
 *
 */
public class CallRecord {

	/**
	 * Codes 0–3 are what fromBundle reads from the "itemType" key. ALL takes code 0, so a missing
	 * key decodes as ALL.
	 */
	public enum CallType{
		
		ALL(0),
		
		ANSWERED(1),
		
		FORWARDED(2),
		
		MISSED(3);
		
		private int code;		
		
		private CallType(int code) {
			this.code=code;
		}



		public int getCode() {
			return code;
		}

		/**
		 * Linear scan over all constants; for example, 2 gives FORWARDED and 7 gives null, so
		 * callers must handle a null type.
		 */
		public static CallType fromCode(int code){
			for(CallType type:CallType.values()){
				if(type.getCode()==code){
					return type;
				}
			}
			return null;
		}
		
		
		/**
		 * Matching is by exact, case-sensitive constant name, so "MISSED" gives MISSED while
		 * "missed" or "x" falls back to ALL instead of throwing.
		 */
		public static CallType parse(String value){
			try {
				CallType theType=CallType.valueOf(value);
				return  theType;
			} catch (IllegalArgumentException ex){
				return CallType.ALL;
			}			
		}
	}
	
	/**
	 * Codes 0–4 are read from the "forwardReason" key. NONE is code 0, so a record stored without
	 * a reason decodes as NONE.
	 */
	public enum ForwardReason{
		
		NONE(0),
		
		OVERFLOW(1),
		
		NO_AGENTS(2),
		
		NIGHTMODE(3),

        QUEUE_CLOSED(4);
		
		private int code;
		
		private ForwardReason(int code) {
			this.code=code;
		}
		
		public int getCode() {
			return code;
		}

		/**
		 * Returns null for codes outside 0–4; for example, 5 gives null rather than NONE.
		 */
		public static ForwardReason fromCode(int code){
			for(ForwardReason type:ForwardReason.values()){
				if(type.getCode()==code){
					return type;
				}
			}
			return null;
		}
		
		public static ForwardReason parse(String value){
			try {
				ForwardReason theType=ForwardReason.valueOf(value);
				return  theType;
			} catch (IllegalArgumentException ex){
				return ForwardReason.NONE;
			}			
		}
	}
	


	


	
	
	/**
	 * The handling progress of a call, stored as codes 0–2 under the "state" key of a handling
	 * bundle. The default is UNHANDLED, both as code 0 and as the parse fallback.
	 */
	public enum HandlingState{
		
		UNHANDLED(0),
		
		INPROGRESS(1),
		
		HANDLED(2);
		
		
		private int code;
		
		private HandlingState(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}	
		
		public static HandlingState fromCode(int code){
			for(HandlingState type: HandlingState.values()){
				if(type.getCode()==code){
					return type;
				}
			}
			return null;
		}
		
		/**
		 * An unknown or differently cased name yields UNHANDLED, so a bad value reads as not yet
		 * handled.
		 */
		public static HandlingState parse(String value){
			try {
				HandlingState theType=HandlingState.valueOf(value);
				return  theType;
			} catch (IllegalArgumentException ex){
				return HandlingState.UNHANDLED;
			}						
		}		
	}
	
	
	/*
	 *  Parameters received from the server
	 */
	
	private long itemId;
	private int groupId;
	private int callCount;
	/**
	 * Stays null until set or decoded; fromBundle can still leave it null when the stored code
	 * matches no CallType.
	 */
	private CallType itemType=null;
	private ForwardReason forwardReason=null;
	private String startTime=null;
	private int callDuration;
	private int queueDuration;
	private String callMetaData=null;
	private String diversionNumber=null;
	private String callerNumber=null;
	
	/**
	 * The agent and forwardedTo fields are only filled when their nested bundles exist, so both
	 * can be null on a decoded record.
	 */
	private CallAgent agent=null;
	
	private CallAgent forwardedTo=null;
	

	
	
	
	
	

	
	
	/*
	 * 
	 * Local "extensions"
	 */
	private CallHandling handledStatus=null;
	
	/**
	 * Local flag, not from the server; it is restored from the "noteIncluded" bundle key and
	 * defaults to false when absent.
	 */
	private boolean noteIncluded=false;
	

	

	

	

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public CallType getItemType() {
		return itemType;
	}

	public void setItemType(CallType itemType) {
		this.itemType = itemType;
	}

	public ForwardReason getForwardReason() {
		return forwardReason;
	}

	public void setForwardReason(ForwardReason forwardReason) {
		this.forwardReason = forwardReason;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public int getQueueDuration() {
		return queueDuration;
	}

	public void setQueueDuration(int queueDuration) {
		this.queueDuration = queueDuration;
	}

	public String getCallMetaData() {
		return callMetaData;
	}

	public void setCallMetaData(String callMetaData) {
		this.callMetaData = callMetaData;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public CallAgent getAgent() {
		return agent;
	}

	public void setAgent(CallAgent agent) {
		this.agent = agent;
	}

	public CallAgent getForwardedTo() {
		return forwardedTo;
	}

	public void setForwardedTo(CallAgent forwardedTo) {
		this.forwardedTo = forwardedTo;
	}



	

	public String getDiversionNumber() {
		return diversionNumber;
	}

	public void setDiversionNumber(String diversionNumber) {
		this.diversionNumber = diversionNumber;
	}

	public CallHandling getHandledStatus() {
		return handledStatus;
	}

	public void setHandledStatus(CallHandling handledStatus) {
		this.handledStatus = handledStatus;
	}

	public boolean isNoteIncluded() {
		return noteIncluded;
	}

	public void setNoteIncluded(boolean noteIncluded) {
		this.noteIncluded = noteIncluded;
	}
	

	




	

	/**
	 * Absent primitive keys read as 0 or false and absent strings as null. So a bundle holding
	 * only "itemId" gives itemType ALL, forwardReason NONE, durations 0 and null strings.
	 */
	public static CallRecord fromBundle(Bundle bundle) {
		CallRecord item = new CallRecord();
		item.itemId=bundle.getLong("itemId");
		item.groupId=bundle.getInt("groupId");
		item.callCount=bundle.getInt("callCount");
		// fromCode can return null here when the stored code is out of range, for example 9.
		item.itemType=CallType.fromCode(bundle.getInt("itemType"));
		item.forwardReason = ForwardReason.fromCode(bundle.getInt("forwardReason"));
		item.startTime=bundle.getString("startTime");
		item.callDuration=bundle.getInt("callDuration");
		item.queueDuration=bundle.getInt("queueDuration");
		item.callMetaData=bundle.getString("callMetaData");
		item.diversionNumber=bundle.getString("diversionNumber");
		item.callerNumber=bundle.getString("callerNumber");
		item.noteIncluded=bundle.getBoolean("noteIncluded");
		// Each nested bundle is decoded only if present, so the three object fields keep their
		// null defaults otherwise.
		Bundle agentBundle=bundle.getBundle("agent");
		if(agentBundle!=null){
			item.agent=CallAgent.fromBundle(agentBundle);
		}
		Bundle forwardedBundle=bundle.getBundle("forwardedTo");
		if(forwardedBundle!=null){
			item.forwardedTo=CallAgent.fromBundle(forwardedBundle);
		}
		// Handling details come from their own nested bundle, decoded by CallHandling.fromBundle.
		Bundle handledBundle=bundle.getBundle("handledStatus");
		if(handledBundle!=null){
			item.handledStatus=CallHandling.fromBundle(handledBundle);
		}
		return  item;
	}

	
	
	
	
	

	
	
	
}
