package games.resourcer.hex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "games.resourcer.hex";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 316;
    public static final String VERSION_NAME = "1.5.0";
}
