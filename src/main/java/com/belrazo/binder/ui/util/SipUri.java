package com.belrazo.binder.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SIP address: "Display Name" <sip:user@host>, or a bare sip:user@host.
 */
public class SipUri {
    private static final Pattern CONTACT = Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?\\s*(?:sips?:)?([^@>;\\s]*)(?:@([^>;\\s]*))?");

    public static class ParsedSipContactInfos {
        public String displayName;
        public String userName;
        public String domain;

        public String getContactAddress() {
            return domain == null || domain.isEmpty() ? userName : userName + "@" + domain;
        }
    }

    public static ParsedSipContactInfos parseSipContact(String address) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (address == null) {
            infos.userName = "";
            return infos;
        }
        Matcher m = CONTACT.matcher(address);
        if (m.find()) {
            infos.displayName = m.group(1) == null ? null : m.group(1).trim();
            infos.userName = m.group(2) == null ? "" : m.group(2);
            infos.domain = m.group(3);
        } else {
            infos.userName = address;
        }
        return infos;
    }

    /**
     * The user part when it is a phone number, else null.
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        if (infos == null || infos.userName == null) {
            return null;
        }
        return infos.userName.matches("\\+?[0-9][0-9*#]*") ? infos.userName : null;
    }
}
