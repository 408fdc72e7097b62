/*
 * Holds a fixed server, ticket, domain and user id for the engine's API access strategy; they are
 * set once in the constructor and returned unchanged by the getters.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ApiAccessStrategy;

public class ApiAccessStrategyImpl extends ApiAccessStrategy {
    private String userId, domain, ticket, server;

    /**
     * Arguments come in server, ticket, domain, user id order, which differs from the field
     * declaration order.
     */
    public ApiAccessStrategyImpl(String server,String ticket,String domain,String userId) {
        this.server = server;
        this.ticket = ticket;
        this.domain = domain;
        this.userId = userId;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
