/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.zalsano.telloaltsetter;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.zalsano.telloaltsetter.permission.C2D_MESSAGE";
  }
}
