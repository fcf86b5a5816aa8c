package com.DrameRo;

public final class R {

    public static final class string {
        public static final int app_name=0x7f050011;
        public static final int menu_settings=0x7f050030;
        public static final int hello_world=0x7f050023;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070003;
        public static final int AppTheme=0x7f070079;
    }
}
