package net.prilalor.app2;

/**
 * Auto-generated resource references.
 */
public final class R {
  private R() {}

  public static final class style {
    private style() {}
    public static int App = 0x7f0d0000;
  }

  public static final class font {
    private font() {}
    public static int cairo_bold = 0x7f060000;
    public static int cairo_extrabold = 0x7f060001;
    public static int cairo_medium = 0x7f060002;
    public static int cairo_semibold = 0x7f060003;
  }

  public static final class drawable {
    private drawable() {}
    public static int brand_s = 0x7f050000;
    public static int ic_launcher_background = 0x7f050007;
    public static int ic_launcher_bg = 0x7f050008;
    public static int ic_launcher_foreground = 0x7f050009;
    public static int ic_launcher_pro = 0x7f05000a;
    public static int ic_pro_frame = 0x7f05000b;
    public static int ic_stat = 0x7f05000c;
    public static int logo = 0x7f05000d;
    public static int logo_full = 0x7f05000e;
    public static int moblie = 0x7f05001d;
    public static int robot_badge = 0x7f05001c;
  }

  public static final class color {
    private color() {}
    public static int ic_pro_bg = 0x7f030004;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f0a0000;
  }

  public static final class xml {
    private xml() {}
    public static int network_security_config = 0x7f0f0000;
    public static int update_paths = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}
    public static int fail_low = 0x7f0b0000;
    public static int ting = 0x7f0b0001;
  }
}
