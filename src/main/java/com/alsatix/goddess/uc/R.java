package com.alsatix.goddess.uc;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int bg_first = 2130837504;
		public static final int btn_change_normal = 2130837505;
		public static final int btn_change_over = 2130837506;
		public static final int btn_login_normal = 2130837507;
		public static final int btn_login_over = 2130837508;
		public static final int btn_server_bg = 2130837509;
		public static final int btn_start_normal = 2130837510;
		public static final int btn_start_over = 2130837511;
		public static final int button_change = 2130837512;
		public static final int button_login = 2130837513;
		public static final int button_start = 2130837514;
		public static final int dotline = 2130837515;
		public static final int icon = 2130837516;
		public static final int server_bg = 2130837517;
		public static final int server_select = 2130837518;
		public static final int uc = 2130837519;
	}

	public static final class id {
		public static final int btn_bg = 2131034114;
		public static final int changebtn = 2131034115;
		public static final int gridView = 2131034122;
		public static final int linearView = 2131034121;
		public static final int loadText = 2131034117;
		public static final int loadbar = 2131034118;
		public static final int loadonText = 2131034119;
		public static final int loginbtn = 2131034113;
		public static final int serverText = 2131034116;
		public static final int startbtn = 2131034112;
		public static final int text_item = 2131034123;
		public static final int versionText = 2131034120;
	}

	public static final class layout {
		public static final int activity_main = 2130903040;
		public static final int grid_item = 2130903041;
		public static final int splashscreen = 2130903042;
	}

	public static final class string {
		public static final int app_name = 2130968576;
	}
}
