/*
 * Holds this package's custom C2D_MESSAGE permission name as a constant.
 */
package com.fenvinix.contactsimporter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvinix.contactsimporter.permission.C2D_MESSAGE";
    }
}
