package davis.compass;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int buttonSize=0x7f010006;
        public static final int circleCrop=0x7f010005;
        public static final int colorScheme=0x7f010007;
        public static final int imageAspectRatio=0x7f010004;
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int scopeUris=0x7f010008;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f080010;
        public static final int common_google_signin_btn_text_dark_default=0x7f080000;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f080001;
        public static final int common_google_signin_btn_text_dark_focused=0x7f080002;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f080003;
        public static final int common_google_signin_btn_text_light=0x7f080011;
        public static final int common_google_signin_btn_text_light_default=0x7f080004;
        public static final int common_google_signin_btn_text_light_disabled=0x7f080005;
        public static final int common_google_signin_btn_text_light_focused=0x7f080006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f080007;
        public static final int common_plus_signin_btn_text_dark=0x7f080012;
        public static final int common_plus_signin_btn_text_dark_default=0x7f080008;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f080009;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f08000a;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f08000b;
        public static final int common_plus_signin_btn_text_light=0x7f080013;
        public static final int common_plus_signin_btn_text_light_default=0x7f08000c;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f08000d;
        public static final int common_plus_signin_btn_text_light_focused=0x7f08000e;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f08000f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020000;
        public static final int common_google_signin_btn_icon_dark=0x7f020001;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020002;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020003;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020004;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020005;
        public static final int common_google_signin_btn_icon_light=0x7f020006;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020007;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020008;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020009;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f02000a;
        public static final int common_google_signin_btn_text_dark=0x7f02000b;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f02000c;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal=0x7f02000e;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f02000f;
        public static final int common_google_signin_btn_text_light=0x7f020010;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020011;
        public static final int common_google_signin_btn_text_light_focused=0x7f020012;
        public static final int common_google_signin_btn_text_light_normal=0x7f020013;
        public static final int common_google_signin_btn_text_light_pressed=0x7f020014;
        public static final int common_ic_googleplayservices=0x7f020015;
        public static final int common_plus_signin_btn_icon_dark=0x7f020016;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f020017;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f02001a;
        public static final int common_plus_signin_btn_icon_light=0x7f02001b;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f02001c;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f02001f;
        public static final int common_plus_signin_btn_text_dark=0x7f020020;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f020021;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f020022;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f020023;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f020024;
        public static final int common_plus_signin_btn_text_light=0x7f020025;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f020026;
        public static final int common_plus_signin_btn_text_light_focused=0x7f020027;
        public static final int common_plus_signin_btn_text_light_normal=0x7f020028;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f020029;
        public static final int dial=0x7f02002a;
        public static final int hands=0x7f02002b;
        public static final int mini_compass=0x7f02002c;
        public static final int mini_compass_blank=0x7f02002d;
        public static final int one=0x7f02002e;
        public static final int settings=0x7f02002f;
    }
    public static final class id {
        public static final int account_type=0x7f0b0016;
        public static final int adView=0x7f0b000e;
        public static final int adjust_height=0x7f0b0000;
        public static final int adjust_width=0x7f0b0001;
        public static final int auto=0x7f0b0006;
        public static final int chbContent=0x7f0b002b;
        public static final int compass_layout=0x7f0b0024;
        public static final int create=0x7f0b001b;
        public static final int dark=0x7f0b0007;
        public static final int direction_text=0x7f0b0026;
        public static final int distance=0x7f0b0009;
        public static final int done=0x7f0b0022;
        public static final int done_layout=0x7f0b0021;
        public static final int exclude_label=0x7f0b0020;
        public static final int found=0x7f0b0027;
        public static final int go=0x7f0b0010;
        public static final int icon=0x7f0b0025;
        public static final int icon_only=0x7f0b0003;
        public static final int light=0x7f0b0008;
        public static final int llChb=0x7f0b0023;
        public static final int login=0x7f0b001a;
        public static final int login_layout=0x7f0b0015;
        public static final int logout=0x7f0b001e;
        public static final int logout_layout=0x7f0b001d;
        public static final int main_image_dial=0x7f0b000b;
        public static final int main_image_hands=0x7f0b000c;
        public static final int name=0x7f0b002c;
        public static final int none=0x7f0b0002;
        public static final int password=0x7f0b0019;
        public static final int pokemon=0x7f0b000f;
        public static final int progress=0x7f0b0012;
        public static final int rlInner=0x7f0b0029;
        public static final int rlMain=0x7f0b0028;
        public static final int scans=0x7f0b0011;
        public static final int scroll_view=0x7f0b0014;
        public static final int settings=0x7f0b0013;
        public static final int show_text=0x7f0b001f;
        public static final int standard=0x7f0b0004;
        public static final int text_direction=0x7f0b000d;
        public static final int timer=0x7f0b000a;
        public static final int tvContent=0x7f0b002a;
        public static final int username=0x7f0b0018;
        public static final int username_label=0x7f0b0017;
        public static final int warning=0x7f0b001c;
        public static final int wide=0x7f0b0005;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int activity_compass=0x7f040000;
        public static final int activity_login=0x7f040001;
        public static final int activity_settings=0x7f040002;
        public static final int mini_compass=0x7f040003;
        public static final int pokemon_check_row=0x7f040004;
        public static final int pokemon_item=0x7f040005;
        public static final int pokemon_item_name=0x7f040006;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int accept=0x7f060000;
        public static final int action_settings=0x7f060025;
        public static final int app_name=0x7f060026;
        public static final int auth_failed=0x7f060027;
        public static final int authenticating=0x7f060028;
        public static final int common_google_play_services_api_unavailable_text=0x7f060001;
        public static final int common_google_play_services_enable_button=0x7f060002;
        public static final int common_google_play_services_enable_text=0x7f060003;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060005;
        public static final int common_google_play_services_install_text_phone=0x7f060006;
        public static final int common_google_play_services_install_text_tablet=0x7f060007;
        public static final int common_google_play_services_install_title=0x7f060008;
        public static final int common_google_play_services_invalid_account_text=0x7f060009;
        public static final int common_google_play_services_invalid_account_title=0x7f06000a;
        public static final int common_google_play_services_network_error_text=0x7f06000b;
        public static final int common_google_play_services_network_error_title=0x7f06000c;
        public static final int common_google_play_services_notification_ticker=0x7f06000d;
        public static final int common_google_play_services_resolution_required_text=0x7f06000e;
        public static final int common_google_play_services_resolution_required_title=0x7f06000f;
        public static final int common_google_play_services_restricted_profile_text=0x7f060010;
        public static final int common_google_play_services_restricted_profile_title=0x7f060011;
        public static final int common_google_play_services_sign_in_failed_text=0x7f060012;
        public static final int common_google_play_services_sign_in_failed_title=0x7f060013;
        public static final int common_google_play_services_unknown_issue=0x7f060014;
        public static final int common_google_play_services_unsupported_text=0x7f060015;
        public static final int common_google_play_services_unsupported_title=0x7f060016;
        public static final int common_google_play_services_update_button=0x7f060017;
        public static final int common_google_play_services_update_text=0x7f060018;
        public static final int common_google_play_services_update_title=0x7f060019;
        public static final int common_google_play_services_updating_text=0x7f06001a;
        public static final int common_google_play_services_updating_title=0x7f06001b;
        public static final int common_google_play_services_wear_update_text=0x7f06001c;
        public static final int common_open_on_phone=0x7f06001d;
        public static final int common_signin_button_text=0x7f06001e;
        public static final int common_signin_button_text_long=0x7f06001f;
        public static final int compass_dial=0x7f060029;
        public static final int compass_hands=0x7f06002a;
        public static final int create_account=0x7f06002b;
        public static final int create_calendar_message=0x7f060020;
        public static final int create_calendar_title=0x7f060021;
        public static final int decline=0x7f060022;
        public static final int enabling_location=0x7f06002c;
        public static final int enter_credentials=0x7f06002d;
        public static final int exclude_pokemon=0x7f06002e;
        public static final int ga_trackingId=0x7f06002f;
        public static final int gcm_defaultSenderId=0x7f060030;
        public static final int go=0x7f060031;
        public static final int google=0x7f060032;
        public static final int google_api_key=0x7f060033;
        public static final int google_app_id=0x7f060034;
        public static final int google_crash_reporting_api_key=0x7f060035;
        public static final int gps_location_not_enabled=0x7f060036;
        public static final int loading=0x7f060037;
        public static final int location_permission_required=0x7f060038;
        public static final int location_required=0x7f060039;
        public static final int login=0x7f06003a;
        public static final int login_failed=0x7f06003b;
        public static final int logout=0x7f06003c;
        public static final int open_settings=0x7f06003d;
        public static final int overlay_permission_required=0x7f06003e;
        public static final int pokemon_error=0x7f06003f;
        public static final int pokemon_trainer_club=0x7f060040;
        public static final int scan_failed=0x7f060041;
        public static final int scan_finished=0x7f060042;
        public static final int scanning=0x7f060043;
        public static final int store_picture_message=0x7f060023;
        public static final int store_picture_title=0x7f060024;
        public static final int text_instead_of_needle=0x7f060044;
        public static final int waiting_for_location=0x7f060045;
        public static final int warning=0x7f060046;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f0a0000;
    }
    public static final class xml {
        public static final int global_tracker=0x7f050000;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
        */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name davis.compass:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a LoadingImageView.
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
        */
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name davis.compass:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name davis.compass:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name davis.compass:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a SignInButton.
           @see #SignInButton_buttonSize
           @see #SignInButton_colorScheme
           @see #SignInButton_scopeUris
        */
        public static final int[] SignInButton = {
            0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name davis.compass:buttonSize
        */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name davis.compass:colorScheme
        */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link davis.compass.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.
          @attr name davis.compass:scopeUris
        */
        public static final int SignInButton_scopeUris = 2;
    }
}
