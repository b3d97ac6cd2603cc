package com.zenvinor.myControl;

public final class R {
	private R() {
	}

	public static final class anim {
		public static final int fadein = 2130771996;
		public static final int fadeinfast = 2130771997;
		public static final int fadeout = 2130771998;
		public static final int fadeoutfast = 2130771999;
		public static final int menubar_slide_down = 2130772001;
		public static final int menubar_slide_up = 2130772002;

		private anim() {
		}
	}

	public static final class array {
		public static final int languages = 2130903040;
		public static final int languagesKey = 2130903041;
		public static final int tempUnit = 2130903042;
		public static final int tempUnitKey = 2130903043;
		public static final int theme = 2130903044;
		public static final int themeKey = 2130903045;

		private array() {
		}
	}

	public static final class attr {
		public static final int autosize = 2130968640;
		public static final int boldFont = 2130968674;
		public static final int textOff = 2130969578;
		public static final int textOn = 2130969579;

		private attr() {
		}
	}

	public static final class color {
		public static final int BLACK = 2131099648;
		public static final int BRIGHT_BLUE = 2131099649;
		public static final int BRIGHT_YELLOW = 2131099650;
		public static final int BUTTONFACE = 2131099651;
		public static final int BUTTONFACE_SELECTED = 2131099652;
		public static final int DARK_RED = 2131099653;
		public static final int HIGHTRANSWHITE = 2131099654;
		public static final int HOLO_LIGHT_BLUE = 2131099655;
		public static final int LIGHTGRAY = 2131099656;
		public static final int LISTEDITBACKGROUND = 2131099657;
		public static final int LOWTRANSBLACK = 2131099658;
		public static final int LOWTRANSWHITE = 2131099659;
		public static final int MENUBAR = 2131099660;
		public static final int OVERLAY = 2131099661;
		public static final int STAV_SETPOINT_COLOR = 2131099662;
		public static final int TOGGLE_SLIDER = 2131099663;
		public static final int TRANSBLACK = 2131099664;
		public static final int TRANSLIGHTBLUE = 2131099665;
		public static final int TRANSPARENT = 2131099666;
		public static final int WHITE = 2131099667;

