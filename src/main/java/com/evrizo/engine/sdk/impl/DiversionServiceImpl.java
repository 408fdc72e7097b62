/*
 * Adapts the engine's diversion service to the SDK interface: query and set requests for a
 * diversion phone number pass straight to the engine, and request statuses and the phone number
 * are read back from it. The constructor creates and registers an engine listener whose callbacks
 * fan out to every SDK listener in the set, converting status codes by position and wrapping each
 * result in an OperationResultImpl. Diversion status change events carry only the type string and
 * are passed through unchanged.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.OperationResult;
import com.evrizo.engine.RequestStatus;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.DiversionServiceListener;

import java.util.HashSet;

public class DiversionServiceImpl implements DiversionService {

	/**
	 * Because this is a set, duplicate listeners are ignored and the notification order is
	 * unspecified.
	 */
	private HashSet<DiversionServiceListener> diversionServiceListeners = new HashSet<DiversionServiceListener>();
	private com.evrizo.engine.DiversionService diversionService;
	private com.evrizo.engine.DiversionServiceListener serviceListener;
	
	public DiversionServiceImpl(com.evrizo.engine.DiversionService diversionService) {	
		
		this.diversionService = diversionService;
		// Each callback routes to the enclosing instance's notify methods, which do the conversion
		// to SDK types.
		serviceListener = new com.evrizo.engine.DiversionServiceListener (){
			
			@Override
			public void OnSetRequestStatusChanged(RequestStatus status, OperationResult reason) {
				DiversionServiceImpl.this.notifyOnSetRequestStatusChanged(status, reason);
			}
			
			@Override
			public void OnGetRequestStatusChanged(RequestStatus status, OperationResult reason) {
				DiversionServiceImpl.this.notifyOnGetRequestStatusChanged(status, reason);
			}
			
			@Override
			public void OnDiversionStatusChanged(String strType) {
				DiversionServiceImpl.this.notifyOnDiversionStatusChanged(strType);
			}
		};
		// Registration happens after the listener is built, so the engine never receives a null
		// listener.
		this.diversionService.AddDiversionServiceListener(serviceListener);
	}

	@Override
	public void AddDiversionServiceListener(DiversionServiceListener listener) {
		if(!diversionServiceListeners.contains(listener)){
			diversionServiceListeners.add(listener);
		}
	}

	@Override
	public void RemoveDiversionServiceListener(DiversionServiceListener listener) {
		diversionServiceListeners.remove(listener);
	}

	@Override
	public DiversionService.DiversionRequestStatus GetQueryDiversionRequestStatus() {
		// Engine swig value n maps to the n-th DiversionRequestStatus constant, so value 1 gives
		// the second, and both enums must stay in the same order.
		return DiversionService.DiversionRequestStatus.values()[diversionService.GetQueryDiversionRequestStatus().swigValue()];
	}

	@Override
	public void QueryDiversionPhoneNumber(String strType, String phoneNumber,
			String account, String password) {
		diversionService.QueryDiversionPhoneNumber(strType,  phoneNumber, account, password);
	}

	@Override
	public String GetDiversionPhoneNumber() {
		return diversionService.GetDiversionPhoneNumber();
	}

	@Override
	public DiversionService.DiversionRequestStatus GetSetDiversionRequestStatus() {
		// Uses the same positional mapping as the query status above.
		return DiversionService.DiversionRequestStatus.values()[diversionService.GetSetDiversionRequestStatus().swigValue()];
	}

	@Override
	public void SetDiversionPhoneNumber(String strType, String phoneNumber,
			String account, String password, String sz_diversionPhoneNumbe) {
		diversionService.SetDiversionPhoneNumber(strType,  phoneNumber, account, password, sz_diversionPhoneNumbe);
	}

	private void notifyOnSetRequestStatusChanged(RequestStatus status, OperationResult reason) {
		// The set is iterated directly, so adding or removing listeners from within a callback
		// changes it mid-iteration.
		for(DiversionServiceListener listener : diversionServiceListeners){
			listener.OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus.values()[status.swigValue()], new OperationResultImpl(reason));
		}
	}

	private void notifyOnGetRequestStatusChanged(RequestStatus status, OperationResult reason) {
		for(DiversionServiceListener listener : diversionServiceListeners){
			listener.OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus.values()[status.swigValue()], new OperationResultImpl(reason));
		}
	}

	/**
	 * The type string is passed on as-is, with no conversion.
	 */
	private void notifyOnDiversionStatusChanged(String strType) {
		for(DiversionServiceListener listener : diversionServiceListeners){
			listener.OnDiversionStatusChanged(strType);
		}
	}
}
