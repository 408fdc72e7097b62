package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;

import java.util.Locale;

/**
 * Names of users as the screens show them: the full name, else the email, else the phone number.
 */
public class UserNameUtil {

    private static String join(String first, String last) {
        String f = first == null ? "" : first.trim();
        String l = last == null ? "" : last.trim();
        if (f.isEmpty()) {
            return l;
        }
        return l.isEmpty() ? f : f + " " + l;
    }

    public static String getActorFullName(UserObject user) {
        if (user == null) {
            return "";
        }
        String name = join(user.getFirstName(), user.getLastName());
        if (TextUtils.isEmpty(name)) {
            name = user.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getPhoneNum();
        }
        return name == null ? "" : name;
    }

    public static String getDisplayName(UserObject user) {
        return getActorFullName(user);
    }

    public static String getActorFirstName(UserObject user) {
        if (user == null) {
            return "";
        }
        String first = user.getFirstName();
        return TextUtils.isEmpty(first) ? getActorFullName(user) : first;
    }

    public static String getFirstName(UserObject user) {
        return getActorFirstName(user);
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        return feed == null ? "" : getActorFullName(feed.getActor());
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        return feed == null ? "" : getActorFullName(feed.getEffectedUser());
    }

    public static String getInitials(UserObject user) {
        if (user == null) {
            return "";
        }
        String first = user.getFirstName();
        String last = user.getLastName();
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            return getInitials(getActorFullName(user), "");
        }
        return getInitials(first, last);
    }

    /**
     * The first letters of the two names, upper case; with one name only, the first letters of
     * its first two words.
     */
    public static String getInitials(String firstName, String lastName) {
        String f = firstName == null ? "" : firstName.trim();
        String l = lastName == null ? "" : lastName.trim();
        if (l.isEmpty() && f.contains(" ")) {
            String[] words = f.split("\\s+");
            f = words[0];
            l = words[words.length - 1];
        }
        StringBuilder sb = new StringBuilder();
        if (!f.isEmpty()) {
            sb.appendCodePoint(f.codePointAt(0));
        }
        if (!l.isEmpty()) {
            sb.appendCodePoint(l.codePointAt(0));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * The letter a name sorts under: its first letter upper case, or "#" when it does not start
     * with a letter from A to Z.
     */
    public static String getChineseSortLetters(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "#";
        }
        String letter = name.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
