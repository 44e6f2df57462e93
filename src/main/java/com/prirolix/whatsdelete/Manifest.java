package com.prirolix.whatsdelete;

/**
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prirolix.whatsdelete.permission.C2D_MESSAGE";
    }
}
