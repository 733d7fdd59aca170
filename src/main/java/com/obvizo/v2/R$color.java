package com.obvizo.v2;

public final class R$color {
  public static int apple_signin_dark_color=0x7f05001d;
  public static int apple_signin_light_color=0x7f05001e;
  public static int overlay_effect_opacity_color=0x7f050273;
}
