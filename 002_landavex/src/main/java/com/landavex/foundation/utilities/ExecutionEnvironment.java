/*
 * Enumerates runtime environments and caches the current one in a static field. The field is
 * filled explicitly by set, or by get when JUnit is detected on the stack.
 */
package com.landavex.foundation.utilities;

public enum ExecutionEnvironment {
    JUNIT,
    STANDALONE,
    ECLIPSE,
    INTELLIJ,
    BUILD,
    UNKNOWN;
    
    private static ExecutionEnvironment s_ee = null;

    public static ExecutionEnvironment get() {
        if (s_ee != null) {
            return s_ee;
        }
        
        if (ExceptionUtility.stacktraceContainsPackagePrefix("org.junit.")) {
            s_ee = JUNIT;
            return s_ee;
        }
        
        // UNKNOWN is not cached, so each later call inspects the stack trace again and set can
        // still be called.
        return UNKNOWN;
    }
    
    
    /**
     * Set the execution environment.
     *
     * @param ee execution environment.
     */
    public static void set(ExecutionEnvironment ee) {
        assert ee != null : "Parameter 'ee' of method 'set' must not be null";
        assert s_ee == null : "Do not set ExecutionEnvironment more than once";
        s_ee = ee;
    }
}