		private color() {
		}
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165266;
		public static final int activity_vertical_margin = 2131165267;
		public static final int alert_dialog_message_padding = 2131165268;
		public static final int alert_dialog_title_padding = 2131165269;
		public static final int alert_dialog_title_padding_top = 2131165270;
		public static final int ambient_padding = 2131165271;
		public static final int button_corner_radius = 2131165273;
		public static final int connection_list_padding = 2131165285;
		public static final int edit_corner_radius = 2131165338;
		public static final int edit_layout_row_double_height = 2131165339;
		public static final int edit_layout_row_height = 2131165340;
		public static final int edit_row_margin = 2131165341;
		public static final int edit_row_margin_title = 2131165342;
		public static final int el_dialog_radio_separator = 2131165343;
		public static final int hold_time_controls_margin = 2131165354;
		public static final int hold_time_dialog_icon_padding = 2131165355;
		public static final int horizontal_control_padding = 2131165356;
		public static final int location_textsize = 2131165360;
		public static final int location_title_padding = 2131165361;
		public static final int lstv_padding = 2131165362;
		public static final int margin_space_normal = 2131165522;
		public static final int options_icon_padding = 2131165772;
		public static final int save_button_padding = 2131165773;
		public static final int space_background_margins = 2131165774;
		public static final int space_carbon_bottom_unit_padding = 2131165775;
		public static final int space_carbon_padding = 2131165776;
		public static final int space_center_margins = 2131165777;
		public static final int space_controls_margins = 2131165778;
		public static final int space_layout_digit_padding = 2131165779;
		public static final int space_layout_margins = 2131165780;
		public static final int space_light_percent_padding = 2131165781;
		public static final int space_light_value_padding = 2131165782;
		public static final int space_setpoint_button_margin = 2131165783;
		public static final int space_temp_margins = 2131165784;
		public static final int space_tri_state_button = 2131165785;
		public static final int space_tri_state_button_separator = 2131165786;
		public static final int space_view_icon_size = 2131165787;
		public static final int space_view_location_padding_top = 2131165788;
		public static final int spinner_padding = 2131165789;
		public static final int stav_adjustor_separator = 2131165790;
		public static final int stav_dual_sp_buttons_padding = 2131165791;
		public static final int stav_row_spacing = 2131165792;
		public static final int stav_secondary_textsize = 2131165793;
		public static final int stav_seperator_weight = 2131165794;
		public static final int textsize_large = 2131165808;
		public static final int textsize_normal = 2131165809;
		public static final int textsize_small = 2131165810;
		public static final int textview_padding = 2131165811;
		public static final int textview_padding_spinner = 2131165812;
		public static final int toggle_slider_padding_left = 2131165813;
		public static final int toggle_slider_padding_right = 2131165814;
		public static final int toggle_text_left_padding = 2131165815;
		public static final int toggle_text_right_padding = 2131165816;
		public static final int view_corner_radius = 2131165825;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int blinds_down = 2131230807;
		public static final int blinds_open = 2131230808;
		public static final int blinds_sixty = 2131230809;
		public static final int blinds_slider_bar = 2131230810;
		public static final int blinds_slider_knob = 2131230811;
		public static final int blinds_thirty = 2131230812;
		public static final int blinds_up = 2131230813;
		public static final int blink_fan_auto = 2131230814;
		public static final int blink_fan_high = 2131230815;
		public static final int blink_fan_low = 2131230816;
		public static final int blink_fan_med = 2131230817;
		public static final int blink_system_auto_flake = 2131230818;
		public static final int blink_system_auto_flame = 2131230819;
		public static final int blink_system_flake = 2131230820;
		public static final int blink_system_flame = 2131230821;
		public static final int button_states = 2131230830;
		public static final int close_button_states = 2131230831;
		public static final int dropdown_selector = 2131230837;
		public static final int fan_auto = 2131230838;
		public static final int fan_center_shader = 2131230839;
		public static final int fan_high = 2131230840;
		public static final int fan_knob = 2131230841;
		public static final int fan_knob_control = 2131230842;
		public static final int fan_low = 2131230843;
		public static final int fan_med = 2131230844;
		public static final int fan_off = 2131230845;
		public static final int ic_ac = 2131230846;
		public static final int ic_ac_cont = 2131230847;
		public static final int ic_ac_pu = 2131230848;
		public static final int ic_ac_pu_pressed = 2131230849;
		public static final int ic_action_about = 2131230850;
		public static final int ic_action_accounts = 2131230851;
		public static final int ic_action_overflow = 2131230852;
		public static final int ic_action_settings = 2131230853;
		public static final int ic_add = 2131230854;
		public static final int ic_ambient = 2131230855;
		public static final int ic_cancel = 2131230856;
		public static final int ic_cf = 2131230857;
		public static final int ic_close = 2131230859;
		public static final int ic_connect = 2131230860;
		public static final int ic_cooling_active = 2131230861;
		public static final int ic_cooling_inactive = 2131230862;
		public static final int ic_delete = 2131230863;
		public static final int ic_down = 2131230864;
		public static final int ic_down_black = 2131230865;
		public static final int ic_down_black_pressed = 2131230866;
		public static final int ic_down_carbon = 2131230867;
		public static final int ic_down_carbon_pressed = 2131230868;
		public static final int ic_down_humidity = 2131230869;
		public static final int ic_down_humidity_pressed = 2131230870;
		public static final int ic_down_pressed = 2131230871;
		public static final int ic_droplist_arrow = 2131230872;
		public static final int ic_edit = 2131230873;
		public static final int ic_fan_auto = 2131230874;
		public static final int ic_fan_auto_cont = 2131230875;
		public static final int ic_fan_auto_pu = 2131230876;
		public static final int ic_fan_auto_pu_pressed = 2131230877;
		public static final int ic_fan_blink_cont = 2131230878;
		public static final int ic_fan_high = 2131230879;
		public static final int ic_fan_high_cont = 2131230880;
		public static final int ic_fan_high_pu = 2131230881;
		public static final int ic_fan_high_pu_pressed = 2131230882;
		public static final int ic_fan_low = 2131230883;
		public static final int ic_fan_low_cont = 2131230884;
		public static final int ic_fan_low_pu = 2131230885;
		public static final int ic_fan_low_pu_pressed = 2131230886;
		public static final int ic_fan_med = 2131230887;
		public static final int ic_fan_med_cont = 2131230888;
		public static final int ic_fan_med_pu = 2131230889;
		public static final int ic_fan_med_pu_pressed = 2131230890;
		public static final int ic_heat = 2131230891;
		public static final int ic_heat_cont = 2131230892;
		public static final int ic_heat_pu = 2131230893;
		public static final int ic_heat_pu_pressed = 2131230894;
		public static final int ic_heating_active = 2131230895;
		public static final int ic_heating_inactive = 2131230896;
		public static final int ic_hold = 2131230897;
		public static final int ic_hold_ac = 2131230898;
		public static final int ic_hold_blinds = 2131230899;
		public static final int ic_hold_carbon = 2131230900;
		public static final int ic_hold_fan = 2131230901;
		public static final int ic_hold_heating = 2131230902;
		public static final int ic_hold_humidity = 2131230903;
		public static final int ic_hold_lights = 2131230904;
		public static final int ic_hold_occupy = 2131230905;
		public static final int ic_hold_system_auto = 2131230906;
		public static final int ic_hold_thermo = 2131230907;
		public static final int ic_launcher = 2131230909;
		public static final int ic_manual = 2131230913;
		public static final int ic_manual_blue = 2131230914;
		public static final int ic_my_control_logo = 2131230919;
		public static final int ic_occupied_cont = 2131230920;
		public static final int ic_off_cont = 2131230921;
		public static final int ic_off_pu = 2131230922;
		public static final int ic_off_pu_pressed = 2131230923;
		public static final int ic_pagination = 2131230924;
		public static final int ic_pagination_filled = 2131230925;
		public static final int ic_pagination_filled_inverted = 2131230926;
		public static final int ic_pagination_inverted = 2131230927;
		public static final int ic_save = 2131230928;
		public static final int ic_save_large = 2131230929;
		public static final int ic_sys_auto_cont = 2131230930;
		public static final int ic_sys_auto_pu = 2131230931;
		public static final int ic_sys_auto_pu_pressed = 2131230932;
		public static final int ic_system_auto = 2131230933;
		public static final int ic_system_auto_flake = 2131230934;
		public static final int ic_system_auto_flame = 2131230935;
		public static final int ic_toggle = 2131230936;
		public static final int ic_unoccupied_cont = 2131230937;
		public static final int ic_unsaved = 2131230938;
		public static final int ic_unsaved_large = 2131230939;
		public static final int ic_up = 2131230940;
		public static final int ic_up_black = 2131230941;
		public static final int ic_up_black_pressed = 2131230942;
		public static final int ic_up_carbon = 2131230943;
		public static final int ic_up_carbon_pressed = 2131230944;
		public static final int ic_up_humidity = 2131230945;
		public static final int ic_up_humidity_pressed = 2131230946;
		public static final int ic_up_pressed = 2131230947;
		public static final int light_slider_bar = 2131230948;
		public static final int light_slider_knob = 2131230949;
		public static final int list_selector = 2131230950;
		public static final int mycontrol_bkg = 2131230979;
		public static final int mycontrol_bkg_bs = 2131230980;
		public static final int mycontrol_bkg_g = 2131230981;
		public static final int mycontrol_bkg_hc = 2131230982;
		public static final int options_menu_item_states = 2131230996;
		public static final int pu_cool_states = 2131230997;
		public static final int pu_fan_auto_states = 2131230998;
		public static final int pu_fan_high_states = 2131230999;
		public static final int pu_fan_low_states = 2131231000;
		public static final int pu_fan_med_states = 2131231001;
		public static final int pu_heat_states = 2131231002;
		public static final int pu_off_states = 2131231003;
		public static final int pu_sys_auto_states = 2131231004;
		public static final int rc_logo_grey = 2131231005;
		public static final int rc_logo_white = 2131231006;
		public static final int round_pressed_background = 2131231007;
		public static final int round_white_background = 2131231008;
		public static final int space_blinds_center = 2131231009;
		public static final int space_blinds_states = 2131231010;
		public static final int space_carbon_center = 2131231011;
		public static final int space_carbon_states = 2131231012;
		public static final int space_cool_center = 2131231013;
		public static final int space_fan_center = 2131231014;
		public static final int space_fan_states = 2131231015;
		public static final int space_fireflake_states = 2131231016;
		public static final int space_heat_center = 2131231017;
		public static final int space_humidity_center = 2131231018;
		public static final int space_humidity_states = 2131231019;
		public static final int space_lights_center = 2131231020;
		public static final int space_lights_states = 2131231021;
		public static final int space_occ_in = 2131231022;
		public static final int space_occ_out = 2131231023;
		public static final int space_occ_states = 2131231024;
		public static final int space_temp_center = 2131231025;
		public static final int space_temp_cool_states = 2131231026;
		public static final int space_temp_heat_states = 2131231027;
		public static final int space_temp_states = 2131231028;
		public static final int space_view_blinds_color = 2131231029;
		public static final int space_view_blinds_gray = 2131231030;
		public static final int space_view_carbon_color = 2131231031;
		public static final int space_view_carbon_gray = 2131231032;
		public static final int space_view_fan_color = 2131231033;
		public static final int space_view_fan_gray = 2131231034;
		public static final int space_view_fire_color = 2131231035;
		public static final int space_view_fire_gray = 2131231036;
		public static final int space_view_fireflake_color = 2131231037;
		public static final int space_view_fireflake_gray = 2131231038;
		public static final int space_view_flake_color = 2131231039;
		public static final int space_view_flake_gray = 2131231040;
		public static final int space_view_humidity_color = 2131231041;
		public static final int space_view_humidity_gray = 2131231042;
		public static final int space_view_lights_color = 2131231043;
		public static final int space_view_lights_gray = 2131231044;
		public static final int space_view_occ_color = 2131231045;
		public static final int space_view_occ_gray = 2131231046;
		public static final int space_view_temp_color = 2131231047;
		public static final int space_view_temp_gray = 2131231048;
		public static final int space_wheel = 2131231049;
		public static final int spc_setpoint_down_states = 2131231050;
		public static final int spc_setpoint_up_states = 2131231051;
		public static final int spc_sp_carbon_down_states = 2131231052;
		public static final int spc_sp_carbon_up_states = 2131231053;
		public static final int spc_sp_humidity_down_states = 2131231054;
		public static final int spc_sp_humidity_up_states = 2131231055;
		public static final int spc_sp_temp_down_states = 2131231056;
		public static final int spc_sp_temp_up_states = 2131231057;
		public static final int spinner_states = 2131231058;
		public static final int stav_ctrl_states = 2131231059;
		public static final int stav_setpoint_down_states = 2131231060;
		public static final int stav_setpoint_up_states = 2131231061;
		public static final int toggle_background = 2131231064;
		public static final int toggle_slider = 2131231065;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action_menu = 2131296318;
		public static final int add_config_button = 2131296328;
		public static final int auto_man_timed_text = 2131296345;
		public static final int auto_text = 2131296346;
		public static final int background_center = 2131296347;
		public static final int background_wheel = 2131296348;
		public static final int blinds_image = 2131296354;
		public static final int blinds_slider_container = 2131296355;
		public static final int btn_layout = 2131296362;
		public static final int btn_save = 2131296363;
		public static final int btn_save_no_reason = 2131296364;
		public static final int cancel_button = 2131296368;
		public static final int center_background_layout = 2131296373;
		public static final int center_view_holder = 2131296376;
		public static final int child_stub = 2131296382;
		public static final int child_view = 2131296383;
		public static final int colon1 = 2131296397;
		public static final int colon2 = 2131296398;
		public static final int configuration_spinner = 2131296400;
		public static final int control_state_layout = 2131296408;
		public static final int delete_config_button = 2131296421;
		public static final int display_decimal_tv = 2131296437;
		public static final int display_layout = 2131296438;
		public static final int display_sp_layouts = 2131296439;
		public static final int display_tv = 2131296440;
		public static final int display_unit_tv = 2131296441;
		public static final int dividerOne = 2131296442;
		public static final int dividerTwo = 2131296443;
		public static final int dual_cool_controls = 2131296455;
		public static final int dual_heat_controls = 2131296456;
		public static final int dummy = 2131296457;
		public static final int edit_config_button = 2131296462;
		public static final int edit_reason_input = 2131296464;
		public static final int edit_reason_layout = 2131296465;
		public static final int edit_value_input = 2131296466;
		public static final int eld_custom_name = 2131296470;
		public static final int eld_custom_radio = 2131296471;
		public static final int eld_default_name = 2131296472;
		public static final int eld_default_radio = 2131296473;
		public static final int fan_auto = 2131296482;
		public static final int fan_center_shader = 2131296483;
		public static final int fan_high = 2131296484;
		public static final int fan_knob = 2131296485;
		public static final int fan_knob_control = 2131296486;
		public static final int fan_low = 2131296487;
		public static final int fan_med = 2131296488;
		public static final int fan_off = 2131296489;
		public static final int fan_on = 2131296490;
		public static final int handIcon = 2131296516;
		public static final int hold_icon_layout = 2131296519;
		public static final int hold_time_button = 2131296520;
		public static final int hold_time_display = 2131296521;
		public static final int hourLayout = 2131296526;
		public static final int hourPicker = 2131296527;
		public static final int light_per_sym = 2131296548;
		public static final int light_percent = 2131296549;
		public static final int light_slider_container = 2131296550;
		public static final int light_state_text = 2131296551;
		public static final int list_location = 2131296557;
		public static final int list_sizer = 2131296558;
		public static final int load_message = 2131296559;
		public static final int load_message_wrapper = 2131296560;
		public static final int load_overlay = 2131296561;
		public static final int login_button = 2131296562;
		public static final int login_title = 2131296563;
		public static final int manual_text = 2131296564;
		public static final int minPicker = 2131296590;
		public static final int minus = 2131296592;
		public static final int minutelayout = 2131296593;
		public static final int numberPickerHour = 2131296643;
		public static final int numberPickerMin = 2131296644;
		public static final int numberPickerSec = 2131296645;
		public static final int om_app_space = 2131296647;
		public static final int om_item_cf = 2131296648;
		public static final int om_item_help = 2131296649;
		public static final int om_item_logout = 2131296650;
		public static final int om_item_settings = 2131296651;
		public static final int options_menu = 2131296654;
		public static final int options_menu_bar = 2131296655;
		public static final int overlay = 2131296658;
		public static final int page_navigator = 2131296661;
		public static final int page_navigator_container = 2131296662;
		public static final int pl_name_header = 2131296674;
		public static final int pl_value_header = 2131296675;
		public static final int plus = 2131296676;
		public static final int point_list = 2131296677;
		public static final int point_list_container = 2131296678;
		public static final int point_list_row = 2131296679;
		public static final int points = 2131296680;
		public static final int reliable_controls_logo = 2131296688;
		public static final int save_config_button = 2131296696;
		public static final int secPicker = 2131296717;
		public static final int seclayout = 2131296718;
		public static final int setpoint_cool_down = 2131296722;
		public static final int setpoint_cool_icon = 2131296723;
		public static final int setpoint_cool_up = 2131296724;
		public static final int setpoint_decimal_tv = 2131296725;
		public static final int setpoint_down_bttn = 2131296726;
		public static final int setpoint_heat_icon = 2131296727;
		public static final int setpoint_layout = 2131296728;
		public static final int setpoint_layouts = 2131296729;
		public static final int setpoint_tv = 2131296730;
		public static final int setpoint_unit_tv = 2131296731;
		public static final int setpoint_up_bttn = 2131296732;
		public static final int slider_bar = 2131296743;
		public static final int slider_knob = 2131296744;
		public static final int space_ambient_layout = 2131296750;
		public static final int space_ambient_left = 2131296751;
		public static final int space_ambient_mid = 2131296752;
		public static final int space_ambient_right = 2131296753;
		public static final int space_display_unit_below = 2131296754;
		public static final int space_hold_time = 2131296755;
		public static final int space_occupancy_button = 2131296756;
		public static final int space_spt_unit_below = 2131296757;
		public static final int space_state_cool = 2131296758;
		public static final int space_state_heat = 2131296759;
		public static final int spcv_location = 2131296761;
		public static final int spcv_top_layout = 2131296762;
		public static final int spinner_text = 2131296764;
		public static final int state_list = 2131296779;
		public static final int state_value_input = 2131296780;
		public static final int status = 2131296783;
		public static final int status_fan = 2131296784;
		public static final int status_system = 2131296785;
		public static final int stav_ambient_left = 2131296786;
		public static final int stav_ambient_mid = 2131296787;
		public static final int stav_ambient_right = 2131296788;
		public static final int stav_control_container = 2131296789;
		public static final int stav_ctrl_fan = 2131296790;
		public static final int stav_ctrl_occ = 2131296791;
		public static final int stav_ctrl_sys = 2131296792;
		public static final int stav_fan_separator = 2131296793;
		public static final int stav_flyout_1 = 2131296794;
		public static final int stav_flyout_2 = 2131296795;
		public static final int stav_flyout_3 = 2131296796;
		public static final int stav_flyout_4 = 2131296797;
		public static final int stav_flyout_5 = 2131296798;
		public static final int stav_hold_time_controls = 2131296799;
		public static final int stav_location = 2131296800;
		public static final int stav_secondary_status = 2131296801;
		public static final int stav_status_left = 2131296802;
		public static final int stav_status_right = 2131296803;
		public static final int stav_sys_separator = 2131296804;
		public static final int timed_text = 2131296845;
		public static final int title = 2131296846;
		public static final int title_view = 2131296849;
		public static final int toggle_slider = 2131296851;
		public static final int toggle_slider_container = 2131296852;
		public static final int toggle_text = 2131296853;
		public static final int touch_area = 2131296856;
		public static final int txt_altern_system_url = 2131296866;
		public static final int txt_config_name = 2131296867;
		public static final int txt_password = 2131296868;
		public static final int txt_reason = 2131296869;
		public static final int txt_system_url = 2131296870;
		public static final int txt_username = 2131296871;
		public static final int unit = 2131296874;
		public static final int value = 2131296878;

