/*
 * Holds the custom C2D_MESSAGE permission name scoped to this package.
 */
package net.cynoro.cryTW;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.cynoro.cryTW.permission.C2D_MESSAGE";
    }
}
