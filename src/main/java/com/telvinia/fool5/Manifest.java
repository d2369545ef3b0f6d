/*
 * Holds one custom permission name as a string constant for code references.
 */
package com.telvinia.fool5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvinia.fool5.permission.C2D_MESSAGE";
    }
}
