/*
 * Collects the resource ids from the app package's generated R class into three nested holders, so
 * code elsewhere can reach strings, layouts and view ids through this one class. Each field simply
 * holds the value of the R field with the same name in R.string, R.layout or R.id, and nothing
 * here computes or checks a value. Adding, renaming or removing a resource means editing the
 * matching line here, because a reference to an R field that no longer exists stops the build.
 */
package com.valnedor.labs.resources;

import com.valnedor.labs.mtgscanner.R;

/**
 * Resource ids of the app's strings, layouts and views.
 */
public final class AppResources {
    /**
     * Ids of string resources: the build's R.string ids of the same names.
     * Entries are not kept in id order.
     */
    public final static class Strings {
        /**
         * Every field in these holders is public static final, so callers read them as plain ints,
         * for example AppResources.Strings.ok, and a field carries nothing beyond the R id it
         * copies.
         */
        public final static int alignCardText = R.string.alignCardText;
        public final static int app_name = R.string.app_name;
        public final static int cameraSetupError = R.string.cameraSetupError;
        /**
         * The same card-not-found naming also appears in Layouts.card_not_found_toast_view and in
         * the Ids card_not_found_toast_view_root and card_not_found_toast_text, but these are
         * separate resources, so renaming one leaves the others untouched.
         */
        public final static int cardNotFoundMsg = R.string.cardNotFoundMsg;
        public final static int flashToggleButton = R.string.flashToggleButton;
        public final static int flashUsageInfo = R.string.flashUsageInfo;
        public final static int invertedModeInfo = R.string.invertedModeInfo;
        public final static int lightIsImportant = R.string.lightIsImportant;
        public final static int lightOff = R.string.lightOff;
        public final static int lightOn = R.string.lightOn;
        public final static int notTooFarScanInfo = R.string.notTooFarScanInfo;
        public final static int ok = R.string.ok;
        public final static int oldSetsInfo = R.string.oldSetsInfo;
        public final static int oldSetsInfoTitle = R.string.oldSetsInfoTitle;
        public final static int scanUsageInfo = R.string.scanUsageInfo;
        public final static int scannerInvertedOff = R.string.scannerInvertedOff;
        public final static int scannerInvertedOn = R.string.scannerInvertedOn;
        public final static int scannerOffText = R.string.scannerOffText;
        public final static int scannerOnText = R.string.scannerOnText;
        public final static int searchButton = R.string.searchButton;
        public final static int backButton = R.string.backButton;
        /**
         * These two are strings; the similarly named confirm_dialog_card_name_spinner in Ids and
         * confirm_card_dialog_layout in Layouts are different resources of other types.
         */
        public final static int confirm_dialog_card_name = R.string.confirm_dialog_card_name;
        public final static int confirm_dialog_card_set = R.string.confirm_dialog_card_set;
        /**
         * Its title string, customRomInfoTitle, sits further down; the Info and InfoTitle pairs in
         * this class are split apart, so check both halves when adding or removing one.
         */
        public final static int customRomInfo = R.string.customRomInfo;

        /**
         * whatsNewInfoTitle and whatsnew differ in case, and Java names are case-sensitive, so
         * each field must match its R field's exact spelling and case or the reference will not
         * compile.
         */
        public final static int whatsNewInfoTitle = R.string.whatsNewInfoTitle;
        public final static int whatsnew = R.string.whatsnew;
        /**
         * Names mix snake_case and camelCase because each field copies its R name verbatim.
         */
        public final static int progress_dialog_cancel = R.string.progress_dialog_cancel;
        public final static int send_bug_report_btn = R.string.send_bug_report_btn;


        public final static int customRomInfoTitle = R.string.customRomInfoTitle;
        public final static int duplicateCardIgnoreMessage = R.string.duplicateCardIgnoreMessage;
        public final static int exitButton = R.string.exitButton;
        public final static int flashUsageInfoTitle = R.string.flashUsageInfoTitle;
        public final static int focusFailed = R.string.focusFailed;
        public final static int installProgressDialogTitle = R.string.installProgressDialogTitle;
        public final static int installationError = R.string.installationError;
        public final static int invertedModeInfoTitle = R.string.invertedModeInfoTitle;
        public final static int lowLightWarning = R.string.lowLightWarning;
        public final static int noFocus = R.string.noFocus;
        public final static int ocrCrashed = R.string.ocrCrashed;
        public final static int scanUsageInfoTitle = R.string.scanUsageInfoTitle;
        public final static int sendBugReport = R.string.sendBugReport;
        public final static int tapScreenToScan = R.string.tapScreenToScan;

    }

    /**
     * Ids of layout resources for inflating views: the build's R.layout ids of the same names.
     */
    public final static class Layouts {
        /**
         * Layout ids go wherever a layout resource is expected; passing a constant from Strings or
         * Ids by mistake still compiles, because every holder uses plain int with no resource-type
         * annotation.
         */
        public final static int multiple_choice_item_layout = R.layout.multiple_choice_item_layout;
        public final static int card_not_found_toast_view = R.layout.card_not_found_toast_view;
        public final static int cardname_spinner_layout = R.layout.cardname_spinner_layout;
        public final static int confirm_card_dialog_layout = R.layout.confirm_card_dialog_layout;
        public final static int dialog_custom_rom_info = R.layout.dialog_custom_rom_info;
        public final static int dialog_flash_info = R.layout.dialog_flash_info;
        public final static int dialog_invert_info = R.layout.dialog_invert_info;
        public final static int dialog_scan_info = R.layout.dialog_scan_info;
        public final static int layout_preview = R.layout.layout_preview;
        public final static int spinner_layout = R.layout.spinner_layout;
        public final static int single_choice_item = R.layout.single_choice_item;


