package com.mingle.headsUp;

public final class R {
	public static final class attr {
        public static final int border_color = 0x7f010009;
        public static final int border_width = 0x7f010008;
        public static final int swipeActionLeft = 0x7f010098;
        public static final int swipeActionRight = 0x7f010099;
        public static final int swipeAnimationTime = 0x7f010091;
        public static final int swipeBackView = 0x7f010096;
        public static final int swipeCloseAllItemsWhenMoveList = 0x7f010094;
        public static final int swipeDrawableChecked = 0x7f01009a;
        public static final int swipeDrawableUnchecked = 0x7f01009b;
        public static final int swipeFrontView = 0x7f010095;
        public static final int swipeMode = 0x7f010097;
        public static final int swipeOffsetLeft = 0x7f010092;
        public static final int swipeOffsetRight = 0x7f010093;
        public static final int swipeOpenOnLongPress = 0x7f010090;
	}
	public static final class color {

		/** 灰色*/
        public static final int gray=0x7f0a001a;

		public static final int md_grey_300=0x7f0a001f;

		public static final int transparency=0x7f0a002e;


		/** 白色*/
        public static final int white=0x7f0a003d;
        
        
	}
	public static final class dimen {

        public static final int activity_horizontal_margin=0x7f060007;
        public static final int activity_vertical_margin=0x7f060010;
	}
	public static final class drawable {

		public static final int bg_transparency_to_grey=0x7f020074;
		public static final int ic_launcher=0x7f0200a2;

		public static final int notification_bg=0x7f0200d4;
		public static final int notification_bg2=0x7f0200d5;
		public static final int notification_bg3=0x7f0200d6;
	}
	public static final class id {

		public static final int action_settings=0x7f0b0154;
		public static final int both=0x7f0b000b;
		public static final int choice=0x7f0b0025;
		public static final int dismiss=0x7f0b0026;
		public static final int left=0x7f0b001e;
		public static final int none=0x7f0b0024;
		public static final int reveal=0x7f0b0027;
		public static final int right=0x7f0b001f;
		public static final int line=0x7f0b00f0;
		public static final int menuText2=0x7f0b00f7;
		public static final int menuText1=0x7f0b00f4;
		public static final int menuText3=0x7f0b00fa;

		public static final int messageTV=0x7f0b00ef;



		public static final int menu2=0x7f0b00f5;
		public static final int menu3=0x7f0b00f8;
		public static final int menu1=0x7f0b00f2;
		public static final int menuIM3=0x7f0b00f9;
		public static final int menuIM2=0x7f0b00f6;
		public static final int menuIM1=0x7f0b00f3;

		public static final int timeTV=0x7f0b00ee;

		public static final int menuL=0x7f0b00f1;
		public static final int rootView=0x7f0b00fb;
		public static final int titleTV=0x7f0b00ed;
		public static final int iconIM=0x7f0b00ec;
	}
	public static final class layout {

		public static final int notification=0x7f030064;
		public static final int notification_bg=0x7f030065;


	}
	public static final class menu {
		public static final int my=0x7f0c0001;
	}
	public static final class string {

		public static final int action_settings=0x7f050013;
		public static final int app_name=0x7f050014;
		public static final int hello_world=0x7f050031;
	}
	public static final class style {

		public static final int AppBaseTheme=0x7f090038;

		public static final int AppTheme=0x7f090039;
	}
	public static final class styleable {
		/** Attributes that can be used with a CircleImageView.
		       @see #CircleImageView_border_color
		       @see #CircleImageView_border_width
		     */
		public static final int[] CircleImageView = {
			0x7f010008, 0x7f010009
		};
		/**
		  <p>This symbol is the offset where the {@link com.mingle.headsUp.R.attr#border_color}
		  attribute's value can be found in the {@link #CircleImageView} array.
		*/

		public static final int CircleImageView_border_color = 1;
		/**
		  <p>This symbol is the offset where the {@link com.mingle.headsUp.R.attr#border_width}
		  attribute's value can be found in the {@link #CircleImageView} array.
		*/
		public static final int CircleImageView_border_width = 0;

		public static final int[] SwipeListView = {
			0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095,
			0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b
		};
		public static final int SwipeListView_swipeActionLeft = 8;
		public static final int SwipeListView_swipeActionRight = 9;
		public static final int SwipeListView_swipeAnimationTime = 1;
		public static final int SwipeListView_swipeBackView = 6;
		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		public static final int SwipeListView_swipeDrawableChecked = 10;
		public static final int SwipeListView_swipeDrawableUnchecked = 11;
		public static final int SwipeListView_swipeFrontView = 5;
		public static final int SwipeListView_swipeMode = 7;
		public static final int SwipeListView_swipeOffsetLeft = 2;
		public static final int SwipeListView_swipeOffsetRight = 3;
		public static final int SwipeListView_swipeOpenOnLongPress = 0;
	}
}
