/*
 * Supplies two tables that map regular expressions to replacement strings, plus a parser that
 * normalises list blocks. The convert map rewrites tag forms into other tag forms, and the filter
 * map strips tags while keeping their inner text. The patterns are case sensitive, so each filter
 * tag appears in both lower and upper case. Body groups use [\S\s]+?, which crosses newlines,
 * while attribute groups use (.+?), which stays within one line.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BBCodeMaps {

    /**
     * The LinkedHashMap keeps insertion order, so a caller that iterates it applies the
     * url-with-image and bracket-wrapped url rules before the bare [url] rule.
     */
    public static Map<String, String> getCovertMap() {
        Map<String, String> map = new LinkedHashMap<>();
        // Turns [ul] into [list], the form that bbcodeListParse looks for.
        map.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "[list]$1[/list]");
        // For example, [img=100x50]a.png[/img] becomes [img width=100 height=50]a.png[/img].
        map.put("\\[img=(.+?)x(.+?)\\](.+?)\\[/img\\]", "[img width=$1 height=$2]$3[/img]");
        map.put("\\[url=(.+?)\\]\\[img(.+?)\\[/img\\]\\[/url\\]", "[img link=$1$2[/img]");
        // This moves inner tags outside the link, so [url=x][b]t[/b][/url] becomes
        // [b][url=x]t[/url][/b].
        map.put("\\[url=(.+?)\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$2][url=$1]$3[/url][$4]");
        // The second group serves as both the link and its text.
        map.put("\\[url\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$1][url=$2]$2[/url][$3]");
        map.put("\\[url\\](.+?)\\[/url\\]", "[url=$1]$1[/url]");
        map.put("\\[url type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$1[/button]");
        map.put("\\[url=(.+?) type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$2[/button]");
        return map;
    }

    public static Map<String, String> getFilterMap() {
        // A HashMap gives no iteration order, so each entry strips one tag independently of the
        // others.
        Map<String, String> map = new HashMap<>();
        map.put("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
        map.put("\\[i\\]([\\S\\s]+?)\\[/i\\]", "$1");
        map.put("\\[u\\]([\\S\\s]+?)\\[/u\\]", "$1");
        map.put("\\[s\\]([\\S\\s]+?)\\[/s\\]", "$1");
        map.put("\\[size=(.+?)\\]([\\S\\s]+?)\\[/size\\]", "$2");
        map.put("\\[center\\]([\\S\\s]+?)\\[/center\\]", "$1");
        map.put("\\[left\\]([\\S\\s]+?)\\[/left\\]", "$1");
        map.put("\\[right\\]([\\S\\s]+?)\\[/right\\]", "$1");
        map.put("\\[img\\]([\\S\\s]+?)\\[/img\\]", "$1");
        map.put("\\[img(.+?)\\]([\\S\\s]+?)\\[/img\\]", "$2");
        map.put("\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "$2");
        map.put("\\[quote\\]([\\S\\s]+?)\\[/quote\\]", "$1");
        map.put("\\[quote=(.+?)\\]([\\S\\s]+?)\\[/quote\\]", "$2");
        map.put("\\[url(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        map.put("\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        map.put("\\[list\\]([\\S\\s]+?)\\[/list\\]", "$1");
        map.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "$1");
        map.put("\\[ol\\]([\\S\\s]+?)\\[/ol\\]", "$1");
        map.put("\\[li\\]([\\S\\s]+?)\\[/li\\]", "$1");
        map.put("\\[code\\]([\\S\\s]+?)\\[/code\\]", "$1");
        map.put("\\[table\\]([\\S\\s]+?)\\[/table\\]", "$1");
        map.put("\\[tr\\]([\\S\\s]+?)\\[/tr\\]", "$1");
        map.put("\\[td\\]([\\S\\s]+?)\\[/td\\]", "$1");
        map.put("\\[th\\]([\\S\\s]+?)\\[/th\\]", "$1");
        map.put("\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]", "$1");
        map.put("\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]", "$2");
        map.put("\\[B\\]([\\S\\s]+?)\\[/B\\]", "$1");
        map.put("\\[I\\]([\\S\\s]+?)\\[/I\\]", "$1");
        map.put("\\[U\\]([\\S\\s]+?)\\[/U\\]", "$1");
        map.put("\\[S\\]([\\S\\s]+?)\\[/S\\]", "$1");
        map.put("\\[SIZE=(.+?)\\]([\\S\\s]+?)\\[/SIZE\\]", "$2");
        map.put("\\[CENTER\\]([\\S\\s]+?)\\[/CENTER\\]", "$1");
        map.put("\\[LEFT\\]([\\S\\s]+?)\\[/LEFT\\]", "$1");
        map.put("\\[RIGHT\\]([\\S\\s]+?)\\[/RIGHT\\]", "$1");
        map.put("\\[IMG\\]([\\S\\s]+?)\\[/IMG\\]", "$1");
        map.put("\\[IMG(.+?)\\]([\\S\\s]+?)\\[/IMG\\]", "$2");
        map.put("\\[COLOR=(.+?)\\]([\\S\\s]+?)\\[/COLOR\\]", "$2");
        map.put("\\[QUOTE\\]([\\S\\s]+?)\\[/QUOTE\\]", "$1");
        map.put("\\[QUOTE=(.+?)\\]([\\S\\s]+?)\\[/QUOTE\\]", "$2");
        map.put("\\[URL(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        map.put("\\[URL=(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        map.put("\\[LIST\\]([\\S\\s]+?)\\[/LIST\\]", "$1");
        map.put("\\[UL\\]([\\S\\s]+?)\\[/UL\\]", "$1");
        map.put("\\[OL\\]([\\S\\s]+?)\\[/OL\\]", "$1");
        map.put("\\[LI\\]([\\S\\s]+?)\\[/LI\\]", "$1");
        map.put("\\[CODE\\]([\\S\\s]+?)\\[/CODE\\]", "$1");
        map.put("\\[TABLE\\]([\\S\\s]+?)\\[/TABLE\\]", "$1");
        map.put("\\[TR\\]([\\S\\s]+?)\\[/TR\\]", "$1");
        map.put("\\[TD\\]([\\S\\s]+?)\\[/TD\\]", "$1");
        map.put("\\[TH\\]([\\S\\s]+?)\\[/TH\\]", "$1");
        map.put("\\[YOUTUBE\\]([\\S\\s]+?)\\[/YOUTUBE\\]", "$1");
        map.put("\\[MXBUTTON=(.+?)\\]([\\S\\s]+?)\\[/MXBUTTON\\]", "$2");
        map.put("\\[iframe\\]([\\S\\s]+?)\\[/iframe\\]", "$1");
        map.put("\\[iframe(.+?)\\]([\\S\\s]+?)\\[/iframe\\]", "$2");
        return map;
    }

    /**
     * Rewrites each [list]...[/list] block so that every item is wrapped in [li]...[/li], and
     * returns the rebuilt text. For example, [list] followed by newline-star-a and newline-star-b
     * becomes [list][li]a[/li][li]b[/li][/list].
     */
    public static String bbcodeListParse(String $text) {
        int start = 0, ns, ne;
        begin: while (true) {
            String content, old_content, list;
            ns = $text.indexOf("[list]", start);
            // With no further [list] tag, the loop ends.
            if (ns == -1)
                break begin;
            else {
                ne = $text.indexOf("[/list]", ns);
                // An unclosed [list] also ends the loop, so the rest of the text is left as it is.
                if (ne == -1)
                    break begin;
                // Moves ne past the closing tag so that the substring includes it.
                ne += "[/list]".length();
                old_content = $text.substring(ns, ne);
                list = $text.substring(ns, ne);
                // Items written as a star at the start of a line become [*] markers, so both item
                // styles are split the same way.
                content = old_content.replace("[list]", "").replace("[/list]", "").replaceAll("\n\\*", "[*]");
                if (content.contains("[*]")) {
                    // A leading marker produces an empty first piece, which the check below skips
                    // along with pieces that are only a newline.
                    String[] str = content.split("\\[\\*\\]");
                    content = "";
                    for (String $s : str) {
                        if (!TextUtils.isEmpty($s) && !TextUtils.equals("\n", $s)) {
                            content += "[li]" + $s + "[/li]";
                        }
                    }
                }

                content = "[list]" + content + "[/list]";
                // Drops a trailing newline inside each item.
                content = content.replaceAll("\n\\[/li\\]", "[/li]");
                if (!content.contains("[li]")) {
                    // When no items exist, the whole body becomes one item. The (.+?) does not
                    // cross newlines, so this only applies when the body is a single line.
                    content = content.replaceAll("\\[list\\](.+?)\\[/list\\]", "[list][li]$1[/li][/list]");
                }

                // Replaces the first occurrence of the original block text with the rebuilt block.
                $text = $text.substring(0, $text.indexOf(list)) + content + $text.substring($text.indexOf(list) + list.length(), $text.length());
                // The next search starts at the old end index.
                start = ne;
            }
        }
        return $text;
    }
}
