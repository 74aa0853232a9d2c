package cn.ellelia.yboxclient;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cn.ellelia.yboxclient";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ellelia";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "";
}
