// Stand-in for RxPermissions 0.9.x's (rxpermissions2) Permission, which no registry here serves
// (JitPack / JCenter only): only the members this project reads (name, granted).
package com.tbruyelle.rxpermissions2;

/** The state of one permission: its name and whether it is granted. */
public class Permission {
    /**
     * Lacks the library's shouldShowRequestPermissionRationale field; equals ignores it.
     */
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Permission)) {
            return false;
        }
        Permission that = (Permission) o;
        return granted == that.granted && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return 31 * (name == null ? 0 : name.hashCode()) + (granted ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
