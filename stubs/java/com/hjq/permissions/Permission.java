// Stand-in for XXPermissions' permission names (see XXPermissions in this folder).
package com.hjq.permissions;

public final class Permission {

    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    private Permission() {
    }
}
