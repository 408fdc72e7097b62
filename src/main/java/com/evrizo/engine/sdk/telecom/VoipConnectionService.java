/*
 * Telecom ConnectionService that creates the connections for the app's phone account. It obtains
 * the Engine when the service is created and starts auto sign-in. It builds a VoipCallConnection
 * for every outgoing request from the number in the request address. For an incoming request that
 * carries a call id, it attaches a connection to that SDK call unless one already exists or the
 * request is tagged with a call type. Every other incoming request gets no connection.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.log.LogUtils;

@TargetApi(23)
public class VoipConnectionService extends ConnectionService {

    /**
     * Keep in sync with TelecomConnectioServiceImpl
     */
    public static final String VOIP_CONNECTION_SERVICE_CALL_ID = "VOIP_CONNECTION_SERVICE_CALL_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        engine = EngineFactory.getInstance(getApplicationContext());
        // Sign-in starts when the service is created, so an outgoing connection may find the
        // engine already logged in.
        engine.autoSignIn();
    }

    private Engine engine;


    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, final ConnectionRequest request) {

        // getSchemeSpecificPart drops the scheme; for example, tel:5551234 yields 5551234. The
        // same value is also stored in the "number" extra.
        VoipCallConnection call = new VoipCallConnection(engine, request.getAddress().getSchemeSpecificPart());
        Bundle extras = new Bundle();
        extras.putString("number", request.getAddress().getSchemeSpecificPart());
        call.setExtras(extras);
        return call;

    }


    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {

        if(request.getExtras().containsKey(VOIP_CONNECTION_SERVICE_CALL_ID)){
            //incoming call, do not create duplicates
            try {
                // Matching existing connections by unique id keeps a call that already has a
                // connection from getting a second one.
                for(Connection c : getAllConnections()){
                    VoipCallConnection voipConn = (VoipCallConnection) c;
                    if(voipConn.getCall().getUniqueId().equals(request.getExtras().getString(VOIP_CONNECTION_SERVICE_CALL_ID))){
                        return null;
                    }
                }
            }catch (NullPointerException e){
                //a connection whose call is not set yet has no id
                e.printStackTrace();
                return null;
            }


            LogUtils.e(VoipConnectionService.class.getSimpleName(), request.getExtras().toString());

            // Requests tagged with callType, which the registrar adds for calls that are not
            // incoming, get no connection.
            if(request.getExtras().containsKey("callType")){
                return null;
            }

            //represent the call with the given id
            VoipCallConnection connection = new VoipCallConnection(engine.getCallService().getCall(request.getExtras().getString(VOIP_CONNECTION_SERVICE_CALL_ID)));
            return connection;
        }
        return null;
    }
}
