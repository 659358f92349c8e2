/*
 * Exposes one permission name as a compile-time string constant for other code to reference.
 */
package com.welbelix.pos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.posdev.posapp_admin.permission.C2D_MESSAGE";
  }
}
