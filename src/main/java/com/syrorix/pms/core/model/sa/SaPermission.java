/*
 * Holds three permission name constants, "admin", "ro" and "sa", which are implicitly public
 * static final strings.
 */
package com.syrorix.pms.core.model.sa;

public interface SaPermission {

    String ADMIN = "admin";

    String RO = "ro";

    String SA = "sa";

}
