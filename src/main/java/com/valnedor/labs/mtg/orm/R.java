package com.valnedor.labs.mtg.orm;

public final class R {
	public static final class array {
		public static final int currency_codes=0x7f0c0003;
	}
	public static final class id {
		public static final int countSelectorNumberPicker=0x7f0e018a;
		public static final int default_dialog_custom_layout_container=0x7f0e0115;
		public static final int default_dialog_listview=0x7f0e0116;
		public static final int default_dialog_message=0x7f0e0114;
		public static final int default_dialog_multiple_choice_checkbox=0x7f0e011b;
		public static final int default_dialog_multiple_choice_text=0x7f0e011a;
		public static final int default_dialog_negative_btn=0x7f0e0117;
		public static final int default_dialog_neutral_btn=0x7f0e0118;
		public static final int default_dialog_positive_btn=0x7f0e0119;
		public static final int default_dialog_single_choice_radio_button=0x7f0e011e;
		public static final int default_dialog_title=0x7f0e0113;
		public static final int default_progress_dialog_bar=0x7f0e011c;
		public static final int default_progress_dialog_cancel_btn=0x7f0e011d;
		public static final int progressBar1=0x7f0e011f;
	}
	public static final class layout {
		public static final int default_dialog_layout=0x7f030035;
		public static final int default_mutliple_choice_item=0x7f030036;
		public static final int default_progress_dialog_layout=0x7f030037;
		public static final int default_single_choice_item=0x7f030038;
		public static final int default_wait_dialog_layout=0x7f030039;
		public static final int number_picker_layout=0x7f030059;
	}
	public static final class raw {
		public static final int ormlite_config=0x7f060002;
	}
	public static final class string {
		public static final int app_name=0x7f070066;
		public static final int ok=0x7f070134;
		public static final int progress_dialog_cancel=0x7f070143;
		public static final int send_bug_report_btn=0x7f07016b;
	}
	public static final class style {
		public static final int AppTheme=0x7f090080;
		public static final int LightTheme=0x7f0900b5;
		public static final int ThemeDialogNoBackground=0x7f090102;
	}
}
