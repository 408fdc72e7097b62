/*
 * Describes one password rule by name, an int value and an optional description, together with
 * whether it is currently matched. The two-argument constructor leaves ruleDesc null. matched
 * starts false and changes only through setMatched.
 */
package com.belrazo.binder.ui.vo;

public class PasswordRuleVo {

    private String ruleName;

    private int ruleNum;

    private String ruleDesc;

    private boolean matched;

    public PasswordRuleVo(String ruleName, int ruleNum) {
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
    }

    public PasswordRuleVo(String ruleName, int ruleNum, String ruleDesc) {
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
        this.ruleDesc = ruleDesc;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public int getRuleNum() {
        return ruleNum;
    }

    public void setRuleNum(int ruleNum) {
        this.ruleNum = ruleNum;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

}
