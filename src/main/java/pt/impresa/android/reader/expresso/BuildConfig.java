package pt.impresa.android.reader.expresso;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pt.impresa.android.reader.expresso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "3.0.1078";
  public static final String FSSO_GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String ID_HOST = "https://id.publisher.example";
  public static final String PAYWALL_HOST = "https://payment.publisher.example";
  public static final String FSSO_HOST = "https://api.publisher.example/sso/";
  public static final String FPROFILE_HOST = "https://api.publisher.example/profile/";
  public static final String FPURCHASE_HOST = "https://api.publisher.example/purchase/";
  public static final int IDP_LIBRARY_BASE_IMAGE_VERSION = 120;
  public static final int IDP_SUMMARY_COVER_BASE_IMAGE_VERSION = 224;
  public static final String IDP_EXPRESSO_SCHEME = "http://";
  public static final String IDP_EXPRESSO_HOST = "reader.newspaper.example";
  public static final String IDP_API_RENDER = "api/v2/render";
  public static final String IMAGE_VERSION = "/original/mw-";
  public static final String BUILD_TIME = "Wed Sep 20 13:43:23 WEST 2017";
  public static final String SITE_HOST = "site.newspaper.example";
  public static final String SITE_APPS_HOST = "apps.news.example";
  public static final String SITE_SCHEME = "http://";
  public static final String SITE_APPS_SCHEME = "http://";
}
