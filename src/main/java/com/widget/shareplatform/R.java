package com.widget.shareplatform;

public final class R {
	public static final class color {
		public static final int supervod_list_background_gray = 0x7f070002;
		public static final int supervod_text_color_white = 0x7f070000;
	}

	public static final class drawable {
		public static final int gray = 0x7f020040;
		public static final int ic_launcher = 0x7f020047;
	}

	public static final class id {
		public static final int n_progress = 0x7f0a012f;
		public static final int n_text = 0x7f0a012e;
		public static final int n_title = 0x7f0a012d;
	}

	public static final class layout {
		public static final int version_notify = 0x7f030048;
	}
}
