package in.melretor.jathakam;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg = 2130837504;
        public static int nav_bg = 2130837505;
        public static int splash_bg = 2130837510;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_fg = 2130968576;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_round = 2131230723;
    }

    public static final class string {
        private string() {}

        public static int app_lang = 2131296256;
        public static int app_name = 2131296257;
        public static int start_path = 2131296258;
    }

    public static final class style {
        private style() {}

        public static int Theme_App = 2131361797;
    }
}
