package net.miravio.sectionlist;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020003;
    }
    public static final class id {
        public static final int list_item_entry_summary = 0x7f09000e;
        public static final int list_item_entry_title = 0x7f09000d;
        public static final int list_item_section_text = 0x7f09000f;
    }
    public static final class layout {
        public static final int list_item_entry = 0x7f030003;
        public static final int list_item_section = 0x7f030004;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
}
