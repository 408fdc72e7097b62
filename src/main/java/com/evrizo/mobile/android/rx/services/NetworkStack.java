package com.evrizo.mobile.android.rx.services;

/**
 * The session that the services build their URLs from: user, domain, ticket and server address.
 */
public class NetworkStack {
    private final String userName;
    private final String userDomain;
    private final String ticket;
    private final String serverAddress;

    public NetworkStack(String userName, String userDomain, String ticket, String serverAddress) {
        this.userName = userName;
        this.userDomain = userDomain;
        this.ticket = ticket;
        this.serverAddress = serverAddress;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getTicket() {
        return ticket;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
