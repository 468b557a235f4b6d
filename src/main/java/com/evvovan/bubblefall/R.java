package com.evvovan.bubblefall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class bool {
    public static int ADS_RANDOMLY=2131034112;
    public static int AdsRandomly=2131034113;
    public static int EnabledBanner=2131034114;
    public static int EnabledInterstitial=2131034115;
    public static int EnabledRewardedAd=2131034116;
    public static int HomeEnabled=2131034117;
    public static int LimitAds=2131034118;
    public static int TEST_MODE_ADMOB=2131034119;
    public static int TrafficProtection=2131034120;
    public static int isNetworkAvailable=2131034123;
    private bool() {}
  }

  public static final class color {
    public static int backgroundIcons=2131099711;
    public static int black=2131099716;
    public static int colorAccent=2131099733;
    public static int colorPrimary=2131099734;
    public static int colorPrimaryDark=2131099735;
    public static int colorTextLight=2131099736;
    public static int overlayBackground=2131100422;
    public static int startButtonBackground=2131100437;
    public static int startButtonBackgroundCenter=2131100438;
    public static int startButtonColor=2131100439;
    public static int startButtonColor2=2131100440;
    public static int startButtonShadow=2131100441;
    public static int transparent=2131100450;
    public static int white=2131100451;
    private color() {}
  }

  public static final class dimen {
    public static int banner_height=2131166072;
    public static int banner_yodo1_height=2131166073;
    public static int card_height=2131166076;
    public static int card_radius=2131166077;
    public static int header_txt=2131166144;
    public static int sub_title_txt=2131166785;
    public static int title_txt=2131166787;
    private dimen() {}
  }

  public static final class drawable {
    public static int a=2131230771;
    public static int background_card_image=2131230984;
    public static int bg_radius_corners=2131230985;
    public static int brand_logo=2131230986;
    public static int buttons_bg=2131230995;
    public static int drawing=2131231020;
    public static int ic_close=2131231026;
    public static int ic_launcher_background=2131231028;
    public static int ic_launcher_foreground=2131231029;
    public static int icon=2131231038;
    public static int more_games=2131231061;
    public static int no_anonymity=2131231100;
    public static int no_internet=2131231101;
    public static int overlay_gradient=2131231114;
    public static int rate_us=2131231115;
    public static int rotate=2131231116;
    public static int share=2131231117;
    public static int splash_screen_logo=2131231118;
    public static int start_game_button=2131231119;
    private drawable() {}
  }

  public static final class font {
    public static int ptsansbold=2131296256;
    public static int ptsansregular=2131296257;
    public static int roundgradient=2131296259;
    private font() {}
  }

  public static final class id {
    public static int AnnouncementContent=2131361793;
    public static int CustomAdBottom=2131361797;
    public static int CustomAdTop=2131361798;
    public static int MyWebView=2131361801;
    public static int Reloading=2131361803;
    public static int UpdateNow=2131361811;
    public static int WebViewUpdateBtn=2131361812;
    public static int activity_player=2131361870;
    public static int adview_banner=2131361878;
    public static int adview_banner_exit=2131361879;
    public static int btnAgree=2131361981;
    public static int btnPlayerProgress=2131361982;
    public static int btnPlayerStart=2131361983;
    public static int btn_full_privacy_policy=2131361984;
    public static int checkingAnonymity=2131362000;
    public static int clickToStart=2131362004;
    public static int current_version=2131362025;
    public static int dialog_message=2131362044;
    public static int dialog_title=2131362045;
    public static int dimissButton=2131362048;
    public static int downloadButton=2131362055;
    public static int downloadButtonText=2131362056;
    public static int footer_container=2131362105;
    public static int fragment_container=2131362107;
    public static int gameImage=2131362111;
    public static int gameSubTitle=2131362112;
    public static int gameTitle=2131362113;
    public static int ignoreNotice=2131362138;
    public static int loadingAd=2131362168;
    public static int logoImageView=2131362169;
    public static int main_content=2131362172;
    public static int moreAppsButton=2131362208;
    public static int negative_button=2131362247;
    public static int popup=2131362296;
    public static int positive_button=2131362298;
    public static int privacyPolicyButton=2131362301;
    public static int rateTheAppButton=2131362308;
    public static int recheckAnonymity=2131362310;
    public static int retryLoad=2131362314;
    public static int rotate_device=2131362324;
    public static int shareButton=2131362351;
    public static int textView=2131362416;
    private id() {}
  }

  public static final class layout {
    public static int activity_main=2131558428;
    public static int activity_splash_screen=2131558429;
    public static int exit_dialog=2131558467;
    public static int fragment_home=2131558468;
    public static int fragment_player=2131558469;
    public static int layout_loading_ad=2131558470;
    public static int popup_announcement=2131558547;
    public static int popup_anti_proxy=2131558548;
    public static int popup_no_internet=2131558549;
    public static int popup_notice=2131558550;
    public static int popup_privacy_policy=2131558551;
    public static int pupup_update_available=2131558552;
    public static int pupup_webview_outdated=2131558553;
    public static int rotate_device=2131558554;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=2131755008;
    public static int ic_launcher_foreground=2131755009;
    public static int ic_launcher_round=2131755010;
    private mipmap() {}
  }

  public static final class raw {
    public static int fonts_license=2131886083;
    public static int google_fonts_license=2131886084;
    private raw() {}
  }

  public static final class string {
    public static int APPLOVIN_INTERSTITIAL_ID=2131951616;
    public static int APPLOVIN_REWARDED_ID=2131951617;
    public static int AdBreakTime=2131951618;
    public static int AdNetworkName=2131951619;
    public static int AdsRandomlyMax=2131951620;
    public static int AdsRandomlyMin=2131951621;
    public static int IRON_SOURCE_APP_KEY=2131951623;
    public static int JsonLink=2131951624;
    public static int ORIENTATION_PLAYER=2131951625;
    public static int PRIVACY_POLICY_URL=2131951626;
    public static int app_name=2131951709;
    public static int app_package_name=2131951710;
    public static int check_network=2131951754;
    public static int current_version_label=2131951775;
    public static int devId=2131951776;
    public static int download_now=2131951777;
    public static int more_games=2131951827;
    public static int new_game_released=2131951890;
    public static int no_internet=2131951891;
    public static int no_internet_message=2131951892;
    public static int no_proxy_message=2131951893;
    public static int oops=2131951894;
    public static int preference_file_key=2131951900;
    public static int privacy_policy=2131951901;
    public static int privacy_policy_message=2131951902;
    public static int privacy_policy_title=2131951903;
    public static int rate_the_game=2131951909;
    public static int rotate_device=2131951910;
    public static int share=2131951915;
    public static int start_player=2131951918;
    public static int title_activity_main2=2131951920;
    public static int try_again=2131951921;
    public static int update_app_button_text=2131951922;
    public static int update_app_message=2131951923;
    public static int update_app_title=2131951924;
    public static int update_webview_text=2131951925;
    public static int version=2131951926;
    public static int webview_notice=2131951927;
    public static int webview_notice_title=2131951928;
    private string() {}
  }

  public static final class style {
    public static int AppTheme=2132017196;
    public static int IconsStyle=2132017479;
    public static int TextStyleAdditionalButtons=2132017715;
    private style() {}
  }

  public static final class xml {
    public static int network_security_config=2132148225;
    private xml() {}
  }
}
