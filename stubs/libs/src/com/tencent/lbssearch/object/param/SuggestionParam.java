/*
 * Stand-in for com.tencent.lbssearch.object.param.SuggestionParam (Tencent place search client,
 * which no registry serves): the text typed so far.
 */
package com.tencent.lbssearch.object.param;

public class SuggestionParam {
    String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }
}
