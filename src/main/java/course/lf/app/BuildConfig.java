package course.lf.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "course.lf.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Huawei";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0.Huawei";
  public static final String localhost = "192.168.0.180";
  public static final String UmId = "YOUR_UMENG_APP_KEY";
  public static final String buildTime = "20230315";
  public static final String channel = "Huawei";
  public static final String externalLibraryName = "";
}
