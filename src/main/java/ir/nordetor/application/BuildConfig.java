package ir.nordetor.application;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ir.nordetor.bisimchi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR =  "productionHamafza";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "4.2";
  public static final String WEB_SERVICE_END_POINT = "https://api.backend.example/";
  public static final String API = " ";
  public static final String API_PATH = "Bisimchi";
  public static final String API_V = "v1";
  public static final String HAMAFZA_CLIENT_ID = "YOUR_HAMAFZA_CLIENT_ID";
  public static final String HAMAFZA_CLIENT_NAME = "Bisimchi";
  public static final String Hamafza_SCOPE = "public personsView usersView bisimchi";
  public static final String FLAVOR_default = "production";
  public static final String FLAVOR_APP = "hamafza";
 public static final String INNONET_CLIENT_ID = "YOUR_INNONET_CLIENT_ID";
    public static final String INNONET_CLIENT_NAME = "Innonet";
    public static final String Innonet_SCOPE = "public personsView usersView innonet";
        public static final String CDN_LOGO = "https://cdn.backend.example";
    public static final Boolean APP_INFO = true;
    public static final Boolean EDIT_PROFILE = false;
    public static final Boolean FILTER_CATEGORY = EDIT_PROFILE;
    public static final Boolean HOME_CAT = FILTER_CATEGORY;
    public static final Boolean NOTIF_ICON = HOME_CAT;
    public static final Boolean OFFLINE_DATA_BTN = APP_INFO;
    public static final Boolean TOP100 = OFFLINE_DATA_BTN;
    public static final String Download_Name = "Hamafza.apk";
}
