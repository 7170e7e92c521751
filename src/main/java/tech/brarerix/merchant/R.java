package tech.brarerix.merchant;

/** Resource id table. */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090009;

        public static int kpi_today_orders = 0x7f090079;
        public static int kpi_inbox = 0x7f090074;
        public static int kpi_today_revenue = 0x7f09007a;
        public static int empty_orders = 0x7f09006d;

        public static int login_title         = 0x7f090081;
        public static int login_phone_hint    = 0x7f09007e;
        public static int login_code_hint     = 0x7f09007c;
        public static int login_fixture_hint  = 0x7f09007d;
        public static int login_send_code     = 0x7f09007f;
        public static int login_submit        = 0x7f090080;
        public static int logout              = 0x7f090082;
        public static int retry               = 0x7f090163;
        public static int loading             = 0x7f09007b;
        public static int dash_command_title  = 0x7f09004a;
        public static int dash_command_subtitle = 0x7f090049;
        public static int recent_orders       = 0x7f090162;

        // Cashier login gate.
        public static int cashier_title              = 0x7f090017;
        public static int cashier_gate_title         = 0x7f090014;
        public static int cashier_gate_body          = 0x7f090011;
        public static int cashier_gate_open_guide    = 0x7f090013;
        public static int cashier_gate_continue      = 0x7f090012;
        public static int cashier_guide_title        = 0x7f090016;
        public static int cashier_guide_body         = 0x7f090015;
        public static int device_pair_title             = 0x7f09006b;
        public static int device_pair_hint              = 0x7f090065;
        public static int device_pair_model             = 0x7f090068;
        public static int device_pair_merchant          = 0x7f090067;
        public static int device_pair_sn                = 0x7f090069;
        public static int device_pair_success           = 0x7f09006a;
        public static int device_pair_got_it            = 0x7f090064;
        public static int device_pair_failed            = 0x7f090063;
        public static int device_pair_invalid           = 0x7f090066;
        public static int device_pair_confirm           = 0x7f090062;
        public static int device_pair_cancel            = 0x7f090061;

        public static int more_kitchen_board            = 0x7f090110;
        public static int more_prep_list                = 0x7f090116;
        public static int dash_today_floor              = 0x7f090055;
        public static int dash_action_needed            = 0x7f09003a;
        public static int dash_inbox_review_title       = 0x7f090051;
        public static int dash_inbox_refund_title       = 0x7f09004f;
        public static int dash_inbox_reschedule_title   = 0x7f090050;
        public static int dash_inbox_confirm_title      = 0x7f09004c;
        public static int dash_inbox_empty_title        = 0x7f09004e;
        public static int dash_inbox_empty_hint         = 0x7f09004d;
        public static int dash_closeout                 = 0x7f09003e;
        public static int dash_closeout_balance         = 0x7f09003f;
        public static int dash_closeout_summary         = 0x7f090047;
        public static int dash_closeout_confirm         = 0x7f090040;
        public static int dash_closeout_waitlist        = 0x7f090048;
        public static int dash_closeout_review          = 0x7f090046;
        public static int dash_closeout_ready           = 0x7f090045;
        public static int dash_closeout_field           = 0x7f090041;
        public static int dash_closeout_overstay        = 0x7f090042;
        public static int dash_closeout_pending         = 0x7f090043;
        public static int dash_closeout_pending_release = 0x7f090044;
        public static int dash_action_empty             = 0x7f090039;
        public static int dash_balance_due              = 0x7f09003b;
        public static int dash_balance_due_month        = 0x7f09003c;
        public static int dash_balance_hint             = 0x7f09003d;
        public static int dash_home_tagline             = 0x7f09004b;
        public static int dash_month_revenue            = 0x7f090052;
        public static int dash_priority_queue           = 0x7f090053;
        public static int dash_starting_soon            = 0x7f090054;
        public static int dash_today_money              = 0x7f090056;
        public static int dash_view_frontdesk           = 0x7f090057;

        public static int more_menu                     = 0x7f090113;

        public static int more_walk_in                  = 0x7f090129;
        public static int more_settings                 = 0x7f090123;
        public static int more_packages = 0x7f090115;
        public static int more_services = 0x7f090122;
        public static int more_team     = 0x7f090127;
        public static int more_cashier = 0x7f090108;
        public static int more_email = 0x7f090109;
        public static int more_hardware_devices = 0x7f09010b;
        public static int more_host_partner = 0x7f09010d;
        public static int more_loyalty = 0x7f090111;
        public static int more_media = 0x7f090112;
        public static int more_operating = 0x7f090114;
        public static int more_profile = 0x7f090117;
        public static int more_reports = 0x7f090118;
        public static int more_reviews = 0x7f090119;
        public static int more_section_business = 0x7f09011c;
        public static int more_section_field = 0x7f09011d;
        public static int more_section_growth = 0x7f09011e;
        public static int more_section_shop_config = 0x7f09011f;
        public static int more_section_system = 0x7f090120;
        public static int more_section_team = 0x7f090121;
        public static int more_store_qr = 0x7f090125;
        public static int more_traffic = 0x7f090128;
        public static int more_wall_cohost = 0x7f09012a;
        public static int more_wall_lease = 0x7f09012b;
        public static int more_wedding_plans = 0x7f09012c;
        public static int menu_title = 0x7f090104;
        public static int menu_sold_out = 0x7f0900f9;
        public static int menu_batch_schemes = 0x7f0900d2;
        public static int menu_batch_schemes_pick = 0x7f0900d3;
        public static int menu_batch_schemes_selected = 0x7f0900d4;
        public static int menu_combo_lines = 0x7f0900da;
        public static int menu_combo_lines_hint = 0x7f0900db;
        public static int menu_combo_tab_hint = 0x7f0900e0;
        public static int menu_categories = 0x7f0900d5;
        public static int menu_add_combo = 0x7f0900ce;
        public static int menu_edit_combo = 0x7f0900ed;
        public static int menu_combo_empty = 0x7f0900d8;
        public static int menu_combo_scope = 0x7f0900dd;
        public static int menu_combo_scope_dine_in = 0x7f0900df;
        public static int menu_combo_scope_banquet = 0x7f0900de;
        public static int menu_combo_name = 0x7f0900dc;
        public static int menu_combo_desc = 0x7f0900d7;
        public static int menu_combo_line_count = 0x7f0900d9;
        public static int menu_line_spec = 0x7f0900f4;
        public static int menu_line_name = 0x7f0900f1;
        public static int menu_line_qty = 0x7f0900f3;
        public static int menu_add_line = 0x7f0900cf;
        public static int menu_line_item = 0x7f0900f0;
        public static int menu_line_pick_item = 0x7f0900f2;
        public static int menu_dish_library = 0x7f0900e1;
        public static int menu_dish_library_title = 0x7f0900ec;
        public static int menu_dish_library_hint = 0x7f0900e4;
        public static int menu_dish_library_filter = 0x7f0900e3;
        public static int menu_dish_library_all_cuisines = 0x7f0900e2;
        public static int menu_dish_library_in_menu = 0x7f0900e9;
        public static int menu_dish_library_select_all = 0x7f0900ea;
        public static int menu_dish_library_selected = 0x7f0900eb;
        public static int menu_dish_library_import = 0x7f0900e5;
        public static int menu_dish_library_import_result = 0x7f0900e8;
        public static int menu_dish_library_import_bom = 0x7f0900e6;
        public static int menu_dish_library_import_categories = 0x7f0900e7;
        public static int menu_category = 0x7f0900d6;
        public static int menu_add = 0x7f0900cd;
        public static int menu_all = 0x7f0900d0;
        public static int menu_uncategorized = 0x7f090105;
        public static int menu_empty = 0x7f0900ee;
        public static int menu_tab_items = 0x7f0900fc;
        public static int menu_tab_templates = 0x7f0900fe;
        public static int menu_tab_modifiers = 0x7f0900fd;
        public static int menu_tab_banquet = 0x7f0900fa;
        public static int menu_tab_dine = 0x7f0900fb;
        public static int menu_template_hint = 0x7f090100;
        public static int menu_modifiers_hint = 0x7f0900f6;
        public static int menu_items_hint = 0x7f0900ef;
        public static int menu_template_empty = 0x7f0900ff;
        public static int menu_modifiers_empty = 0x7f0900f5;
        public static int menu_active = 0x7f0900cc;
        public static int menu_banquet_tier = 0x7f0900d1;
        public static int menu_name = 0x7f0900f7;
        public static int menu_price = 0x7f0900f8;
        public static int menu_unit = 0x7f090106;
        public static int menu_tier_guest = 0x7f090101;
        public static int menu_tier_main = 0x7f090102;
        public static int menu_tier_vip = 0x7f090103;

        public static int media_add_gallery = 0x7f0900c1;
        public static int media_clear = 0x7f0900c2;
        public static int media_clear_gallery = 0x7f0900c3;
        public static int media_clear_gallery_confirm = 0x7f0900c4;
        public static int media_cover = 0x7f0900c5;
        public static int media_dish_image = 0x7f0900c6;
        public static int media_gallery = 0x7f0900c7;
        public static int media_gallery_hint = 0x7f0900c8;
        public static int media_pick = 0x7f0900c9;
        public static int media_uploading = 0x7f0900ca;
        public static int media_url = 0x7f0900cb;

        public static int loyalty_empty = 0x7f090083;
        public static int loyalty_manage_hint = 0x7f090084;
        public static int loyalty_overview = 0x7f090085;
        public static int loyalty_search = 0x7f090086;
        public static int loyalty_title = 0x7f090087;

        public static int op_home_frontdesk = 0x7f09013b;
        public static int op_home_dashboard = 0x7f09013a;
        public static int op_home_orders = 0x7f09013c;
        public static int op_modules_section = 0x7f090147;
        public static int op_module_booking = 0x7f09013d;
        public static int op_module_loyalty = 0x7f090140;
        public static int op_module_reviews = 0x7f090144;
        public static int op_module_earnings = 0x7f09013e;
        public static int op_module_frontdesk = 0x7f09013f;
        public static int op_module_media = 0x7f090141;
        public static int op_module_packages = 0x7f090142;
        public static int op_module_reports = 0x7f090143;
        public static int op_module_services = 0x7f090145;
        public static int op_module_team = 0x7f090146;
        public static int op_multi_resource = 0x7f090148;
        public static int op_apply_preset = 0x7f090133;
        public static int op_applying_preset = 0x7f090134;
        public static int op_preset_applied = 0x7f090149;
        public static int op_category_section  = 0x7f090137;
        public static int op_category_label    = 0x7f090135;
        public static int op_category_pick     = 0x7f090136;
        public static int op_venue_mode_label    = 0x7f09014b;
        public static int op_venue_mode_pick     = 0x7f09014c;
        public static int op_venue_mode_required = 0x7f09014d;
        public static int op_venue_mode_hint     = 0x7f09014a;
        public static int op_default_home_section = 0x7f090139;
        public static int op_default_home_label    = 0x7f090138;
        public static int traffic_reorder_hint     = 0x7f09018c;
        public static int traffic_products_section = 0x7f09018b;
        public static int traffic_placements_section = 0x7f09018a;
        public static int traffic_empty = 0x7f090189;
        public static int traffic_create_cta = 0x7f090187;
        public static int traffic_drag_handle = 0x7f090188;

        // Force-update / maintenance / update-prompt dialogs
        public static int app_config_force_update_title   = 0x7f090002;
        public static int app_config_force_update_message = 0x7f090001;
        public static int app_config_maintenance_title    = 0x7f090006;
        public static int app_config_maintenance_message  = 0x7f090005;
        public static int app_config_soft_update_title    = 0x7f090008;
        public static int app_config_soft_update_message  = 0x7f090007;
        public static int app_config_go_store             = 0x7f090003;
        public static int app_config_later                = 0x7f090004;

        // Common dialog actions and form labels
        public static int common_cancel          = 0x7f09001b;
        public static int common_save            = 0x7f090033;
        public static int common_delete          = 0x7f09001c;
        public static int common_enable          = 0x7f090020;
        public static int common_disable         = 0x7f09001e;
        public static int common_done            = 0x7f09001f;
        public static int common_refresh         = 0x7f090032;
        public static int common_saving          = 0x7f090035;
        public static int common_saved           = 0x7f090034;
        public static int common_search          = 0x7f090036;
        public static int common_active          = 0x7f09001a;
        public static int common_featured        = 0x7f090021;
        public static int common_description     = 0x7f09001d;
        public static int filter_all             = 0x7f09006f;
        public static int filter_active          = 0x7f09006e;
        public static int filter_inactive        = 0x7f090070;
        public static int notifications_title         = 0x7f090132;
        public static int notifications_mark_all_read = 0x7f090131;
        public static int notifications_empty_title   = 0x7f090130;
        public static int notifications_empty_message = 0x7f09012f;
        public static int orders_filter_all          = 0x7f09014e;

        public static int orders_filter_balance       = 0x7f09014f;
        public static int orders_filter_refund       = 0x7f090150;
        public static int orders_filter_reschedule   = 0x7f090151;
        public static int kpi_pending                = 0x7f090075;
        public static int kpi_pending_hint           = 0x7f090076;
        public static int kpi_review                 = 0x7f090077;
        public static int kpi_review_hint            = 0x7f090078;
        public static int kpi_all_clear              = 0x7f090073;
        public static int walk_in_pending_release    = 0x7f09018e;
        public static int walk_in_overstay           = 0x7f09018d;

        // Scan
        public static int scan_title               = 0x7f090168;
        public static int scan_walk_in_hint        = 0x7f09016a;
        public static int scan_invite_hint         = 0x7f090165;
        public static int scan_store_hint          = 0x7f090167;
        public static int scan_search_hint         = 0x7f090166;
        public static int scan_failed              = 0x7f090164;
        public static int scan_unrecognized        = 0x7f090169;

        // Prep list scenes
        public static int prep_scene_all     = 0x7f09015d;
        public static int prep_scene_walk_in = 0x7f09015f;
        public static int prep_scene_banquet = 0x7f09015e;

        public static int packages_add = 0x7f090152;
        public static int packages_edit = 0x7f090153;
        public static int packages_empty = 0x7f090154;
        public static int packages_included_services = 0x7f090155;
        public static int packages_name = 0x7f090156;
        public static int packages_no_services = 0x7f090157;
        public static int packages_original_price = 0x7f090158;
        public static int packages_price = 0x7f090159;
        public static int packages_services_selected = 0x7f09015a;
        public static int packages_title = 0x7f09015b;

        public static int services_add = 0x7f09016c;
        public static int services_edit = 0x7f09016d;
        public static int services_empty = 0x7f09016e;
        public static int services_name = 0x7f09016f;
        public static int services_price = 0x7f090170;
        public static int services_title = 0x7f090171;
        public static int services_unit = 0x7f090172;

        public static int phase_stub                 = 0x7f09015c;
        public static int tab_dashboard    = 0x7f090180;
        public static int tab_orders       = 0x7f090183;
        public static int tab_booking = 0x7f09017f;
        public static int tab_frontdesk    = 0x7f090181;
        public static int tab_more         = 0x7f090182;

        public static int more_finance     = 0x7f09010a;

        public static int more_inventory   = 0x7f09010e;

        public static int more_sms = 0x7f090124;

        public static int more_switch_store = 0x7f090126;

        public static int more_invites = 0x7f09010f;

        public static int more_audit = 0x7f090107;

        public static int more_role_owner = 0x7f09011a;
        public static int more_role_staff = 0x7f09011b;

        public static int more_help = 0x7f09010c;
        public static int status_pending = 0x7f09017b;
        public static int status_confirmed  = 0x7f090179;
        public static int status_in_progress = 0x7f09017a;
        public static int status_completed  = 0x7f090178;
        public static int status_cancelled  = 0x7f090177;
        public static int status_refunded   = 0x7f09017c;

        public static int device_pair_agency_title = 0x7f09005e;
        public static int device_pair_agency_hint = 0x7f09005b;
        public static int device_pair_agency_name = 0x7f09005c;
        public static int device_pair_agency_phone = 0x7f09005d;
        public static int device_pair_agency_contact = 0x7f09005a;
        public static int device_pair_call_agency = 0x7f09005f;
        public static int device_pair_call_failed = 0x7f090060;

        // Strings the code uses that had no entry here.
        public static int login_logging_in = 0x7f09018f;
        public static int media_gallery_move_left = 0x7f090190;
        public static int media_gallery_move_right = 0x7f090191;
        public static int common_back = 0x7f090192;
        public static int kitchen_station = 0x7f090193;
        public static int media_video = 0x7f090194;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f02000f;
        public static int merchant_primary = 0x7f020011;
        public static int merchant_primary_container = 0x7f020012;
        public static int merchant_on_surface = 0x7f020010;
        public static int merchant_surface = 0x7f020013;
        // Order-status badge colors.
        public static int status_pending = 0x7f02001a;
        public static int status_confirmed = 0x7f020018;
        public static int status_in_progress = 0x7f020019;
        public static int status_completed = 0x7f020017;
        public static int status_cancelled = 0x7f020016;
        public static int status_refunded = 0x7f02001b;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f04001c;
        public static int ic_launcher_foreground_vector = 0x7f04001d;
        public static int ic_wechat_brand = 0x7f04001e;
    }

    public static final class style {
        private style() {}

        public static int Theme_BrarerixMerchant = 0x7f0a000a;
    }
}
