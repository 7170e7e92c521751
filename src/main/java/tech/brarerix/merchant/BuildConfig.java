package tech.brarerix.merchant;

/**
 * Build-time app configuration for the merchant Android client.
 */
public final class BuildConfig {

    public static final String API_BASE_URL = "https://merchant-api.example";
    public static final String CLIENT_CHANNEL = "android_merchant";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "0.1.2";
    public static final String APPLICATION_ID = "tech.brarerix.merchant";
    public static final boolean USE_FIXTURE_DATA = false;

    public static final boolean DEBUG = false;
}
