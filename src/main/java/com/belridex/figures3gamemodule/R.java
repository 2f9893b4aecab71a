package com.belridex.figures3gamemodule;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int imageAspectRatio=0x7f010004;
        public static final int circleCrop=0x7f010005;
    }
    public static final class id {
        public static final int adjust_height=0x7f090000;
        public static final int adjust_width=0x7f090001;
        public static final int helpWebViewID=0x7f090003;
        public static final int layout_root=0x7f090004;
        public static final int menu_exit=0x7f090007;
        public static final int menu_help=0x7f09000a;
        public static final int menu_parent=0x7f090008;
        public static final int menu_restart=0x7f09000b;
        public static final int none=0x7f090002;
        public static final int parentMessage=0x7f090005;
        public static final int parentPassword=0x7f090006;
        public static final int sound=0x7f090009;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int help=0x7f030001;
        public static final int parent=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class raw {
        public static final int bubble_ogg=0x7f040000;
    }
    public static final class string {
        public static final int accept=0x7f05001a;
        public static final int app_header_string=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f05001b;
        public static final int auth_google_play_services_client_google_display_name=0x7f05001c;
        public static final int banner_ad_unit_id=0x7f050003;
        public static final int common_google_play_services_unknown_issue=0x7f050000;
        public static final int create_calendar_message=0x7f05001d;
        public static final int create_calendar_title=0x7f05001e;
        public static final int decline=0x7f05001f;
        public static final int dialog_exit=0x7f050004;
        public static final int dialog_no_ID=0x7f050005;
        public static final int dialog_yes_ID=0x7f050006;
        public static final int game_level=0x7f050007;
        public static final int help=0x7f050008;
        public static final int html_body=0x7f050009;
        public static final int menu=0x7f05000a;
        public static final int menu_exit_game=0x7f05000b;
        public static final int parent=0x7f05000c;
        public static final int parent_dialog_cancel=0x7f05000d;
        public static final int parent_dialog_message=0x7f05000e;
        public static final int parent_dialog_ok=0x7f05000f;
        public static final int parent_dialog_timelimit=0x7f050010;
        public static final int parent_dialog_title=0x7f050011;
        public static final int play_button=0x7f050012;
        public static final int points=0x7f050013;
        public static final int restartgame=0x7f050014;
        public static final int restartgamemessage=0x7f050015;
        public static final int screenshot=0x7f050016;
        public static final int simple_header=0x7f050017;
        public static final int sound_off=0x7f050018;
        public static final int sound_on=0x7f050019;
        public static final int store_picture_message=0x7f050020;
        public static final int store_picture_title=0x7f050021;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f070000;
    }
    public static final class styleable {
        /**  Attributes for AdsAttrs:
                <attr name="adSize" />
                <attr name="adSizes" />
                <attr name="adUnitId" />
         */
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        /**
           <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#adSize}
           attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs_adSizes
          @see #AdsAttrs_adUnitId
         */
        public static final int AdsAttrs_adSize = 0;
        /**
           <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#adSizes}
           attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs_adSize
          @see #AdsAttrs_adUnitId
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
           <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#adUnitId}
           attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs_adSize
          @see #AdsAttrs_adSizes
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**  Attributes that can be used with a LoadingImageView.
                <attr name="imageAspectRatioAdjust" />
                <attr name="imageAspectRatio" />
                <attr name="circleCrop" />
         */
        public static final int[] LoadingImageView = { 0x7f010003, 0x7f010004, 0x7f010005 };
        /**
           <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#circleCrop}
           attribute's value can be found in the {@link #LoadingImageView} array.

          @see #LoadingImageView_imageAspectRatio
          @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#imageAspectRatio}
           attribute's value can be found in the {@link #LoadingImageView} array.

          @see #LoadingImageView_circleCrop
          @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.belridex.figures3gamemodule.R.attr#imageAspectRatioAdjust}
           attribute's value can be found in the {@link #LoadingImageView} array.

          @see #LoadingImageView_circleCrop
          @see #LoadingImageView_imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
