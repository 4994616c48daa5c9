/*
 * Holds integer identifiers for string resources, one per named text such as hints, labels and
 * status messages, for lookup by code that needs the text. The class has only constants and no
 * behaviour.
 */
package com.classic.common;

public final class R$string {
  /**
   * Static final ints with constant initializers are inlined into the classes that read them at
   * compile time, so changing a value here has no effect on already compiled callers until they
   * are rebuilt.
   */
  public static final int abc_action_bar_home_description = 0x7F10011D;
  public static final int abc_action_bar_up_description = 0x7F10011E;
  public static final int abc_action_menu_overflow_description = 0x7F10011F;
  public static final int abc_action_mode_done = 0x7F100120;
  public static final int abc_activity_chooser_view_see_all = 0x7F100121;
  public static final int abc_activitychooserview_choose_application = 0x7F100122;
  public static final int abc_capital_off = 0x7F100123;
  public static final int abc_capital_on = 0x7F100124;
  public static final int abc_menu_alt_shortcut_label = 0x7F100125;
  public static final int abc_menu_ctrl_shortcut_label = 0x7F100126;
  public static final int abc_menu_delete_shortcut_label = 0x7F100127;
  public static final int abc_menu_enter_shortcut_label = 0x7F100128;
  public static final int abc_menu_function_shortcut_label = 0x7F100129;
  public static final int abc_menu_meta_shortcut_label = 0x7F10012A;
  public static final int abc_menu_shift_shortcut_label = 0x7F10012B;
  public static final int abc_menu_space_shortcut_label = 0x7F10012C;
  public static final int abc_menu_sym_shortcut_label = 0x7F10012D;
  public static final int abc_prepend_shortcut_label = 0x7F10012E;
  public static final int abc_search_hint = 0x7F10012F;
  public static final int abc_searchview_description_clear = 0x7F100130;
  public static final int abc_searchview_description_query = 0x7F100131;
  public static final int abc_searchview_description_search = 0x7F100132;
  public static final int abc_searchview_description_submit = 0x7F100133;
  public static final int abc_searchview_description_voice = 0x7F100134;
  public static final int abc_shareactionprovider_share_with = 0x7F100135;
  public static final int abc_shareactionprovider_share_with_application = 0x7F100136;
  public static final int abc_toolbar_collapse_description = 0x7F100137;
  /**
   * Every value in this class is distinct and rises with the alphabetical order of the names, with
   * gaps between some entries. Two names sharing one value would make them resolve to the same
   * text.
   */
  public static final int app_name = 0x7F100166;
  public static final int data_error = 0x7F1001F5;
  public static final int empty_view_hint = 0x7F10021F;
  public static final int error_view_hint = 0x7F100221;
  public static final int loading_text = 0x7F1002D6;
  public static final int no_network = 0x7F10034E;
  public static final int no_network_view_hint = 0x7F10034F;
  public static final int search_menu_title = 0x7F1003BA;
  public static final int status_bar_notification_info_overflow = 0x7F10049D;

  /**
   * The private constructor stops instantiation, since the class is only a holder for static
   * constants.
   */
  private R$string() {
  }
}
