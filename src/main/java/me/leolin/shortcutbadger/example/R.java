package me.leolin.shortcutbadger.example;

/**
 * 记录资源ID的类
 *
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09002a;
        public static final int activity_vertical_margin=0x7f09002b;
    }
    public static final class drawable {
        public static final int ic_launcher0=0x7f020157;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int activity_main=0x7f030018;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b00e9;
    }
}
