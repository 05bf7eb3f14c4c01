package com.talneria.supersaiyan;

public final class R {
	private R() {}
	
	public static final class id {
		private id() {}
		public static final int dark = 0x7f08050c;
		public static final int large = 0x7f08053b;
		public static final int light = 0x7f08053f;
		public static final int list_header_title = 0x7f080543;
		public static final int normal = 0x7f080555;
		public static final int small = 0x7f080587;
		public static final int xlarge = 0x7f0805c7;
	}
	public static final class layout {
		private layout() {}
		public static final int list_header = 0x7f0b0042;
	}
	public static final class attr {
		private attr() {}
		public static final int ssjn_overlayHeight = 0x7f0301c5;
		public static final int ssjn_overlaySizeScheme = 0x7f0301c6;
		public static final int ssjn_overlayTextColor = 0x7f0301c7;
		public static final int ssjn_overlayTextSize = 0x7f0301c8;
		public static final int ssjn_overlayTheme = 0x7f0301c9;
		public static final int ssjn_overlayWidth = 0x7f0301ca;
	}
	public static final class drawable {
		private drawable() {}
		public static final int fastscroll_thumb_default_holo = 0x7f070083;
		public static final int fastscroll_thumb_holo = 0x7f070084;
		public static final int fastscroll_thumb_pressed_holo = 0x7f070085;
		public static final int ic_launcher = 0x7f0700a0;
		public static final int popup_full_bright = 0x7f0700d8;
		public static final int popup_full_dark = 0x7f0700d9;
	}
	public static final class string {
		private string() {}
		public static final int app_name = 0x7f0f0031;
	}
	public static final class style {
		private style() {}
		public static final int AppBaseTheme = 0x7f100007;
		public static final int AppTheme = 0x7f100008;
	}
	public static final class dimen {
		private dimen() {}
		public static final int ssjn__text_size_list_header = 0x7f0600f8;
		
		public static final int ssjn__overlay_height = 0x7f0600ef;
		
		public static final int ssjn__overlay_text_size_large = 0x7f0600f0;
		public static final int ssjn__overlay_text_size_normal = 0x7f0600f1;
		public static final int ssjn__overlay_text_size_small = 0x7f0600f2;
		public static final int ssjn__overlay_text_size_xlarge = 0x7f0600f3;
		
		public static final int ssjn__overlay_width_large = 0x7f0600f4;
		public static final int ssjn__overlay_width_normal = 0x7f0600f5;
		public static final int ssjn__overlay_width_small = 0x7f0600f6;
		public static final int ssjn__overlay_width_xlarge = 0x7f0600f7;
	}
	public static final class color {
		private color() {}
		
		public static final int ssjn__emphasis = 0x7f0500be;
	}
	public static final class styleable {
		private styleable() {}
		
		public static final int[] SuperSaiyanScrollView = {
			0x7f0301c5, 0x7f0301c6,
			0x7f0301c7, 0x7f0301c8,
			0x7f0301c9, 0x7f0301ca
		};
		
		public static final int SuperSaiyanScrollView_ssjn_overlayHeight = 0;
		public static final int SuperSaiyanScrollView_ssjn_overlaySizeScheme = 1;
		public static final int SuperSaiyanScrollView_ssjn_overlayTextColor = 2;
		public static final int SuperSaiyanScrollView_ssjn_overlayTextSize = 3;
		public static final int SuperSaiyanScrollView_ssjn_overlayTheme = 4;
		public static final int SuperSaiyanScrollView_ssjn_overlayWidth = 5;
	}
}
