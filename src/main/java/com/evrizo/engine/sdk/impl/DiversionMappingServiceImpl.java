/*
 * Adapts the engine's diversion mapping service to the SDK interface. Queries and updates are
 * forwarded to the engine, and SDK DiversionMapping lists are converted to and from the engine's
 * Diversions container by copying each activity id and phone number. The constructor registers one
 * internal engine listener, and its callbacks are relayed to every registered SDK listener after
 * the status codes are converted and the results wrapped.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.DiversionMappingServiceListener;
import com.evrizo.engine.Diversions;
import com.evrizo.engine.OperationResult;
import com.evrizo.engine.RequestStatus;
import com.evrizo.engine.sdk.DiversionMapping;
import com.evrizo.engine.sdk.DiversionMappingService;
import com.evrizo.engine.sdk.DiversionService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DiversionMappingServiceImpl implements DiversionMappingService {
	
	private com.evrizo.engine.DiversionMappingService mappingService;
	/**
	 * SDK listeners to notify. Because this is a set, adding the same listener twice has no
	 * effect, and the notification order is unspecified.
	 */
	private HashSet<com.evrizo.engine.sdk.DiversionMappingServiceListener> diversionMappingServiceListeners = new HashSet<com.evrizo.engine.sdk.DiversionMappingServiceListener>();

	public DiversionMappingServiceImpl(com.evrizo.engine.DiversionMappingService diversionMappingService) {
		mappingService = diversionMappingService;
		// mappingServiceListener is set by a field initializer, which runs before this constructor
		// body, so it is already non-null here even though it is declared further down.
		mappingService.AddDiversionMappingListener(mappingServiceListener);
	}

	@Override
	public List<DiversionMapping> GetDiversions() {
		
		// A fresh list is built on each call, so changing it does not alter the engine's mappings.
		List<DiversionMapping> sdk_diversions = new ArrayList<DiversionMapping>();
		Diversions diversions = mappingService.GetDiversions();
		
		for(int i = 0; i < diversions.size(); i++){
			com.evrizo.engine.DiversionMapping ddd = diversions.get(i);
			sdk_diversions.add(new DiversionMapping(ddd.GetActivityId(), ddd.GetPhoneNumber()));
		}
		
		return sdk_diversions;
	}

	@Override
	public void AddDiversionMappingListener(com.evrizo.engine.sdk.DiversionMappingServiceListener listener) {
		if(!diversionMappingServiceListeners.contains(listener)){
			diversionMappingServiceListeners.add(listener);
		}
	}

	@Override
	public void RemoveDiversionMappingListener(com.evrizo.engine.sdk.DiversionMappingServiceListener listener) {
		diversionMappingServiceListeners.remove(listener);
	}

	@Override
	public void QueryDiversions(String serverIp, String ptcpid,
			String password, String sz_strSN) {
		mappingService.QueryDiversions( serverIp,  ptcpid,password,  sz_strSN);
	}

	@Override
	public void SetDiversions(String accountAdress, String ptcpid,
			String sz_password, String sz_strSN,
			List<DiversionMapping> sdk_diversions) {
		// Builds a new engine container from the SDK list, so the caller's list is not kept after
		// the call.
		Diversions v_m_Diversionsens = new Diversions();
		for(DiversionMapping ddd : sdk_diversions){
			v_m_Diversionsens.add(new com.evrizo.engine.DiversionMapping(ddd.GetActivityId(), ddd.GetPhoneNumber()));
		}
		mappingService.SetDiversions(accountAdress, ptcpid,sz_password,  sz_strSN, v_m_Diversionsens);
	}
	
	/**
	 * Status conversion works by position: engine swig value n selects the n-th
	 * DiversionRequestStatus constant, so 2 picks the third, and both enums must stay in the same
	 * order. Each listener receives its own OperationResultImpl around the same result.
	 */
	private void notifyOnQueryDiversionsMapping(RequestStatus status, OperationResult result) {
		// The set is iterated directly, so a listener that adds or removes listeners during this
		// callback changes the set mid-iteration.
		for(com.evrizo.engine.sdk.DiversionMappingServiceListener listener : diversionMappingServiceListeners){
			listener.OnQueryDiversionsMapping(DiversionService.DiversionRequestStatus.values()[status.swigValue()], new OperationResultImpl(result));
		}
	}

	private void notifyOnSetDiversionsMapping(RequestStatus status, OperationResult result) {
		for(com.evrizo.engine.sdk.DiversionMappingServiceListener listener : diversionMappingServiceListeners){
			listener.OnSetDiversionsMapping(DiversionService.DiversionRequestStatus.values()[status.swigValue()], new OperationResultImpl(result));
		}
	}
	
	/**
	 * The converted list is built once, and the same instance is passed to every listener.
	 */
	private void notifyOnDiversionsUpdated(Diversions diversions){
		List<DiversionMapping> sdk_diversions = new ArrayList<DiversionMapping>();
		
		for(int i = 0; i < diversions.size(); i++){
			com.evrizo.engine.DiversionMapping ddd = diversions.get(i);
			sdk_diversions.add(new DiversionMapping(ddd.GetActivityId(), ddd.GetPhoneNumber()));
		}
		
		for(com.evrizo.engine.sdk.DiversionMappingServiceListener listener : diversionMappingServiceListeners){
			listener.OnDiversionsUpdated(sdk_diversions);
		}
		
	}
	
	/**
	 * Bridges engine callbacks to the private notify methods of the enclosing instance, which
	 * convert them to SDK types.
	 */
	private DiversionMappingServiceListener mappingServiceListener = new DiversionMappingServiceListener (){

		@Override
		public void OnQueryDiversionsMapping(RequestStatus status, OperationResult reason) {
			DiversionMappingServiceImpl.this.notifyOnQueryDiversionsMapping(status, reason);
		}

		@Override
		public void OnSetDiversionsMapping(RequestStatus status, OperationResult reason) {
			DiversionMappingServiceImpl.this.notifyOnSetDiversionsMapping(status, reason);
		}

		@Override
		public void OnDiversionsUpdated(Diversions diversions) {
			DiversionMappingServiceImpl.this.notifyOnDiversionsUpdated(diversions);
		}
	};

}
