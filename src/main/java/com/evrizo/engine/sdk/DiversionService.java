package com.evrizo.engine.sdk;

/**
 * The Diversion Service is able to query or set the phone number used
 * for call diversion.
 */
public interface DiversionService {

    /**
     * Progress of a set or query request, read through the two status getters below.
     */
    enum DiversionRequestStatus {
        IDLE(0),
        IN_PROGRESS(1),
        DONE(2);
        
        private final int id;
    
        DiversionRequestStatus(int id) {
            this.id = id;
        }
    
        public int getValue() {
            return id;
        }

        /**
         * Indexes values(), so ids must equal ordinals. Example: 0 gives IDLE and 2 gives DONE.
         * Anything outside 0 to 2 throws ArrayIndexOutOfBoundsException.
         */
        public static DiversionRequestStatus fromInt(int id) {
            return DiversionRequestStatus.values()[id];
        }

    }    

    /**
     * Get the phone number used for call diversion
     *
     * @return the phone number used for call diversion
     */
    String GetDiversionPhoneNumber();

    /**
     * Set the phone number used for call diversion
     *
     * @param host Phone Gateway host
     * @param username UC username
     * @param password UC password
     * @param label CUCM label
     * @param phone_number the phone number to be used for call diversion
     */
    void SetDiversionPhoneNumber(String host, String username, String password, String label, String phone_number);

    /**
     * Query the phone number used for call diversion
     *
     * @param host Phone Gateway host
     * @param username UC username
     * @param password UC password
     * @param label CUCM label
     */
    void QueryDiversionPhoneNumber(String host, String username, String password, String label);

    /**
     * Status of the set request, tracked apart from the query status.
     */
    DiversionRequestStatus GetSetDiversionRequestStatus();

    /**
     * Status of the query request, tracked apart from the set status.
     */
    DiversionRequestStatus GetQueryDiversionRequestStatus();

    void RemoveDiversionServiceListener(DiversionServiceListener listener);
	
    void AddDiversionServiceListener(DiversionServiceListener listener);    
}
