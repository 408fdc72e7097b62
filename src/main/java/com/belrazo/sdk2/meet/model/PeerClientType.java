/*
 * Maps an integer peer client type to a constant: 10 gives UC, 20 gives PHONE, and any other
 * value, including 0, gives INVALID.
 */
package com.belrazo.sdk2.meet.model;

public enum PeerClientType {
    INVALID(0),
    UC(10),
    PHONE(20);

    PeerClientType(int type) {
    }

    public static PeerClientType fromClientType(int type) {
        switch (type) {
            case 10:
                return UC;
            case 20:
                return PHONE;
            default:
                break;
        }
        return INVALID;
    }
}
