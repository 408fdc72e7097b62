/*
 * Predicates that decide which Message2 objects reach a listener's callbacks. ANY_FILTER accepts
 * every message. Each of the other shared instances matches one method name exactly, and because
 * equals is called on the literal, a message with a null method is rejected rather than throwing.
 */
package com.evrizo.mobile.android.events;

public interface EventFilter {
	
	public static final EventFilter ANY_FILTER = new EventFilter() {
		@Override
		public boolean matches(Message2 event) {
			return true;
		}
	};
	
	public static final EventFilter MESSAGE_FILTER = new EventFilter() {
		@Override
		public boolean matches(Message2 event) {
			return "MESSAGE".equals(event.getMethod());
		}		
	};
	
	public static final EventFilter EVENT_FILTER = new EventFilter() {
		@Override
		public boolean matches(Message2 event) {
			return "EVENT".equals(event.getMethod());
		}		
	};
	
	public static final EventFilter MOBILE_ACTIVE_FILTER = new EventFilter() {
		@Override
		public boolean matches(Message2 event) {
			return "MOBILE-ACTIVE".equals(event.getMethod());
		}

	};
	
	public boolean matches(Message2 event);
	
}