		private id() {
		}
	}

	public static final class integer {
		public static final int stav_ctrl_animation_off_duration = 2131361845;
		public static final int stav_ctrl_animation_on_duration = 2131361846;

		private integer() {
		}
	}

	public static final class layout {
		public static final int activity_main = 2131492892;
		public static final int alert_dialog_title = 2131492893;
		public static final int auto_manual_timed_spinner = 2131492894;
		public static final int checkbox_preference = 2131492895;
		public static final int checked_text_view = 2131492896;
		public static final int edit_location_dialog = 2131492913;
		public static final int edit_point_dialog = 2131492914;
		public static final int hold_time_controls = 2131492915;
		public static final int hold_time_dialog = 2131492916;
		public static final int list_point_row = 2131492917;
		public static final int list_view = 2131492918;
		public static final int loading_dialog = 2131492919;
		public static final int login_system_spinner = 2131492920;
		public static final int login_view = 2131492921;
		public static final int number_picker_ex = 2131492976;
		public static final int options_menu = 2131492977;
		public static final int page_navigator = 2131492978;
		public static final int preference_category = 2131492979;
		public static final int set_time_dialog = 2131492983;
		public static final int space_blinds_center = 2131492984;
		public static final int space_carbon_center = 2131492985;
		public static final int space_fan_center = 2131492986;
		public static final int space_humidity_center = 2131492987;
		public static final int space_lights_center = 2131492988;
		public static final int space_occupancy_center = 2131492989;
		public static final int space_temp_center = 2131492990;
		public static final int space_tri_state_center = 2131492991;
		public static final int space_view = 2131492992;
		public static final int spinner_dropdown_item = 2131492993;
		public static final int spinner_text = 2131492994;
		public static final int stat_view = 2131492995;
		public static final int stat_view_dual_sp = 2131492996;
		public static final int stat_view_v01 = 2131492997;
		public static final int stat_view_v02 = 2131492998;
		public static final int state_selector_spinner = 2131492999;
		public static final int time_picker = 2131493017;
		public static final int toggle_widget = 2131493018;

