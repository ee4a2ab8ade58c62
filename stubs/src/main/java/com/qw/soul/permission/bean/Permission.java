// Stand-in for the SoulPermission library (not served here): one permission reported to a listener.
package com.qw.soul.permission.bean;

public class Permission {
    public final String permissionName;

    public Permission(String permissionName) {
        this.permissionName = permissionName;
    }
}
