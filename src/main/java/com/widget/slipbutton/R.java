package com.widget.slipbutton;

public final class R {
	public static final class attr {
		public static final int bgOffImage = 0x7f010001;
		public static final int bgOnImage = 0x7f010000;
		public static final int switchImage = 0x7f010002;
	}

	public static final class drawable {
		public static final int switch_off = 0x7f0200b0;
		public static final int switch_on = 0x7f0200b1;
		public static final int switch_slider = 0x7f0200b2;
	}

	public static final class string {
		public static final int action_settings = 0x7f050001;
		public static final int app_name = 0x7f050000;
		public static final int hello_world = 0x7f050002;
		public static final int switcher_close = 0x7f050004;
		public static final int switcher_open = 0x7f050003;
	}

	public static final class style {
		public static final int AppTheme = 0x7f060000;
	}

	public static final class styleable {
		public static final int[] SlidingButton = { 0x7f010000, 0x7f010001,
				0x7f010002 };
		public static final int SlidingButton_bgOffImage = 1;
		public static final int SlidingButton_bgOnImage = 0;
		public static final int SlidingButton_switchImage = 2;
	}
}
