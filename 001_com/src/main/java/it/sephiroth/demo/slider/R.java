package it.sephiroth.demo.slider;

public final class R
{
	public static final class drawable {

		public static final int drawer_pattern = 0x7f020098;

		public static final int pattern1 = 0x7f0200ee;

		public static final int sliding_drawer_handle_bottom = 0x7f0200f5;

		public static final int icon = 0x7f0200d9;
	}

	public static final class attr {

		public static final int allowSingleTap = 0x7f010005;

		public static final int handle = 0x7f010001;

		public static final int bottomOffset = 0x7f010003;

		public static final int topOffset = 0x7f010004;

		public static final int animateOnClick = 0x7f010006;

		public static final int content = 0x7f010002;

		public static final int direction = 0x7f010000;

	}


	public static final class id {

		public static final int handle = 0x7f060089;

		public static final int rightToLeft = 0x7f060000;

		public static final int leftToRight = 0x7f060002;

		public static final int drawer = 0x7f060087;

		public static final int bottomToTop = 0x7f060001;

		public static final int content = 0x7f060088;

		public static final int layout01 = 0x7f060189;

		public static final int bar_blur = 0x7f060188;

		public static final int topToBottom = 0x7f060003;

		public static final int bar_size = 0x7f060184;

		public static final int textView1 = 0x7f060183;

		public static final int bar_alpha = 0x7f060186;

		public static final int button_close = 0x7f06018a;

		public static final int button_open = 0x7f060182;

		public static final int textView2 = 0x7f060185;

		public static final int textView3 = 0x7f060187;

	}


	public static final class layout {

		public static final int main = 0x7f0300bc;
		
		public static final int pen_content = 0x7f0300bd;
		
	}


	public static final class string {

		public static final int option1 = 0x7f070003;

		public static final int app_name = 0x7f070000;

		public static final int close = 0x7f070001;

		public static final int option2 = 0x7f070004;

		public static final int open = 0x7f070002;

		public static final int option3 = 0x7f070005;

	}

	public static final class styleable {

		public static final int MultiDirectionSlidingDrawer_handle = 1;

		public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;

		public static final int MultiDirectionSlidingDrawer_direction = 0;

		public static final int MultiDirectionSlidingDrawer_content = 2;

		public static final int[] MultiDirectionSlidingDrawer = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006};

		public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;

		public static final int MultiDirectionSlidingDrawer_topOffset = 4;

		public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;

	}

}
