package app.pace;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_fg = 2130968584;
        public static int logo_google = 2130968585;
        public static int logo_phantom = 2130968586;
        public static int logo_x = 2130968587;

        public static int backdrop = 2130968577;
        public static int mystery_box = 2130968588;

        public static int onboarding_hey = 2130968603;
        public static int onboarding_health = 2130968602;
        public static int onboarding_login = 2130968604;

        public static int pace_mark = 2130968605;
        public static int pace_token = 2130968606;
    }

    public static final class font {
        private font() {}

        public static int inter_regular = 2131034112;
        public static int inter_semibold = 2131034113;
        public static int roboto_mono_medium = 2131034114;
        public static int space_grotesk_bold = 2131034115;
        public static int space_grotesk_medium = 2131034116;
    }

    public static final class style {
        private style() {}

        public static int Theme_Pace = 2131427338;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;
    }
}
