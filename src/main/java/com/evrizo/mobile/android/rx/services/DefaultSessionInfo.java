/*
 * Session backed by the app preferences. The constructor hands the stored user name, domain,
 * ticket and server address to the base class, but each getter rereads its preference on every
 * call, so later preference changes show up in the URIs built from it. Missing values come back as
 * empty strings.
 */
package com.evrizo.mobile.android.rx.services;

import com.evrizo.mobile.android.Preferences;

public class DefaultSessionInfo extends NetworkStack {

    public DefaultSessionInfo () {
        super(Preferences.getInstance().getString(Preferences.SettingKey.UserName,""),
                Preferences.getInstance().getString(Preferences.SettingKey.UserDomain,""),
                Preferences.getInstance().getString(Preferences.SettingKey.Ticket,""),
                Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress,""));
    }

    @Override
    public String getUserName () {
        return Preferences.getInstance().getString(Preferences.SettingKey.UserName,"");
    }
    @Override
    public String getUserDomain () {
        return Preferences.getInstance().getString(Preferences.SettingKey.UserDomain,"");
    }

    @Override
    public String getTicket () {
        return Preferences.getInstance().getString(Preferences.SettingKey.Ticket,"");
    }

    @Override
    public String getServerAddress () {
        return Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress,"");
    }
}
