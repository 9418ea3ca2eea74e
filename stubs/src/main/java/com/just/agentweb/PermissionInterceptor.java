/* Stand-in for the unserved library AgentWeb (package com.just.agentweb): only the members this app calls. */
package com.just.agentweb;

/** Asked before a page action that needs permissions; true stops the action. */
public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