		private layout() {
		}
	}

	public static final class menu {
		public static final int menu = 2131558400;

		private menu() {
		}
	}

	public static final class string {
		public static final int app_name = 2131689500;
		public static final int array_temperature_celsius = 2131689502;
		public static final int array_temperature_default = 2131689503;
		public static final int array_temperature_fahrenheit = 2131689504;
		public static final int array_theme_black = 2131689505;
		public static final int array_theme_blue_sky = 2131689506;
		public static final int array_theme_green = 2131689507;
		public static final int array_theme_high_contrast = 2131689508;
		public static final int array_theme_normal = 2131689509;
		public static final int btn_auto = 2131689512;
		public static final int btn_cancel = 2131689513;
		public static final int btn_connect = 2131689514;
		public static final int btn_delete = 2131689515;
		public static final int btn_edit = 2131689516;
		public static final int btn_manual = 2131689517;
		public static final int btn_new = 2131689518;
		public static final int btn_ok = 2131689519;
		public static final int btn_save = 2131689520;
		public static final int btn_timed_override = 2131689521;
		public static final int btn_update = 2131689522;
		public static final int content = 2131689528;
		public static final int err_fmt_auth_fail_http = 2131689529;
		public static final int err_fmt_auth_fail_rc = 2131689530;
		public static final int err_fmt_connection_fail = 2131689531;
		public static final int err_fmt_invalid_home_page = 2131689532;
		public static final int err_fmt_ssl_fail = 2131689533;
		public static final int err_locked_out = 2131689534;
		public static final int err_no_permissions = 2131689535;
		public static final int err_no_permissions_auto_manual = 2131689536;
		public static final int err_password_reset = 2131689537;
		public static final int err_rcstatus_login_fail = 2131689538;
		public static final int err_rcstatus_session_max = 2131689539;
		public static final int err_rcstatus_user_forbidden = 2131689540;
		public static final int hnt_alternate_url = 2131689546;
		public static final int hnt_config_name = 2131689547;
		public static final int hnt_enter_location = 2131689548;
		public static final int hnt_password = 2131689549;
		public static final int hnt_system_url = 2131689550;
		public static final int hnt_username = 2131689551;
		public static final int lbl_default = 2131689555;
		public static final int lbl_hold_time = 2131689556;
		public static final int lbl_new = 2131689557;
		public static final int lbl_reason = 2131689558;
		public static final int lbl_value = 2131689559;
		public static final int msg_alternate_url = 2131689595;
		public static final int msg_authenticating = 2131689596;
		public static final int msg_confirm_delete = 2131689597;
		public static final int msg_confirm_edit = 2131689598;
		public static final int msg_custom_location = 2131689599;
		public static final int msg_keep_alive = 2131689600;
		public static final int msg_language_unit = 2131689601;
		public static final int msg_login = 2131689602;
		public static final int msg_login_info = 2131689603;
		public static final int msg_reason_required = 2131689604;
		public static final int msg_reset_tutorial_message = 2131689605;
		public static final int ttl_alternate_url = 2131689649;
		public static final int ttl_edit = 2131689650;
		public static final int ttl_error = 2131689651;
		public static final int ttl_keep_alive = 2131689652;
		public static final int ttl_language = 2131689653;
		public static final int ttl_name = 2131689654;
		public static final int ttl_preferences_general = 2131689655;
		public static final int ttl_re_enable_tutorial = 2131689656;
		public static final int ttl_select_location = 2131689657;
		public static final int ttl_set_time = 2131689658;
		public static final int ttl_set_value = 2131689659;
		public static final int ttl_temperature_unit = 2131689660;
		public static final int ttl_theme = 2131689661;
		public static final int ttl_value = 2131689662;
		public static final int unit_alarm = 2131689663;
		public static final int unit_analog_amps = 2131689664;
		public static final int unit_analog_btu = 2131689665;
		public static final int unit_analog_celsius = 2131689666;
		public static final int unit_analog_cf = 2131689667;
		public static final int unit_analog_cfh = 2131689668;
		public static final int unit_analog_cfm = 2131689669;
		public static final int unit_analog_cm = 2131689670;
		public static final int unit_analog_cmh = 2131689671;
		public static final int unit_analog_count = 2131689672;
		public static final int unit_analog_days = 2131689673;
		public static final int unit_analog_empty = 2131689674;
		public static final int unit_analog_fahrenheit = 2131689675;
		public static final int unit_analog_fpm = 2131689676;
		public static final int unit_analog_gal = 2131689677;
		public static final int unit_analog_gj = 2131689678;
		public static final int unit_analog_gph = 2131689679;
		public static final int unit_analog_gpm = 2131689680;
		public static final int unit_analog_hours = 2131689681;
		public static final int unit_analog_hz = 2131689682;
		public static final int unit_analog_inch = 2131689683;
		public static final int unit_analog_kmh = 2131689684;
		public static final int unit_analog_kpa = 2131689685;
		public static final int unit_analog_kv = 2131689686;
		public static final int unit_analog_kw = 2131689687;
		public static final int unit_analog_kwh = 2131689688;
		public static final int unit_analog_l = 2131689689;
		public static final int unit_analog_ls = 2131689690;
		public static final int unit_analog_lux = 2131689691;
		public static final int unit_analog_ma = 2131689692;
		public static final int unit_analog_min = 2131689693;
		public static final int unit_analog_mm = 2131689694;
		public static final int unit_analog_mph = 2131689695;
		public static final int unit_analog_ohms = 2131689696;
		public static final int unit_analog_pa = 2131689697;
		public static final int unit_analog_percent = 2131689698;
		public static final int unit_analog_percentopen = 2131689699;
		public static final int unit_analog_percentrh = 2131689700;
		public static final int unit_analog_pmin = 2131689701;
		public static final int unit_analog_ppm = 2131689702;
		public static final int unit_analog_psi = 2131689703;
		public static final int unit_analog_sec = 2131689704;
		public static final int unit_analog_time = 2131689705;
		public static final int unit_analog_volts = 2131689706;
		public static final int unit_analog_watts = 2131689707;
		public static final int unit_analog_wc = 2131689708;
		public static final int unit_analog_wm2 = 2131689709;
		public static final int unit_auto = 2131689710;
		public static final int unit_clean = 2131689711;
		public static final int unit_close = 2131689712;
		public static final int unit_cool = 2131689713;
		public static final int unit_dirty = 2131689714;
		public static final int unit_disabled = 2131689715;
		public static final int unit_enabled = 2131689716;
		public static final int unit_heat = 2131689717;
		public static final int unit_high = 2131689718;
		public static final int unit_idle = 2131689719;
		public static final int unit_low = 2131689720;
		public static final int unit_manual = 2131689721;
		public static final int unit_medium = 2131689722;
		public static final int unit_no = 2131689723;
		public static final int unit_normal = 2131689724;
		public static final int unit_occupied = 2131689725;
		public static final int unit_off = 2131689726;
		public static final int unit_on = 2131689727;
		public static final int unit_open = 2131689728;
		public static final int unit_start = 2131689729;
		public static final int unit_stop = 2131689730;
		public static final int unit_unoccupied = 2131689731;
		public static final int unit_yes = 2131689732;

