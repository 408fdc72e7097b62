package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;

/**
 * Utilities for XE Agent
 */
public class XeAgentUtil {

    /**
     * @return if the agent OS should be considered as Windows OS
     */
    public static boolean isWindows(XeAgent agent) {
        // A null agent counts as neither Windows nor Mac.
        if (agent == null) {
            return false;
        }
        // Any value not listed returns false, so an agent can be neither Windows nor Mac.
        int osType = org.apache.commons.lang3.math.NumberUtils.toInt(agent.getOsType(), Integer.MIN_VALUE);

        // OS type values counted as Windows
        if (osType == 20 || osType == 30 || osType == 10 || osType == 0) {
            return true;
        }

        return false;
    }

    /**
     * @return if the agent OS should be considered as Mac OS
     */
    public static boolean isMac(XeAgent agent) {
        if (agent == null) {
            return false;
        }
        int osType = org.apache.commons.lang3.math.NumberUtils.toInt(agent.getOsType());

        // OS type value for Mac OS
        if (osType == 100) {
            return true;
        }

        return false;
    }
}
