package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130968902;
        public static int fastScrollHorizontalThumbDrawable = 2130968903;
        public static int fastScrollHorizontalTrackDrawable = 2130968904;
        public static int fastScrollVerticalThumbDrawable = 2130968905;
        public static int fastScrollVerticalTrackDrawable = 2130968906;
        public static int layoutManager = 2130968980;
        public static int recyclerViewStyle = 2130969152;
        public static int reverseLayout = 2130969157;
        public static int spanCount = 2130969181;
        public static int stackFromEnd = 2130969192;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165297;
        public static int fastscroll_margin = 2131165298;
        public static int fastscroll_minimum_range = 2131165299;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165307;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165308;
        public static int item_touch_helper_swipe_escape_velocity = 2131165309;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296711;

        private id() {
        }
    }

    public static final class styleable {
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968980, 2130969157, 2130969181, 2130969192};
        public static int RecyclerView_android_clipToPadding;
        public static int RecyclerView_android_descendantFocusability;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static int RecyclerView_fastScrollVerticalThumbDrawable;
        public static int RecyclerView_fastScrollVerticalTrackDrawable;
        public static int RecyclerView_layoutManager;
        public static int RecyclerView_reverseLayout;
        public static int RecyclerView_spanCount;
        public static int RecyclerView_stackFromEnd;

        static {
            RecyclerView_android_orientation = 0;
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
        }

        private styleable() {
        }
    }
}
