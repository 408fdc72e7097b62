/*
 * Supplies the binder UI with server endpoints, built either from a bare domain or from an
 * explicit domain URL and WebSocket URL, depending on which constructor was used. getProvider
 * lazily creates one inner ServerProvider. That provider reads the factory's final fields on every
 * call, so each URL is derived when it is asked for. A non-empty domain takes precedence over
 * domainUrl and wssUrl, and the other values are fixed constants.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;

import org.apache.commons.lang3.StringUtils;

public class SDKBizServerFactory implements BizServerFactory {

    private final String wssUrl;
    private final String domainUrl;
    private final String domain;

    /**
     * Created on the first getProvider call and returned on every later one.
     */
    private ServerProvider provider;

    public SDKBizServerFactory(String domain) {
        this.domain = domain;
        this.domainUrl = null;
        this.wssUrl = null;
    }

    public SDKBizServerFactory(String domainUrl, String wssUrl) {
        this.domain = null;
        this.domainUrl = domainUrl;
        this.wssUrl = wssUrl;
    }

    @Override
    public BizServerProvider getProvider() {
        if (provider == null) {
            synchronized (ServerProvider.class) {
                // Re-checked inside the lock so that two threads which both saw null do not each
                // create a provider.
                if (provider == null) {
                    provider = new ServerProvider();
                }
            }
        }
        return provider;
    }

    class ServerProvider implements BizServerProvider {
        /**
         * Holds the enclosing factory so the getters read its domain fields directly.
         */
        private SDKBizServerFactory factory = SDKBizServerFactory.this;

        @Override
        public String getDomainUrl() {
            if (!StringUtils.isEmpty(factory.domain)) {
                return "https://" + factory.domain;
            }
            return factory.domainUrl;
        }

        @Override
        public String getWssUrl() {
            if (!StringUtils.isEmpty(factory.domain)) {
                return "wss://" + factory.domain;
            }
            return factory.wssUrl;
        }

        @Override
        public String getResourceServerCN() {
            if ((!StringUtils.isEmpty(factory.domain) && factory.domain.endsWith("partner.example")) ||
                    (!StringUtils.isEmpty(factory.domainUrl) && factory.domainUrl.endsWith("partner.example"))) {
                return "https://rscn.partner.example";
            } else {
                return "https://rscn.vendor.example";
            }
        }

        @Override
        public String getResourceServerUS() {
            if ((!StringUtils.isEmpty(factory.domain) && factory.domain.endsWith("partner.example")) ||
                    (!StringUtils.isEmpty(factory.domainUrl) && factory.domainUrl.endsWith("partner.example"))) {
                return "https://rsc.partner.example";
            }
            return "https://rsc.vendor.example";
        }

        @Override
        public String getDomainEmail() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }

        @Override
        public String getUserAgent() {
            return "Example SDK";
        }

        @Override
        public int getVersionCode() {
            return 190304;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }
    }
}
