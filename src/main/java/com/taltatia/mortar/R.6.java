package com.taltatia.mortar;

public final class R {

  public static final class animator {

    public static final int design_appbar_state_list_animator = 0x7f040000;
  }

  public static final class anim {

    public static final int tooltip_enter = 0x7f010026;

    public static final int tooltip_exit = 0x7f010027;

    public static final int abc_fade_in = 0x7f010007;

    public static final int abc_fade_out = 0x7f010006;

    public static final int abc_grow_fade_in_from_bottom = 0x7f010000;

    public static final int abc_popup_enter = 0x7f010004;

    public static final int abc_popup_exit = 0x7f010008;

    public static final int abc_shrink_fade_out_from_bottom = 0x7f010009;

    public static final int abc_slide_in_bottom = 0x7f010005;

    public static final int abc_slide_in_top = 0x7f01000b;

    public static final int abc_slide_out_bottom = 0x7f010002;

    public static final int abc_slide_out_top = 0x7f01000a;

    public static final int design_bottom_sheet_slide_in = 0x7f01001c;

    public static final int design_bottom_sheet_slide_out = 0x7f01001d;

    public static final int design_snackbar_in = 0x7f01001e;

    public static final int design_snackbar_out = 0x7f01001f;

    public static final int hs__slide_in_from_left = 0x7f010020;

    public static final int hs__slide_in_from_right = 0x7f010021;

    public static final int hs__slide_out_to_left = 0x7f010022;

    public static final int hs__slide_out_to_right = 0x7f010023;
  }
}
