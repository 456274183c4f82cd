package com.cynorex;

public final class R {
    public static final class attr {
        public static final int mode = 2130772141;
    }

    public static final class drawable {
        public static final int bg_tagview_label_lb = 2130837568;
        public static final int bg_tagview_label_lb_nor = 2130837569;
        public static final int bg_tagview_label_lb_pre = 2130837570;
        public static final int bg_tagview_label_lt = 2130837571;
        public static final int bg_tagview_label_lt_nor = 2130837572;
        public static final int bg_tagview_label_lt_pre = 2130837573;
        public static final int bg_tagview_label_pins_0_1001 = 2130837574;
        public static final int bg_tagview_label_pins_0_11 = 2130837575;
        public static final int bg_tagview_label_pins_0_110 = 2130837576;
        public static final int bg_tagview_label_pins_0_1100 = 2130837577;
        public static final int bg_tagview_label_pins_1_1001 = 2130837578;
        public static final int bg_tagview_label_pins_1_11 = 2130837579;
        public static final int bg_tagview_label_pins_1_110 = 2130837580;
        public static final int bg_tagview_label_pins_1_1100 = 2130837581;
        public static final int bg_tagview_label_pins_2_1001 = 2130837582;
        public static final int bg_tagview_label_pins_2_11 = 2130837583;
        public static final int bg_tagview_label_pins_2_110 = 2130837584;
        public static final int bg_tagview_label_pins_2_1100 = 2130837585;
        public static final int bg_tagview_label_pins_3_1001 = 2130837586;
        public static final int bg_tagview_label_pins_3_11 = 2130837587;
        public static final int bg_tagview_label_pins_3_110 = 2130837588;
        public static final int bg_tagview_label_pins_3_1100 = 2130837589;
        public static final int bg_tagview_label_pins_4_1001 = 2130837590;
        public static final int bg_tagview_label_pins_4_11 = 2130837591;
        public static final int bg_tagview_label_pins_4_110 = 2130837592;
        public static final int bg_tagview_label_pins_4_1100 = 2130837593;
        public static final int bg_tagview_label_pins_5_1001 = 2130837594;
        public static final int bg_tagview_label_pins_5_11 = 2130837595;
        public static final int bg_tagview_label_pins_5_110 = 2130837596;
        public static final int bg_tagview_label_pins_5_1100 = 2130837597;
        public static final int bg_tagview_label_rb = 2130837598;
        public static final int bg_tagview_label_rb_nor = 2130837599;
        public static final int bg_tagview_label_rb_pre = 2130837600;
        public static final int bg_tagview_label_rt = 2130837601;
        public static final int bg_tagview_label_rt_nor = 2130837602;
        public static final int bg_tagview_label_rt_pre = 2130837603;
        public static final int bg_test = 2130837604;
        public static final int ic_launcher = 2130837667;
        public static final int ic_tagview_point_0 = 2130837733;
        public static final int ic_tagview_point_1 = 2130837734;
        public static final int ic_tagview_point_2 = 2130837735;
        public static final int ic_tagview_point_3 = 2130837736;
        public static final int ic_tagview_point_4 = 2130837737;
        public static final int ic_tagview_point_5 = 2130837738;
    }

    public static final class id {
        public static final int edit = 2131558434;
        public static final int etPictureTagLabel = 2131558636;
        public static final int ivPointLeft = 2131558633;
        public static final int ivPointRight = 2131558637;
        public static final int loLabel = 2131558634;
        public static final int show = 2131558435;
        public static final int tvPictureTagLabel = 2131558635;
    }

    public static final class layout {
        public static final int cynorex_tagview = 2130968649;
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int phototag_hint = 2131362072;
    }

    public static final class styleable {
        public static final int CynoRex_mode = 0;
        public static final int[] CynoRex = { R.attr.mode };
    }
}