		private string() {
		}
	}

	public static final class style {
		public static final int ActionBarStyle = 2131755008;
		public static final int AlertDialogStyle = 2131755011;
		public static final int AlertDialogStyleDark = 2131755012;
		public static final int AppBaseTheme = 2131755019;
		public static final int AppBaseTheme_Black = 2131755020;
		public static final int AppBaseTheme_BlueSky = 2131755021;
		public static final int AppBaseTheme_Green = 2131755022;
		public static final int AppBaseTheme_HighContrast = 2131755023;
		public static final int AppBaseTheme_Normal = 2131755024;
		public static final int BaseButton = 2131755286;
		public static final int BaseEditText = 2131755287;
		public static final int CloseButton = 2131755291;
		public static final int ControlState = 2131755292;
		public static final int ControlStateLayout = 2131755293;
		public static final int DefaultButton = 2131755294;
		public static final int DefaultButton_Large = 2131755295;
		public static final int DefaultEditText = 2131755296;
		public static final int DefaultEditText_Centered = 2131755297;
		public static final int DialogContentEdit = 2131755298;
		public static final int DialogEditText = 2131755299;
		public static final int DialogLabel = 2131755300;
		public static final int EditPointLayoutRow = 2131755301;
		public static final int EditPointLayoutRowDouble = 2131755302;
		public static final int EditTextControl = 2131755303;
		public static final int Flyout = 2131755305;
		public static final int LargeCenterText = 2131755306;
		public static final int LayoutRow = 2131755307;
		public static final int LayoutRow_Last = 2131755308;
		public static final int ListHeader = 2131755309;
		public static final int ListHeaderText = 2131755310;
		public static final int ListView = 2131755311;
		public static final int LoadFadeOut = 2131755312;
		public static final int LoginEditText = 2131755313;
		public static final int LstvSaveButton = 2131755314;
		public static final int SecondaryPoint = 2131755365;
		public static final int Separator = 2131755366;
		public static final int Separator_Horizontal = 2131755367;
		public static final int Separator_Vertical = 2131755368;
		public static final int SpinnerItem_DropDownItem = 2131755419;
		public static final int StyleNoText = 2131755420;
		public static final int dialog_message_text = 2131756101;
		public static final int dialog_title_text = 2131756102;
		public static final int hold_time_controls = 2131756103;
		public static final int hold_time_text_style = 2131756104;
		public static final int options_button = 2131756105;
		public static final int setpoint_decimal = 2131756106;
		public static final int setpoint_unit = 2131756107;
		public static final int space_carbon_digit = 2131756108;
		public static final int space_digit = 2131756109;
		public static final int space_display_setpoint_but = 2131756110;
		public static final int space_fan_control_state = 2131756111;
		public static final int space_lights_percent_text = 2131756112;
		public static final int space_tri_button = 2131756113;
		public static final int space_view_background = 2131756114;
		public static final int spinner_item = 2131756115;
		public static final int spinner_style = 2131756116;
		public static final int spinner_text = 2131756117;
		public static final int stav_setpoint_button = 2131756118;
		public static final int time_picker_colon = 2131756119;
		public static final int time_picker_spinner = 2131756120;

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] TextViewEx = { 2130968640, 2130968674 };
		public static final int TextViewEx_autosize = 0;
		public static final int TextViewEx_boldFont = 1;
		public static final int[] ToggleSlider = { 2130969578, 2130969579 };
		public static final int ToggleSlider_textOff = 0;
		public static final int ToggleSlider_textOn = 1;

		private styleable() {
		}
	}

	public static final class xml {
		public static final int network_security_config = 2131886080;
		public static final int preferences = 2131886081;
		public static final int templates = 2131886087;

		private xml() {
		}
	}
}
