/*
 * Compile-time build settings: debug off, a release build type, and package and application
 * identifiers that share one value.
 */
package printer;

public final class Constants {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.example.printplugin";
  @Deprecated
  public static final String APPLICATION_ID = "com.example.printplugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
