/*
 * Maps string resource names to int IDs, with most given in their declarations and the
 * *_shortcut_label group plus two others left blank and assigned in the static block. Values
 * 2131886133 to 2131886159 form an unbroken run across both kinds of field, followed by two
 * isolated higher values.
 */
package app.resources;

public final class StringIds {
  public static final int abc_action_bar_home_description = 2131886133;
  
  /**
   * Blank, so set to 2131886134 below, between the inline values 2131886133 and 2131886135.
   */
  public static final int abc_action_bar_up_description;
  
  public static final int abc_action_menu_overflow_description = 2131886135;
  
  public static final int abc_action_mode_done = 2131886136;
  
  public static final int abc_activity_chooser_view_see_all = 2131886137;
  
  public static final int abc_activitychooserview_choose_application = 2131886138;
  
  public static final int abc_capital_off = 2131886139;
  
  public static final int abc_capital_on = 2131886140;
  
  public static final int abc_menu_alt_shortcut_label;
  
  public static final int abc_menu_ctrl_shortcut_label;
  
  public static final int abc_menu_delete_shortcut_label;
  
  public static final int abc_menu_enter_shortcut_label;
  
  public static final int abc_menu_function_shortcut_label;
  
  public static final int abc_menu_meta_shortcut_label;
  
  public static final int abc_menu_shift_shortcut_label;
  
  public static final int abc_menu_space_shortcut_label;
  
  public static final int abc_menu_sym_shortcut_label;
  
  public static final int abc_prepend_shortcut_label;
  
  public static final int abc_search_hint = 2131886151;
  
  public static final int abc_searchview_description_clear = 2131886152;
  
  public static final int abc_searchview_description_query = 2131886153;
  
  public static final int abc_searchview_description_search;
  
  public static final int abc_searchview_description_submit = 2131886155;
  
  public static final int abc_searchview_description_voice = 2131886156;
  
  public static final int abc_shareactionprovider_share_with = 2131886157;
  
  public static final int abc_shareactionprovider_share_with_application = 2131886158;
  
  public static final int abc_toolbar_collapse_description = 2131886159;
  
  /**
   * Jumps to 2131886481 after 2131886159, then 2131886512 for the last field.
   */
  public static final int search_menu_title = 2131886481;
  
  public static final int status_bar_notification_info_overflow = 2131886512;
  
  static {
    // Runs once at class initialization; 2131886141 to 2131886150 cover every *_shortcut_label
    // field in declaration order.
    abc_action_bar_up_description = 2131886134;
    abc_menu_alt_shortcut_label = 2131886141;
    abc_menu_ctrl_shortcut_label = 2131886142;
    abc_menu_delete_shortcut_label = 2131886143;
    abc_menu_enter_shortcut_label = 2131886144;
    abc_menu_function_shortcut_label = 2131886145;
    abc_menu_meta_shortcut_label = 2131886146;
    abc_menu_shift_shortcut_label = 2131886147;
    abc_menu_space_shortcut_label = 2131886148;
    abc_menu_sym_shortcut_label = 2131886149;
    abc_prepend_shortcut_label = 2131886150;
    // 2131886154 fills the slot between abc_searchview_description_query and
    // abc_searchview_description_submit.
    abc_searchview_description_search = 2131886154;
  }
}