        /**
         * Most layouts here come twice, with and without the default_ prefix, for example
         * dialog_layout and default_dialog_layout, and Ids mirrors this with dialog_ and
         * default_dialog_ view ids.
         */
        public final static int dialog_layout = R.layout.dialog_layout;
        public final static int default_dialog_layout = R.layout.default_dialog_layout;
        public final static int default_mutliple_choice_item = R.layout.default_mutliple_choice_item;
        public final static int default_progress_dialog_layout = R.layout.default_progress_dialog_layout;
        public final static int default_single_choice_item = R.layout.default_single_choice_item;
        public final static int default_wait_dialog_layout = R.layout.default_wait_dialog_layout;
        public final static int dialog_old_sets_info = R.layout.dialog_old_sets_info;

        /**
         * This is a layout; the string with a similar name is Strings.installationError.
         */
        public final static int installation_error = R.layout.installation_error;
        public final static int news_layout = R.layout.news_layout;
        public final static int number_picker_layout = R.layout.number_picker_layout;
        public final static int progress_dialog_layout = R.layout.progress_dialog_layout;
        public final static int wait_dialog_layout = R.layout.wait_dialog_layout;
    }

    /**
     * Ids of views and other id resources: the build's R.id values of the same names, which, like
     * Strings, follow no order.
     */
    public final static class Ids {
        public final static int any = R.id.any;
        public final static int back = R.id.back;
        public final static int front = R.id.front;
        public final static int card_not_found_toast_view_root = R.id.card_not_found_toast_view_root;
        public final static int confirm_dialog_card_name_spinner = R.id.confirm_dialog_card_name_spinner;
        public final static int confirm_dialog_custom_view = R.id.confirm_dialog_custom_view;
        public final static int countSelectorNumberPicker = R.id.countSelectorNumberPicker;

        public final static int OCRMask = R.id.OCRMask;
        public final static int camera_preview = R.id.camera_preview;
        public final static int camera_preview_progressBar = R.id.camera_preview_progressBar;
        /**
         * Strings also has a field named flashToggleButton; the two share a name but hold ids from
         * different R classes, R.id here and R.string there, so qualify the holder whenever using
         * it.
         */
        public final static int flashToggleButton = R.id.flashToggleButton;

        public final static int flashToggleLayout = R.id.flashToggleLayout;
        public final static int lower_linear_layout = R.id.lower_linear_layout;
        public final static int card_not_found_toast_text = R.id.card_not_found_toast_text;
        public final static int dialog_dialog_listview = R.id.dialog_dialog_listview;
        public final static int dialog_multiple_choice_text = R.id.dialog_multiple_choice_text;
        public final static int dialog_message = R.id.dialog_message;
        public final static int dialog_negative_btn = R.id.dialog_negative_btn;
        public final static int dialog_neutral_btn = R.id.dialog_neutral_btn;

        public final static int dialog_positive_btn = R.id.dialog_positive_btn;
        public final static int dialog_single_choice_text = R.id.dialog_single_choice_text;
        public final static int dialog_title = R.id.dialog_title;
        public final static int dialog_multiple_choice_checkbox = R.id.dialog_multiple_choice_checkbox;


        public final static int dialog_single_choice_radio_button = R.id.dialog_single_choice_radio_button;
        public final static int dialog_custom_layout_container = R.id.dialog_custom_layout_container;

        /**
         * Apart from the list view, whose plain counterpart is dialog_dialog_listview, each
         * default_dialog_ id here has a dialog_ id with the same suffix above;
         * dialog_single_choice_text has no default_dialog_ counterpart.
         */
        public final static int default_dialog_title = R.id.default_dialog_title;
        public final static int default_dialog_message = R.id.default_dialog_message;
        public final static int default_dialog_custom_layout_container = R.id.default_dialog_custom_layout_container;
        public final static int default_dialog_listview = R.id.default_dialog_listview;
        public final static int default_dialog_negative_btn = R.id.default_dialog_negative_btn;
        public final static int default_dialog_neutral_btn = R.id.default_dialog_neutral_btn;
        public final static int default_dialog_positive_btn = R.id.default_dialog_positive_btn;
        public final static int default_dialog_multiple_choice_text = R.id.default_dialog_multiple_choice_text;
        public final static int default_dialog_multiple_choice_checkbox = R.id.default_dialog_multiple_choice_checkbox;
        public final static int default_dialog_single_choice_radio_button = R.id.default_dialog_single_choice_radio_button;
        public final static int default_progress_dialog_bar = R.id.default_progress_dialog_bar;
        public final static int default_progress_dialog_cancel_btn = R.id.default_progress_dialog_cancel_btn;
        public final static int progressBar1 = R.id.progressBar1;

        public final static int scan_window = R.id.scan_window;
        public final static int scannerInvertToggleButton = R.id.scannerInvertToggleButton;
        public final static int scannerToggleButton = R.id.scannerToggleButton;
        public final static int select_card_edition_spinner = R.id.select_card_edition_spinner;
        public final static int spinnerTarget = R.id.spinnerTarget;
        public final static int upper_linear_layout = R.id.upper_linear_layout;


        /**
         * These two mirror default_progress_dialog_bar and default_progress_dialog_cancel_btn
         * above.
         */
        public final static int progress_dialog_bar = R.id.progress_dialog_bar;
        public final static int progress_dialog_cancel_btn = R.id.progress_dialog_cancel_btn;

    }
}
