/*
 * Finds an HTTP proxy for a target URL through the default ProxySelector and attaches saved
 * credentials, using one shared instance. initWithTargetUrl must run first to set the URL and
 * seed; then resetProxyInfo rebuilds the NetworkProxy that getProxy returns. setUserNamePass and
 * clearPreference act only on that resolved proxy. Credentials are kept in PreferenceSetting under
 * keys built from the proxy host and port. Non-empty passwords are saved as hex of AESEncodeDecode
 * ciphertext whose key and IV come from the seed.
 */
package com.belrazo.meetsdk.util;

import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The is a help class for delegate proxy.
 */
public class MXProxyInfoUtil {

    private static MXProxyInfoUtil instance;

    private String targetUrl;
    private String seed;

    private NetworkProxy proxy;

    public static MXProxyInfoUtil getInstance() {
        if (instance == null) {
            instance = new MXProxyInfoUtil();
        }
        return instance;
    }

    private MXProxyInfoUtil() {
    }

    public void initWithTargetUrl(String target, String seed) {
        this.targetUrl = target;
        this.seed = seed;
    }

    public void resetProxyInfo() {
        // Cleared first so that an empty target URL, a URI syntax error or no usable proxy all
        // leave getProxy returning null.
        proxy = null;

        try {
            if (!TextUtils.isEmpty(this.targetUrl)) {
                ProxySelector proxySelector = ProxySelector.getDefault();
                List<java.net.Proxy> proxyList = proxySelector.select(new URI(this.targetUrl));
                for (int i = 0; proxyList != null && i < proxyList.size(); i++) {
                    java.net.Proxy p = proxyList.get(i);
                    // Only an HTTP proxy with a socket address is taken, and the break keeps the
                    // first one in the selector's order; DIRECT and SOCKS entries are skipped.
                    if (p.type() == java.net.Proxy.Type.HTTP && p.address() instanceof InetSocketAddress) {
                        proxy = new NetworkProxy();
                        InetSocketAddress address = (InetSocketAddress) p.address();
                        proxy.proxy = address.getHostName();
                        proxy.port = address.getPort();
                        // Authorization stays off unless stored credentials are found below.
                        proxy.authorization = false;
                        proxy.httpEnabled = true;
                        proxy.httpsEnabled = false;
                        proxy.socket5Enabled = false;
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
        }

        if (proxy != null) {
            // Keys are host, colon and port plus a suffix, e.g. host h on port 3128 gives
            // "h:3128_user:" and "h:3128_pass:"; setUserNamePass and clearPreference build the
            // same keys.
            String base_key = proxy.proxy + ":" + proxy.port;
            String proxy_user = base_key + "_user:";
            String user_value = PreferenceSetting.getInstance().read(proxy_user, null);
            String proxy_pass = base_key + "_pass:";
            String pass_value = PreferenceSetting.getInstance().read(proxy_pass, null);
            if (proxy_user != null && pass_value != null) {
                proxy.name = user_value;
                proxy.authorization = true;
                // setUserNamePass stores an empty password without encrypting it, so it is used
                // here as is.
                if (pass_value.isEmpty()) {
                    proxy.pass = pass_value;
                } else {
                    AESEncodeDecode coderdecoder;
                    try {
                        // Key and IV must come from the same seed used when the password was
                        // written, or decryption throws or gives different bytes.
                        coderdecoder = new AESEncodeDecode(makeKey(), makeIv());
                        byte[] pwd = coderdecoder.decrypt(pass_value);
                        // trim strips the space padding added by encrypt, along with any leading
                        // or trailing spaces in the password itself.
                        proxy.pass = new String(pwd).trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any decryption failure drops both credentials and turns authorization
                        // off, leaving the proxy usable without them.
                        proxy.name = null;
                        proxy.pass = null;
                        proxy.authorization = false;
                    }
                }
            }
        }
    }

    /**
     * Does nothing before a proxy is resolved; otherwise it removes both stored entries and the
     * in-memory credentials.
     */
    public void clearPreference() {
        if (proxy == null) {
            return;
        }
        String base_key = proxy.proxy + ":" + proxy.port;
        String proxy_user = base_key + "_user:";
        String proxy_pass = base_key + "_pass:";
        PreferenceSetting.getInstance().delete(proxy_user);
        PreferenceSetting.getInstance().delete(proxy_pass);
        proxy.name = null;
        proxy.pass = null;
        proxy.authorization = false;
    }

    public NetworkProxy getProxy() {
        return proxy;
    }

    private String makeKey() {
        // The seed sits between fixed text, so the seed's length decides whether the key reaches a
        // size AES accepts at cipher init.
        return new StringBuilder().append("@Vendor").append(seed).append("16").toString();
    }

    private String makeIv() {
        StringBuffer iv = new StringBuffer();
        iv.append("@a_");
        iv.append(seed);
        iv.append("_2013@");
        // The IV is built the same way and then reversed; CBC accepts it only if it comes to
        // exactly 16 bytes.
        iv.reverse();
        return iv.toString();
    }

    /**
     * Does nothing when either argument is null or when resetProxyInfo has not resolved a proxy.
     */
    public void setUserNamePass(String username, String password) {
        if (username == null || password == null) {
            return;
        }

        if (username != null && password != null && proxy != null) {
            String base_key = proxy.proxy + ":" + proxy.port;

            String proxy_user = base_key + "_user:";
            String proxy_pass = base_key + "_pass:";

            String pass_value = "";
            // The username is saved before encryption runs, so if encryption throws, the username
            // and in-memory credentials remain while the stored password is left unchanged.
            PreferenceSetting.getInstance().write(proxy_user, username);
            proxy.name = username;
            proxy.pass = password;
            proxy.authorization = true;
            try {
                if (password.isEmpty()) {
                    pass_value = password;
                    PreferenceSetting.getInstance().write(proxy_pass, pass_value);
                } else {
                    AESEncodeDecode coderdecoder = new AESEncodeDecode(makeKey(), makeIv());
                    byte[] pass = coderdecoder.encrypt(proxy.pass);

                    // Stored as hex so resetProxyInfo can pass it straight to decrypt.
                    pass_value = AESEncodeDecode.bytesToHex(pass);

                    PreferenceSetting.getInstance().write(proxy_pass, pass_value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
