package com.valnedor.labs.resources;

/**
 * Resource ids of the app's strings, layouts and views.
 */
public final class AppResources {
    /**
     * Ids of string resources. Each value must equal the id the build assigns to the string of the
     * same name, so adding, removing or renaming a string means updating these values, or lookups
     * return the wrong text or throw a not-found error. As compile-time constants they are copied
     * into every class that reads them, so a changed value needs those classes recompiled too.
     * Entries are not kept in id order.
     */
    public final static class Strings {
        public final static int alignCardText = 2131165284;
        public final static int app_name = 2131165286;
        public final static int cameraSetupError = 2131165300;
        public final static int cardNotFoundMsg = 2131165301;
        /**
         * Same name as Ids.flashToggleButton but a different value: this one is a string, that one
         * is a view id. Using one where the other is expected still compiles but resolves to the
         * wrong resource.
         */
        public final static int flashToggleButton = 2131165417;
        public final static int flashUsageInfo = 2131165418;
        public final static int invertedModeInfo = 2131165437;
        public final static int lightIsImportant = 2131165470;
        public final static int lightOff = 2131165471;
        public final static int lightOn = 2131165472;
        public final static int notTooFarScanInfo = 2131165489;
        public final static int ok = 2131165492;
        public final static int oldSetsInfo = 2131165493;
        public final static int oldSetsInfoTitle = 2131165494;
        public final static int scanUsageInfo = 2131165517;
        public final static int scannerInvertedOff = 2131165526;
        public final static int scannerInvertedOn = 2131165527;
        public final static int scannerOffText = 2131165528;
        public final static int scannerOnText = 2131165529;
        public final static int searchButton = 2131165531;
        public final static int backButton = 2131165293;
        public final static int confirm_dialog_card_name = 2131165326;
        public final static int confirm_dialog_card_set = 2131165327;
        public final static int customRomInfo = 2131165338;

        public final static int whatsNewInfoTitle = 2131165567;
        public final static int whatsnew = 2131165568;
        public final static int progress_dialog_cancel = 2131165507;
        public final static int send_bug_report_btn = 2131165547;


        public final static int customRomInfoTitle = 2131165339;
        public final static int duplicateCardIgnoreMessage = 2131165379;
        public final static int exitButton = 2131165383;
        public final static int flashUsageInfoTitle = 2131165419;
        public final static int focusFailed = 2131165420;
        public final static int installProgressDialogTitle = 2131165434;
        public final static int installationError = 2131165435;
        public final static int invertedModeInfoTitle = 2131165438;
        public final static int lowLightWarning = 2131165474;
        public final static int noFocus = 2131165484;
        public final static int ocrCrashed = 2131165490;
        public final static int scanUsageInfoTitle = 2131165518;
        public final static int sendBugReport = 2131165545;
        public final static int tapScreenToScan = 2131165562;

    }

    /**
     * Ids of layout resources for inflating views. The same rule as for Strings applies: values
     * must track the build's ids and callers must be recompiled when they change.
     */
    public final static class Layouts {
        public final static int multiple_choice_item_layout = 2130903118;
        public final static int card_not_found_toast_view = 2130903068;
        public final static int cardname_spinner_layout = 2130903072;
        public final static int confirm_card_dialog_layout = 2130903080;
        public final static int dialog_custom_rom_info = 2130903098;
        public final static int dialog_flash_info = 2130903099;
        public final static int dialog_invert_info = 2130903100;
        public final static int dialog_scan_info = 2130903103;
        public final static int layout_preview = 2130903111;
        public final static int spinner_layout = 2130903151;
        public final static int single_choice_item = 2130903150;


        public final static int dialog_layout = 2130903101;
        public final static int default_dialog_layout = 2130903093;
        public final static int default_mutliple_choice_item = 2130903094;
        public final static int default_progress_dialog_layout = 2130903095;
        public final static int default_single_choice_item = 2130903096;
        public final static int default_wait_dialog_layout = 2130903097;
        public final static int dialog_old_sets_info = 2130903102;

        public final static int installation_error = 2130903109;
        public final static int news_layout = 2130903120;
        public final static int number_picker_layout = 2130903129;
        public final static int progress_dialog_layout = 2130903135;
        public final static int wait_dialog_layout = 2130903153;
    }

    /**
     * View ids for finding views inside inflated layouts. A lookup only succeeds in a layout that
     * declares the id; findViewById returns null elsewhere.
     */
    public final static class Ids {
        public final static int any = 2131623971;
        public final static int back = 2131623972;
        public final static int front = 2131623973;
        public final static int card_not_found_toast_view_root = 2131624109;
        public final static int confirm_dialog_card_name_spinner = 2131624180;
        public final static int confirm_dialog_custom_view = 2131624182;
        public final static int countSelectorNumberPicker = 2131624330;

        public final static int OCRMask = 2131624287;
        public final static int camera_preview = 2131624282;
        public final static int camera_preview_progressBar = 2131624290;
        public final static int flashToggleButton = 2131624285;

        public final static int flashToggleLayout = 2131624284;
        public final static int lower_linear_layout = 2131624291;
        public final static int card_not_found_toast_text = 2131624110;
        public final static int dialog_dialog_listview = 2131624227;
        public final static int dialog_multiple_choice_text = 2131624314;
        public final static int dialog_message = 2131624225;
        public final static int dialog_negative_btn = 2131624228;
        public final static int dialog_neutral_btn = 2131624229;

        public final static int dialog_positive_btn = 2131624230;
        public final static int dialog_single_choice_text = 2131624411;
        public final static int dialog_title = 2131624224;
        public final static int dialog_multiple_choice_checkbox = 2131624315;


        public final static int dialog_single_choice_radio_button = 2131624412;
        public final static int dialog_custom_layout_container = 2131624226;

        /**
         * Same names as the dialog_* ids above under a default_ prefix, but distinct values. Code
         * must use the set that matches the layout it actually inflated.
         */
        public final static int default_dialog_title = 2131624211;
        public final static int default_dialog_message = 2131624212;
        public final static int default_dialog_custom_layout_container = 2131624213;
        public final static int default_dialog_listview = 2131624214;
        public final static int default_dialog_negative_btn = 2131624215;
        public final static int default_dialog_neutral_btn = 2131624216;
        public final static int default_dialog_positive_btn = 2131624217;
        public final static int default_dialog_multiple_choice_text = 2131624218;
        public final static int default_dialog_multiple_choice_checkbox = 2131624219;
        public final static int default_dialog_single_choice_radio_button = 2131624222;
        public final static int default_progress_dialog_bar = 2131624220;
        public final static int default_progress_dialog_cancel_btn = 2131624221;
        public final static int progressBar1 = 2131624223;

        public final static int scan_window = 2131624286;
        public final static int scannerInvertToggleButton = 2131624288;
        public final static int scannerToggleButton = 2131624289;
        public final static int select_card_edition_spinner = 2131624181;
        public final static int spinnerTarget = 2131624147;
        public final static int upper_linear_layout = 2131624283;


        public final static int progress_dialog_bar = 2131624341;
        public final static int progress_dialog_cancel_btn = 2131624342;

    }
}
