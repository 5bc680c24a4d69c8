package com.zentevio.mobile.attendance;

public final class R {
    public static final class anim {
        /**  切换页面，从下而上的动画 
         */
        public static final int enter_down_to_up = 0x7f040000;
        /**  切换页面，由左向右的动画 
         */
        public static final int enter_left_right = 0x7f040001;
        /**  切换页面，由右向左的动画 
         */
        public static final int enter_right_left = 0x7f040002;
        /**  切换页面，从上而下的动画 
         */
        public static final int enter_up_to_down = 0x7f040003;
        /**  切换页面，从下而上的动画 
         */
        public static final int exit_down_to_up = 0x7f040004;
        /**  切换页面，由左向右的动画 
         */
        public static final int exit_left_to_right = 0x7f040005;
        /**  切换页面，由右向左的动画 
         */
        public static final int exit_right_left = 0x7f040006;
        /**  切换页面，从上而下的动画 
         */
        public static final int exit_up_to_down = 0x7f040007;
        public static final int overview_close = 0x7f040008;
        public static final int overview_open = 0x7f040009;
        public static final int push_up_in = 0x7f04000a;
        public static final int push_up_out = 0x7f04000b;
        /**  环绕旋转的动画 
         */
        public static final int rotate_counterclockwise = 0x7f04000c;
        public static final int rotate_counterclockwise_reverse = 0x7f04000d;
    }
    public static final class array {
        public static final int logPopup = 0x7f090000;
        public static final int priorityPopup = 0x7f090002;
        public static final int progressPopup = 0x7f090001;
    }
    public static final class attr {
        public static final int closeOnTapEnabled = 0x7f01000e;
        /**  Turn on debug mode to display each item&#39;s bounds.
         */
        public static final int debugDraw = 0x7f01001d;
        /**  The horizontal and vertical spacing between child views.
         */
        public static final int horizontalSpacing = 0x7f01001a;
        public static final int layout_horizontalSpacing = 0x7f01001f;
        public static final int layout_newLine = 0x7f01001e;
        public static final int layout_verticalSpacing = 0x7f010020;
        /**  The orientation of the FlowLayout.
         */
        public static final int layout_orientation = 0x7f01001c;
        public static final int max = 0x7f010017;
        public static final int mdActiveIndicator = 0x7f010004;
        public static final int mdAllowIndicatorAnimation = 0x7f01000a;
        /**  The background to draw when the container is visible.
         */
        public static final int mdContentBackground = 0x7f010001;
        public static final int mdDropShadow = 0x7f010008;
        public static final int mdDropShadowColor = 0x7f010007;
        /**  Controls whether the content has a drop shadow when the menu is pulled out.
         */
        public static final int mdDropShadowEnabled = 0x7f010005;
        /**  Size of the drop shadow on the inside edge of the menu.
         */
        public static final int mdDropShadowSize = 0x7f010006;
        public static final int mdMaxAnimationDuration = 0x7f01000b;
        /**  The background to draw on top of the container when the menu is pulled out.
         */
        public static final int mdMenuBackground = 0x7f010002;
        /**  The size of the menu.
         */
        public static final int mdMenuSize = 0x7f010003;
        public static final int mdTouchBezelSize = 0x7f010009;
        public static final int menuDrawerStyle = 0x7f010000;
        public static final int offsetWidth = 0x7f010010;
        public static final int openOnTapEnabled = 0x7f01000f;
        public static final int roundColor = 0x7f010012;
        public static final int roundProgressColor = 0x7f010013;
        public static final int roundWidth = 0x7f010014;
        public static final int shadowDrawable = 0x7f01000c;
        public static final int shadowWidth = 0x7f01000d;
        public static final int stickTo = 0x7f010011;
        public static final int style = 0x7f010019;
        public static final int textColor = 0x7f010015;
        public static final int textIsDisplayable = 0x7f010018;
        public static final int textSize = 0x7f010016;
        public static final int verticalSpacing = 0x7f01001b;
    }
    public static final class color {
        public static final int black = 0x7f060004;
        public static final int blue = 0x7f060009;
        public static final int c333 = 0x7f06000f;
        public static final int c666 = 0x7f060005;
        public static final int coral = 0x7f06000a;
        public static final int divider_grey = 0x7f06000d;
        public static final int f3f3f3 = 0x7f06000c;
        public static final int green = 0x7f060008;
        public static final int grey = 0x7f060006;
        public static final int kq_menu_normal_item_text_color = 0x7f060012;
        public static final int kq_menu_selected_item_text_color = 0x7f060011;
        public static final int md__defaultBackground = 0x7f060000;
        public static final int menuShadowColor = 0x7f060010;
        public static final int openmenu_bg = 0x7f060002;
        public static final int openmenu_pressed_bg = 0x7f060001;
        public static final int test = 0x7f06000e;
        public static final int transparent = 0x7f060003;
        public static final int turquoise = 0x7f06000b;
        public static final int white = 0x7f060007;
    }
    public static final class drawable {
        public static final int alpha_normal = 0x7f020000;
        public static final int alpha_overlay_toast_bg = 0x7f020001;
        public static final int alpha_pressed = 0x7f020002;
        public static final int btn_a = 0x7f020003;
        public static final int btn_c = 0x7f020004;
        public static final int btn_img = 0x7f020005;
        public static final int btn_return = 0x7f020006;
        public static final int btn_sider_expender_normal = 0x7f020007;
        public static final int btn_sider_expender_open_normal = 0x7f020008;
        public static final int btn_sider_expender_open_pressed = 0x7f020009;
        public static final int btn_sider_expender_pressed = 0x7f02000a;
        public static final int cd_big_img_1 = 0x7f02000b;
        public static final int com_ttshrk_view_scroll_picker_background = 0x7f02000c;
        public static final int com_ttshrk_view_scroll_picker_bar = 0x7f02000d;
        public static final int confirm_btn = 0x7f02000e;
        public static final int contact_get_pos = 0x7f02000f;
        public static final int dfimg = 0x7f020010;
        /**  附件格式
         */
        public static final int ext_audio = 0x7f020011;
        public static final int ext_csv = 0x7f020012;
        public static final int ext_default = 0x7f020013;
        public static final int ext_doc = 0x7f020014;
        public static final int ext_grid = 0x7f020015;
        public static final int ext_pdf = 0x7f020016;
        public static final int ext_ppt = 0x7f020017;
        public static final int ext_rar = 0x7f020018;
        public static final int ext_txt = 0x7f020019;
        public static final int ext_vcf = 0x7f02001a;
        public static final int ext_video = 0x7f02001b;
        public static final int ext_xls = 0x7f02001c;
        public static final int ic_launcher = 0x7f02001d;
        public static final int ico_badge = 0x7f02001e;
        public static final int ico_drop_im = 0x7f02001f;
        public static final int ico_drop_mail = 0x7f020020;
        public static final int ico_drop_oa = 0x7f020021;
        public static final int ico_mail = 0x7f020022;
        public static final int kq = 0x7f020023;
        public static final int kq_about_contact = 0x7f020024;
        public static final int kq_about_gcd = 0x7f020025;
        public static final int kq_about_kq = 0x7f020026;
        public static final int kq_about_logo = 0x7f020027;
        public static final int kq_about_mail = 0x7f020028;
        public static final int kq_about_msg = 0x7f020029;
        public static final int kq_bar_a = 0x7f02002a;
        public static final int kq_bar_b = 0x7f02002b;
        public static final int kq_bar_c = 0x7f02002c;
        public static final int kq_bar_theme_c = 0x7f02002d;
        /**  表情 - 蓝色
         */
        public static final int kq_blue_buniaoni = 0x7f02002e;
        public static final int kq_blue_cahan = 0x7f02002f;
        public static final int kq_blue_haokun = 0x7f020030;
        public static final int kq_blue_huaizhuyi = 0x7f020031;
        public static final int kq_blue_jiongyang = 0x7f020032;
        public static final int kq_blue_ku = 0x7f020033;
        public static final int kq_blue_outu = 0x7f020034;
        public static final int kq_blue_qidai = 0x7f020035;
        public static final int kq_blue_ruhua = 0x7f020036;
        public static final int kq_blue_semimi = 0x7f020037;
        public static final int kq_blue_shihua = 0x7f020038;
        public static final int kq_blue_tiaoxin = 0x7f020039;
        public static final int kq_blue_touyun = 0x7f02003a;
        public static final int kq_blue_tushetou = 0x7f02003b;
        public static final int kq_blue_weiqu = 0x7f02003c;
        public static final int kq_blue_weixiao = 0x7f02003d;
        public static final int kq_blue_wuliao = 0x7f02003e;
        public static final int kq_blue_wuyu = 0x7f02003f;
        public static final int kq_blue_zhongjian = 0x7f020040;
        public static final int kq_blue_zhuakuang = 0x7f020041;
        public static final int kq_btn = 0x7f020042;
        public static final int kq_btn_a = 0x7f020043;
        public static final int kq_btn_b = 0x7f020044;
        public static final int kq_btn_c = 0x7f020045;
        public static final int kq_btn_c_dark = 0x7f020046;
        public static final int kq_btn_disable = 0x7f020047;
        public static final int kq_btn_footer_main = 0x7f020048;
        public static final int kq_btn_g = 0x7f020049;
        public static final int kq_btn_group_end_b = 0x7f02004a;
        public static final int kq_btn_group_end_c = 0x7f02004b;
        public static final int kq_btn_group_first_b = 0x7f02004c;
        public static final int kq_btn_group_first_c = 0x7f02004d;
        public static final int kq_btn_normal = 0x7f02004e;
        public static final int kq_btn_r = 0x7f02004f;
        public static final int kq_btn_return = 0x7f020050;
        public static final int kq_btn_toggle = 0x7f020051;
        public static final int kq_cd_big_4 = 0x7f020052;
        public static final int kq_cd_big_audio = 0x7f020053;
        public static final int kq_cd_big_csv = 0x7f020054;
        public static final int kq_cd_big_default = 0x7f020055;
        public static final int kq_cd_big_excel = 0x7f020056;
        public static final int kq_cd_big_g = 0x7f020057;
        public static final int kq_cd_big_grid = 0x7f020058;
        public static final int kq_cd_big_img_1 = 0x7f020059;
        public static final int kq_cd_big_pdf = 0x7f02005a;
        public static final int kq_cd_big_ppt = 0x7f02005b;
        public static final int kq_cd_big_rar = 0x7f02005c;
        public static final int kq_cd_big_txt = 0x7f02005d;
        public static final int kq_cd_big_vcf = 0x7f02005e;
        public static final int kq_cd_big_video = 0x7f02005f;
        public static final int kq_cd_big_word = 0x7f020060;
        public static final int kq_contact_alpha_normal = 0x7f020061;
        public static final int kq_contact_alpha_pressed = 0x7f020062;
        public static final int kq_contact_get_pos = 0x7f020063;
        public static final int kq_contact_overlay_toast_bg = 0x7f020064;
        public static final int kq_day_title = 0x7f020065;
        public static final int kq_footer_apps_bar = 0x7f020066;
        public static final int kq_footer_badge_green = 0x7f020067;
        public static final int kq_footer_btn_pressed = 0x7f020068;
        public static final int kq_gcd_ico_bar_folder = 0x7f020069;
        public static final int kq_gcd_ico_bar_upload = 0x7f02006a;
        public static final int kq_gcd_ico_upload = 0x7f02006b;
        public static final int kq_gcd_ico_upload_del = 0x7f02006c;
        public static final int kq_head_im_group = 0x7f02006d;
        public static final int kq_ic_launcher = 0x7f02006e;
        public static final int kq_ico_loc = 0x7f02006f;
        public static final int kq_ico_pop = 0x7f020070;
        public static final int kq_ico_punch = 0x7f020071;
        public static final int kq_ico_search_white = 0x7f020072;
        public static final int kq_ico_sider_01_normal = 0x7f020073;
        public static final int kq_ico_sider_01_pressed = 0x7f020074;
        public static final int kq_ico_sider_02_normal = 0x7f020075;
        public static final int kq_ico_sider_02_pressed = 0x7f020076;
        public static final int kq_ico_sider_03_normal = 0x7f020077;
        public static final int kq_ico_sider_03_pressed = 0x7f020078;
        public static final int kq_ico_sider_04_normal = 0x7f020079;
        public static final int kq_ico_sider_04_pressed = 0x7f02007a;
        public static final int kq_ico_sider_05_normal = 0x7f02007b;
        public static final int kq_ico_sider_05_pressed = 0x7f02007c;
        public static final int kq_ico_thumb = 0x7f02007d;
        public static final int kq_ico_thumb_holder = 0x7f02007e;
        public static final int kq_icon_department = 0x7f02007f;
        public static final int kq_icon_police = 0x7f020080;
        public static final int kq_im_chat_content_others = 0x7f020081;
        public static final int kq_im_chat_content_self = 0x7f020082;
        public static final int kq_im_edit_normal = 0x7f020083;
        public static final int kq_im_face_bar_bg = 0x7f020084;
        public static final int kq_im_face_nav_btn = 0x7f020085;
        public static final int kq_im_face_nav_btn_bg = 0x7f020086;
        public static final int kq_im_face_nav_btn_bg_checked = 0x7f020087;
        public static final int kq_im_footer_face_nav_bg = 0x7f020088;
        public static final int kq_im_footer_gcd = 0x7f020089;
        public static final int kq_im_footer_local = 0x7f02008a;
        public static final int kq_im_footer_photo = 0x7f02008b;
        public static final int kq_im_footer_photograph = 0x7f02008c;
        public static final int kq_im_ico_add_member = 0x7f02008d;
        public static final int kq_im_ico_alarm = 0x7f02008e;
        public static final int kq_im_ico_face = 0x7f02008f;
        public static final int kq_im_ico_face_blue = 0x7f020090;
        public static final int kq_im_ico_face_yellow = 0x7f020091;
        public static final int kq_im_ico_keybord = 0x7f020092;
        public static final int kq_im_ico_mike = 0x7f020093;
        public static final int kq_im_ico_more = 0x7f020094;
        public static final int kq_im_ico_pen = 0x7f020095;
        public static final int kq_im_ico_talk_arrow_others = 0x7f020096;
        public static final int kq_im_ico_talk_arrow_self = 0x7f020097;
        public static final int kq_im_ico_unread = 0x7f020098;
        public static final int kq_im_ico_voice = 0x7f020099;
        public static final int kq_im_ico_voice_self = 0x7f02009a;
        public static final int kq_im_talk_bg_others = 0x7f02009b;
        public static final int kq_im_talk_bg_self = 0x7f02009c;
        public static final int kq_im_voice_tip = 0x7f02009d;
        public static final int kq_list_divider = 0x7f02009e;
        public static final int kq_loading_20x20 = 0x7f02009f;
        public static final int kq_main_bg = 0x7f0200a0;
        public static final int kq_msg_body = 0x7f0200a1;
        public static final int kq_msg_body_nomal = 0x7f0200a2;
        public static final int kq_msg_body_top = 0x7f0200a3;
        public static final int kq_msg_btn_add = 0x7f0200a4;
        public static final int kq_msg_btn_talk = 0x7f0200a5;
        public static final int kq_msg_check = 0x7f0200a6;
        public static final int kq_msg_content = 0x7f0200a7;
        public static final int kq_msg_count = 0x7f0200a8;
        public static final int kq_msg_del = 0x7f0200a9;
        public static final int kq_msg_head_im_group = 0x7f0200aa;
        public static final int kq_msg_ico_check = 0x7f0200ab;
        public static final int kq_msg_ico_count = 0x7f0200ac;
        public static final int kq_msg_ico_del = 0x7f0200ad;
        public static final int kq_msg_ico_left_arrow = 0x7f0200ae;
        public static final int kq_msg_ico_top = 0x7f0200af;
        public static final int kq_msg_ico_top_pressed = 0x7f0200b0;
        public static final int kq_msg_item_line = 0x7f0200b1;
        public static final int kq_msg_page_top_bg = 0x7f0200b2;
        public static final int kq_msg_page_top_homepage_bg = 0x7f0200b3;
        public static final int kq_msg_top = 0x7f0200b4;
        public static final int kq_one_day_bg = 0x7f0200b5;
        public static final int kq_one_day_title = 0x7f0200b6;
        public static final int kq_oneday_bg = 0x7f0200b7;
        public static final int kq_page_bg = 0x7f0200b8;
        public static final int kq_page_exchange = 0x7f0200b9;
        public static final int kq_page_ico_addr = 0x7f0200ba;
        public static final int kq_page_ico_day = 0x7f0200bb;
        public static final int kq_page_ico_exchange_2 = 0x7f0200bc;
        public static final int kq_page_ico_link = 0x7f0200bd;
        public static final int kq_page_ico_mail = 0x7f0200be;
        public static final int kq_page_ico_other = 0x7f0200bf;
        public static final int kq_page_ico_phone = 0x7f0200c0;
        public static final int kq_page_ico_short_msg = 0x7f0200c1;
        public static final int kq_page_info_item_line = 0x7f0200c2;
        public static final int kq_page_lv_0 = 0x7f0200c3;
        public static final int kq_popup = 0x7f0200c4;
        public static final int kq_progress = 0x7f0200c5;
        public static final int kq_right_line = 0x7f0200c6;
        public static final int kq_search_bar_edit_bg = 0x7f0200c7;
        public static final int kq_search_edit_bg = 0x7f0200c8;
        public static final int kq_setting_content = 0x7f0200c9;
        public static final int kq_setting_content_bg = 0x7f0200ca;
        public static final int kq_setting_line_hor = 0x7f0200cb;
        public static final int kq_tip_name = 0x7f0200cc;
        public static final int kq_top_select_bg = 0x7f0200cd;
        public static final int kq_ui_badge_blue = 0x7f0200ce;
        public static final int kq_ui_badge_coral = 0x7f0200cf;
        public static final int kq_ui_badge_green = 0x7f0200d0;
        public static final int kq_ui_badge_turquoise = 0x7f0200d1;
        public static final int kq_ui_badge_yellow = 0x7f0200d2;
        public static final int kq_ui_bg_slider_up = 0x7f0200d3;
        public static final int kq_ui_checkbox = 0x7f0200d4;
        public static final int kq_ui_confirm = 0x7f0200d5;
        public static final int kq_ui_confirm_btn_line = 0x7f0200d6;
        public static final int kq_ui_confirm_footer = 0x7f0200d7;
        public static final int kq_ui_download_progressbar_outer = 0x7f0200d8;
        public static final int kq_ui_group_selector = 0x7f0200d9;
        public static final int kq_ui_ico_add_msg = 0x7f0200da;
        public static final int kq_ui_ico_add_talk = 0x7f0200db;
        public static final int kq_ui_ico_album = 0x7f0200dc;
        public static final int kq_ui_ico_arrow_east = 0x7f0200dd;
        public static final int kq_ui_ico_arrow_north_grey = 0x7f0200de;
        public static final int kq_ui_ico_arrow_south_black = 0x7f0200df;
        public static final int kq_ui_ico_arrow_south_grey = 0x7f0200e0;
        public static final int kq_ui_ico_arrow_south_title = 0x7f0200e1;
        public static final int kq_ui_ico_big_contact = 0x7f0200e2;
        public static final int kq_ui_ico_big_feed = 0x7f0200e3;
        public static final int kq_ui_ico_big_gcd = 0x7f0200e4;
        public static final int kq_ui_ico_big_im = 0x7f0200e5;
        public static final int kq_ui_ico_big_mail = 0x7f0200e6;
        public static final int kq_ui_ico_big_more = 0x7f0200e7;
        public static final int kq_ui_ico_card_holder = 0x7f0200e8;
        public static final int kq_ui_ico_card_holder_add = 0x7f0200e9;
        public static final int kq_ui_ico_check = 0x7f0200ea;
        public static final int kq_ui_ico_check_false = 0x7f0200eb;
        public static final int kq_ui_ico_check_true = 0x7f0200ec;
        public static final int kq_ui_ico_close = 0x7f0200ed;
        public static final int kq_ui_ico_del = 0x7f0200ee;
        public static final int kq_ui_ico_folder_blue = 0x7f0200ef;
        public static final int kq_ui_ico_folder_g = 0x7f0200f0;
        public static final int kq_ui_ico_member = 0x7f0200f1;
        public static final int kq_ui_ico_page_setting = 0x7f0200f2;
        public static final int kq_ui_ico_pager_del = 0x7f0200f3;
        public static final int kq_ui_ico_pager_end = 0x7f0200f4;
        public static final int kq_ui_ico_pager_end_disabled = 0x7f0200f5;
        public static final int kq_ui_ico_pager_first = 0x7f0200f6;
        public static final int kq_ui_ico_pager_first_disabled = 0x7f0200f7;
        public static final int kq_ui_ico_pager_next = 0x7f0200f8;
        public static final int kq_ui_ico_pager_next_disabled = 0x7f0200f9;
        public static final int kq_ui_ico_pager_prev = 0x7f0200fa;
        public static final int kq_ui_ico_pager_prev_disabled = 0x7f0200fb;
        public static final int kq_ui_ico_person_search = 0x7f0200fc;
        public static final int kq_ui_ico_point_green = 0x7f0200fd;
        public static final int kq_ui_ico_point_grey = 0x7f0200fe;
        public static final int kq_ui_ico_search = 0x7f0200ff;
        public static final int kq_ui_ico_search_clear = 0x7f020100;
        public static final int kq_ui_ico_small_contact = 0x7f020101;
        public static final int kq_ui_ico_small_gcd = 0x7f020102;
        public static final int kq_ui_ico_small_im = 0x7f020103;
        public static final int kq_ui_ico_small_mail = 0x7f020104;
        public static final int kq_ui_ico_small_others = 0x7f020105;
        public static final int kq_ui_ico_title_shadow = 0x7f020106;
        public static final int kq_ui_ico_upload_g = 0x7f020107;
        public static final int kq_ui_input = 0x7f020108;
        public static final int kq_ui_item = 0x7f020109;
        public static final int kq_ui_mask = 0x7f02010a;
        public static final int kq_ui_pager_end = 0x7f02010b;
        public static final int kq_ui_pager_first = 0x7f02010c;
        public static final int kq_ui_pager_next = 0x7f02010d;
        public static final int kq_ui_pager_prev = 0x7f02010e;
        public static final int kq_ui_progress_hor = 0x7f02010f;
        public static final int kq_ui_progress_hor_green = 0x7f020110;
        public static final int kq_ui_tag = 0x7f020111;
        public static final int kq_yellow_daku = 0x7f020112;
        public static final int kq_yellow_fadai = 0x7f020113;
        public static final int kq_yellow_fennu = 0x7f020114;
        public static final int kq_yellow_haixiu = 0x7f020115;
        public static final int kq_yellow_han = 0x7f020116;
        public static final int kq_yellow_jingya = 0x7f020117;
        public static final int kq_yellow_koushui = 0x7f020118;
        public static final int kq_yellow_shuai = 0x7f020119;
        public static final int kq_yellow_weixiao = 0x7f02011a;
        public static final int kq_yellow_yiwen = 0x7f02011b;
        public static final int kq_yellow_zhuakuang = 0x7f02011c;
        public static final int kq_yellow_ziya = 0x7f02011d;
        public static final int library_base_empty_photo = 0x7f02011e;
        /**  加载条
         */
        public static final int loading_47x47 = 0x7f02011f;
        public static final int openmenu_item_bg = 0x7f020120;
        public static final int rotate_loading = 0x7f020121;
        public static final int tip_big = 0x7f020122;
        public static final int tip_big_blue = 0x7f020123;
        public static final int tip_big_mult = 0x7f020124;
        public static final int tip_button_normal = 0x7f020125;
        public static final int tip_button_pressed = 0x7f020126;
        public static final int tip_circle = 0x7f020127;
        public static final int tip_ico_human = 0x7f020128;
        public static final int tip_large = 0x7f020129;
        public static final int tip_location = 0x7f02012a;
        public static final int tip_retract = 0x7f02012b;
        public static final int tip_search = 0x7f02012c;
        public static final int tip_small = 0x7f02012d;
        public static final int trans = 0x7f02012e;
        public static final int ui_checkbox = 0x7f02012f;
        public static final int ui_confirm_btn_line = 0x7f020130;
        public static final int ui_confirm_footer = 0x7f020131;
        public static final int ui_ico_arrow_north_grey = 0x7f020132;
        public static final int ui_ico_arrow_south_grey = 0x7f020133;
        public static final int ui_ico_check_disable = 0x7f020134;
        public static final int ui_ico_check_false = 0x7f020135;
        public static final int ui_ico_check_part = 0x7f020136;
        public static final int ui_ico_check_true = 0x7f020137;
        public static final int ui_ico_point_green = 0x7f020138;
        public static final int ui_ico_point_grey = 0x7f020139;
        public static final int ui_ico_radio_checked = 0x7f02013a;
        public static final int ui_ico_radio_normal = 0x7f02013b;
        public static final int ui_ico_title_shadow = 0x7f02013c;
        public static final int ui_input = 0x7f02013d;
        public static final int ui_list_divider = 0x7f02013e;
        public static final int ui_list_divider_end = 0x7f02013f;
        public static final int ui_list_divider_end_normal = 0x7f020140;
        public static final int ui_list_divider_end_pressed = 0x7f020141;
        public static final int ui_list_divider_normal = 0x7f020142;
        public static final int ui_list_divider_pressed = 0x7f020143;
        public static final int ui_progress_hor = 0x7f020144;
        public static final int ui_sider_expender = 0x7f020145;
        public static final int ui_sider_expender_close = 0x7f020146;
        public static final int ui_switch_btn = 0x7f020147;
        public static final int ui_switch_btn_pressed = 0x7f020148;
        public static final int ui_switch_buttom = 0x7f020149;
        public static final int ui_switch_frame = 0x7f02014a;
        public static final int ui_switch_mask = 0x7f02014b;
        public static final int wheel_bg = 0x7f02014c;
        public static final int wheel_val = 0x7f02014d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0002;
        public static final int activity_vertical_margin = 0x7f0a0003;
        public static final int menuShadowSize = 0x7f0a0001;
        public static final int menu_offset = 0x7f0a0004;
        public static final int uiConfirmWidth = 0x7f0a0000;
    }
    public static final class id {
        public static final int FILL = 0x7f070014;
        public static final int STROKE = 0x7f070015;
        public static final int action_settings = 0x7f070099;
        public static final int address = 0x7f070049;
        public static final int attBDSignMapView = 0x7f07006f;
        public static final int attBodyFragmentContainer = 0x7f07002f;
        public static final int attConditionsGlue = 0x7f070064;
        public static final int attContent_linearLayout = 0x7f070032;
        public static final int attDetailBody = 0x7f070023;
        public static final int attExpandRowOvertime_textView = 0x7f070058;
        public static final int attHeaderBackBtn = 0x7f070027;
        public static final int attHeaderDropdownFragmentContainer = 0x7f070022;
        public static final int attHeaderFragmentPlaceholder = 0x7f07002e;
        public static final int attHeaderLayout = 0x7f070026;
        public static final int attHeaderRightBtn = 0x7f07002a;
        public static final int attHeaderSearchBtn = 0x7f07002b;
        public static final int attHeaderSlideUp = 0x7f07003f;
        public static final int attHeaderSlideUpBox = 0x7f07003e;
        public static final int attHeaderTitleBox = 0x7f070028;
        public static final int attHeaderTitleTextView = 0x7f070029;
        public static final int attImage = 0x7f070042;
        public static final int attLeftConditionContainer = 0x7f070062;
        public static final int attLeftCondition_imageView = 0x7f070069;
        public static final int attLeftCondition_listView = 0x7f070065;
        public static final int attLeftCondition_relativeLayout = 0x7f070067;
        public static final int attLeftCondition_textView = 0x7f070068;
        public static final int attListViewItem_textView = 0x7f070035;
        public static final int attListViewVal_textView = 0x7f070036;
        public static final int attMenu_listView = 0x7f07003d;
        public static final int attMyAttRows_linearLayout = 0x7f070034;
        public static final int attMyAttScrollView = 0x7f070033;
        public static final int attMyattBeginDate_editText = 0x7f07001f;
        public static final int attMyattConfirmDate_btn = 0x7f070021;
        public static final int attMyattEndDate_editText = 0x7f070020;
        public static final int attMyattUnlimitDates_textView = 0x7f07001e;
        public static final int attNoData_textView = 0x7f070040;
        public static final int attPopUp_textView = 0x7f070072;
        public static final int attRightConditionContainer = 0x7f070063;
        public static final int attRightCondition_imageView = 0x7f07006c;
        public static final int attRightCondition_relativeLayout = 0x7f07006a;
        public static final int attRightCondition_textView = 0x7f07006b;
        public static final int attRowBody = 0x7f070057;
        public static final int attSearchDates_linearLayout = 0x7f07001d;
        public static final int attSearchDropdownBox = 0x7f070061;
        public static final int attSearchDropdownFragmentContainer = 0x7f070031;
        public static final int attSearchTitleBox = 0x7f070066;
        public static final int attSignBtn = 0x7f070070;
        public static final int attSignContent = 0x7f07006e;
        public static final int att_staff_name_autoCompleteTextView = 0x7f070018;
        public static final int auto = 0x7f07000e;
        public static final int bottom = 0x7f07000f;
        public static final int chbSelect = 0x7f07008c;
        public static final int code_list = 0x7f070089;
        public static final int commonProgressBar = 0x7f070074;
        public static final int commonProgressText = 0x7f070073;
        public static final int confirmBtn = 0x7f070045;
        public static final int confirmCancel = 0x7f07007f;
        public static final int confirmOk = 0x7f070080;
        public static final int datePicker = 0x7f070076;
        public static final int dateTextView = 0x7f070025;
        public static final int datescroller = 0x7f070081;
        public static final int datetimeScroller = 0x7f07007d;
        public static final int day = 0x7f07007c;
        public static final int deptTextView = 0x7f070024;
        public static final int drawer = 0x7f07002d;
        public static final int horizontal = 0x7f070016;
        public static final int hour = 0x7f070078;
        public static final int imLayout = 0x7f070088;
        public static final int ivExEc = 0x7f07008b;
        public static final int ivIcon = 0x7f07008d;
        public static final int kqMenuBtn = 0x7f07003c;
        public static final int kqMenuBtnFragmentPlaceholder = 0x7f070030;
        public static final int kqMenuItemMyatt = 0x7f070039;
        public static final int kqMenuItemPosition = 0x7f07003a;
        public static final int kqMenuItemSetting = 0x7f07003b;
        public static final int kqMenuItemSign = 0x7f070038;
        public static final int kqMenuList = 0x7f070037;
        public static final int left = 0x7f070010;
        public static final int loadingIcon = 0x7f070075;
        public static final int locationText = 0x7f070043;
        public static final int mailCount = 0x7f070084;
        public static final int mailFlag = 0x7f070083;
        public static final int mailLayout = 0x7f070082;
        public static final int mapView = 0x7f070046;
        public static final int mdActiveViewPosition = 0x7f070005;
        public static final int mdContent = 0x7f070000;
        public static final int mdMenu = 0x7f070001;
        public static final int md__content = 0x7f070002;
        public static final int md__drawer = 0x7f070004;
        public static final int md__menu = 0x7f070003;
        public static final int middle = 0x7f070011;
        public static final int minute = 0x7f070079;
        public static final int month = 0x7f07007b;
        public static final int multiNameOverlay = 0x7f070047;
        public static final int name = 0x7f07004f;
        public static final int oaCount = 0x7f070087;
        public static final int oaFlag = 0x7f070086;
        public static final int oaLayout = 0x7f070085;
        public static final int openmenu_toggle_btn = 0x7f070006;
        public static final int openmenu_unread_flag = 0x7f070007;
        public static final int personNum = 0x7f070050;
        public static final int photoFragContainer = 0x7f070071;
        public static final int retakeBtn = 0x7f070044;
        public static final int right = 0x7f070012;
        public static final int searchCancelBtn = 0x7f070052;
        public static final int searchClear = 0x7f070054;
        public static final int searchEditText = 0x7f070053;
        public static final int searchStaffList = 0x7f070055;
        public static final int settingPostLocationNotify = 0x7f07006d;
        public static final int sigleAddress = 0x7f07004d;
        public static final int sigleToggle = 0x7f07004e;
        public static final int signInAddr = 0x7f07005c;
        public static final int signInAddrBar = 0x7f07005a;
        public static final int signInStatus = 0x7f070059;
        public static final int signInThumbnail = 0x7f07005b;
        public static final int signOutAddr = 0x7f070060;
        public static final int signOutAddrBar = 0x7f07005e;
        public static final int signOutStatus = 0x7f07005d;
        public static final int signOutThumbnail = 0x7f07005f;
        public static final int singleName = 0x7f07004c;
        public static final int singleNameOverlay = 0x7f07004b;
        public static final int slideup = 0x7f07002c;
        public static final int staffName = 0x7f070056;
        public static final int style_search_btn = 0x7f070051;
        public static final int tag_lat = 0x7f07000c;
        public static final int tag_lng = 0x7f07000b;
        public static final int tag_name = 0x7f07000d;
        public static final int tag_popup_type = 0x7f07000a;
        public static final int time = 0x7f070077;
        public static final int toggle = 0x7f07004a;
        public static final int top = 0x7f070013;
        public static final int tvPadding = 0x7f07008a;
        public static final int tvText = 0x7f07008e;
        public static final int tvtmpl = 0x7f070019;
        public static final int uiActionBtn = 0x7f07001c;
        public static final int uiActionSheetBtnsPane = 0x7f07001a;
        public static final int uiActionSheetCancel = 0x7f07001b;
        public static final int uiConfirmCancel = 0x7f070097;
        public static final int uiConfirmContent = 0x7f070096;
        public static final int uiConfirmOk = 0x7f070098;
        public static final int uiConfirmTitle = 0x7f070095;
        public static final int uiUploadCamera = 0x7f070093;
        public static final int uiUploadCancel = 0x7f070094;
        public static final int uiUploadDoc = 0x7f070091;
        public static final int uiUploadGcd = 0x7f07008f;
        public static final int uiUploadLocal = 0x7f070090;
        public static final int uiUploadPic = 0x7f070092;
        public static final int ui_confirm_content = 0x7f070009;
        public static final int ui_confirm_footer = 0x7f07007e;
        public static final int ui_confirm_title = 0x7f070008;
        public static final int ui_content = 0x7f070041;
        public static final int usersBox = 0x7f070048;
        public static final int vertical = 0x7f070017;
        public static final int year = 0x7f07007a;
    }
    public static final class layout {
        public static final int activity_attendance_staff_name_search = 0x7f030000;
        public static final int alpha_overlay = 0x7f030001;
        public static final int alpha_tvtmpl = 0x7f030002;
        public static final int l_actionsheet = 0x7f030003;
        public static final int l_actionsheet_btn = 0x7f030004;
        public static final int l_attendance_dates_condition = 0x7f030005;
        public static final int l_attendance_detail = 0x7f030006;
        public static final int l_attendance_header = 0x7f030007;
        public static final int l_attendance_header_slider_up = 0x7f030008;
        public static final int l_attendance_list = 0x7f030009;
        public static final int l_attendance_list_body = 0x7f03000a;
        public static final int l_attendance_listview_item = 0x7f03000b;
        public static final int l_attendance_loading = 0x7f03000c;
        public static final int l_attendance_menu = 0x7f03000d;
        public static final int l_attendance_menu_btn = 0x7f03000e;
        public static final int l_attendance_menu_dropdown = 0x7f03000f;
        public static final int l_attendance_no_data = 0x7f030010;
        public static final int l_attendance_photo = 0x7f030011;
        public static final int l_attendance_position = 0x7f030012;
        public static final int l_attendance_position_popup_multiperson = 0x7f030013;
        public static final int l_attendance_position_popup_name = 0x7f030014;
        public static final int l_attendance_position_popup_oneperson = 0x7f030015;
        public static final int l_attendance_position_popup_single = 0x7f030016;
        public static final int l_attendance_position_search = 0x7f030017;
        public static final int l_attendance_position_search_list_item = 0x7f030018;
        public static final int l_attendance_row = 0x7f030019;
        public static final int l_attendance_row_expanded = 0x7f03001a;
        public static final int l_attendance_row_expanded_overtime = 0x7f03001b;
        public static final int l_attendance_row_expanded_seg = 0x7f03001c;
        public static final int l_attendance_row_packed = 0x7f03001d;
        public static final int l_attendance_search_dropdown = 0x7f03001e;
        public static final int l_attendance_search_list_condition = 0x7f03001f;
        public static final int l_attendance_search_title = 0x7f030020;
        public static final int l_attendance_setting = 0x7f030021;
        public static final int l_attendance_sign = 0x7f030022;
        public static final int l_attendance_sign_popup = 0x7f030023;
        public static final int l_common_progress = 0x7f030024;
        public static final int l_contact_loading_alert = 0x7f030025;
        public static final int l_datetime_picker_dialog = 0x7f030026;
        public static final int l_datetime_scroller_dialog = 0x7f030027;
        public static final int l_datetimescroller = 0x7f030028;
        public static final int l_loading_alert = 0x7f030029;
        public static final int l_loading_float = 0x7f03002a;
        public static final int l_loading_float_dft = 0x7f03002b;
        public static final int l_openmenu = 0x7f03002c;
        public static final int l_tree = 0x7f03002d;
        public static final int l_tree_item = 0x7f03002e;
        public static final int l_upload_actionsheet = 0x7f03002f;
        public static final int sav_alpha_overlay = 0x7f030030;
        public static final int sav_alpha_tvtmpl = 0x7f030031;
        public static final int ui_confirm = 0x7f030032;
        public static final int ui_confirm_edit = 0x7f030033;
    }
    public static final class menu {
        public static final int main = 0x7f0c0000;
    }
    public static final class raw {
        public static final int detailheader = 0x7f050000;
        public static final int detailview = 0x7f050001;
    }
    public static final class string {
        public static final int alert = 0x7f0b0004;
        public static final int all = 0x7f0b0003;
        public static final int app_name = 0x7f0b0000;
        public static final int attendance_detail = 0x7f0b0005;
        public static final int attendance_location = 0x7f0b0006;
        public static final int attendance_myatt = 0x7f0b0007;
        public static final int attendance_no_data = 0x7f0b0008;
        public static final int attendance_unlimited_dates = 0x7f0b0009;
        public static final int cancel = 0x7f0b000a;
        public static final int config = 0x7f0b000b;
        public static final int confirm = 0x7f0b000c;
        public static final int date_begin = 0x7f0b000d;
        public static final int date_end = 0x7f0b000e;
        public static final int delete = 0x7f0b000f;
        public static final int department_all = 0x7f0b0010;
        public static final int kq_return = 0x7f0b0011;
        public static final int link_error = 0x7f0b0012;
        public static final int loading = 0x7f0b0013;
        public static final int location = 0x7f0b0014;
        public static final int location_autoPost = 0x7f0b0015;
        public static final int location_hide = 0x7f0b0016;
        public static final int location_openMyLocation = 0x7f0b0017;
        public static final int location_requesting = 0x7f0b0018;
        public static final int location_search_noPosition = 0x7f0b0019;
        public static final int location_unkown_address = 0x7f0b001a;
        public static final int network_confirmOpen = 0x7f0b001b;
        public static final int no_network_connection_toast = 0x7f0b0001;
        public static final int overtime = 0x7f0b001c;
        public static final int refresh = 0x7f0b001d;
        public static final int refreshing = 0x7f0b001e;
        public static final int retake = 0x7f0b001f;
        public static final int save_success = 0x7f0b0020;
        public static final int search_queryScope = 0x7f0b0021;
        public static final int setting = 0x7f0b0022;
        public static final int sign = 0x7f0b0023;
        public static final int sign_being = 0x7f0b0024;
        public static final int sign_finished = 0x7f0b0025;
        public static final int sign_in = 0x7f0b0026;
        public static final int sign_in_auto = 0x7f0b0027;
        public static final int sign_in_byAddress_success = 0x7f0b0028;
        public static final int sign_in_byLocation = 0x7f0b0029;
        public static final int sign_in_continue = 0x7f0b002a;
        public static final int sign_in_forbid_byMobile = 0x7f0b002b;
        public static final int sign_in_hhmm = 0x7f0b002c;
        public static final int sign_in_mm = 0x7f0b002d;
        public static final int sign_in_notify = 0x7f0b002e;
        public static final int sign_norecord = 0x7f0b002f;
        public static final int sign_out = 0x7f0b0030;
        public static final int sign_out_auto = 0x7f0b0031;
        public static final int sign_out_byAddress_success = 0x7f0b0032;
        public static final int sign_out_byLocation = 0x7f0b0033;
        public static final int sign_out_timeout = 0x7f0b0034;
        public static final int staff_name = 0x7f0b0035;
        public static final int str_return = 0x7f0b0002;
        public static final int to = 0x7f0b0036;
        public static final int unit_hours = 0x7f0b0037;
        public static final int unit_minutes = 0x7f0b0038;
        public static final int unnormal_absent = 0x7f0b0039;
        public static final int unnormal_early = 0x7f0b003a;
        public static final int unnormal_late = 0x7f0b003b;
        public static final int unnormal_noSIgnIn = 0x7f0b003c;
        public static final int unnormal_noSignOut = 0x7f0b003d;
        public static final int unnormal_overtime = 0x7f0b003e;
        public static final int week_friday = 0x7f0b003f;
        public static final int week_monday = 0x7f0b0040;
        public static final int week_saturday = 0x7f0b0041;
        public static final int week_sunday = 0x7f0b0042;
        public static final int week_thursday = 0x7f0b0043;
        public static final int week_tuesday = 0x7f0b0044;
        public static final int week_wednesday = 0x7f0b0045;
    }
    public static final class style {
        public static final int AlertDialogCustom = 0x7f080004;
        public static final int AppBaseTheme = 0x7f080002;
        public static final int AppTheme = 0x7f080003;
        public static final int Widget = 0x7f080000;
        public static final int Widget_MenuDrawer = 0x7f080001;
        public static final int actionsheet = 0x7f08000c;
        public static final int actionsheetAnimation = 0x7f08000e;
        public static final int actionsheet_item = 0x7f08000d;
        public static final int btn = 0x7f080010;
        public static final int btn_a = 0x7f080012;
        public static final int btn_a_sheet = 0x7f080014;
        public static final int btn_c = 0x7f080011;
        public static final int btn_c_sheet = 0x7f080013;
        public static final int btn_ico = 0x7f08001a;
        public static final int checkbox = 0x7f08000f;
        public static final int confirm = 0x7f080005;
        public static final int confirm_btn = 0x7f08000a;
        public static final int confirm_content = 0x7f080008;
        public static final int confirm_footer = 0x7f080009;
        public static final int confirm_title = 0x7f080006;
        public static final int confirm_title_shadow = 0x7f08000b;
        public static final int confirm_title_text = 0x7f080007;
        public static final int progress = 0x7f08001b;
        public static final int ui_get_pos = 0x7f080015;
        public static final int ui_get_pos_item = 0x7f080016;
        public static final int ui_header = 0x7f080017;
        public static final int ui_header_return = 0x7f080018;
        public static final int ui_title = 0x7f080019;
        public static final int kq_AlertDialogCustom = 0x7f08004d;
        public static final int kq_Dialog_Fullscreen = 0x7f08004e;
        public static final int kq_actionsheet = 0x7f080053;
        public static final int kq_actionsheetAnimation = 0x7f0800cd;
        public static final int kq_actionsheet_item = 0x7f080054;
        public static final int kq_bar_a = 0x7f080024;
        public static final int kq_bar_b = 0x7f080025;
        public static final int kq_bar_c = 0x7f080026;
        public static final int kq_progress = 0x7f080021;
        public static final int kq_progress_moreapp = 0x7f080022;
        public static final int kq_ui_download_progressbar_outer = 0x7f080023;
        public static final int kq_ui_page = 0x7f08001c;
        public static final int kq_ui_page_ui_content = 0x7f08001d;
        public static final int kq_ui_header = 0x7f08001e;
        public static final int kq_ui_title = 0x7f08001f;
        public static final int kq_ui_input = 0x7f080020;
        public static final int kq_ui_list = 0x7f080027;
        public static final int kq_ui_item = 0x7f080028;
        public static final int kq_ui_list_item_tag = 0x7f080029;
        public static final int kq_ui_list_item_head = 0x7f08002a;
        public static final int kq_ui_list_item_card_holder = 0x7f08002b;
        public static final int kq_ui_list_item_card_holder_add = 0x7f08002c;
        public static final int kq_ui_list_item_title = 0x7f08002d;
        public static final int kq_ui_list_item_txt = 0x7f08002e;
        public static final int kq_ui_get_pos = 0x7f08002f;
        public static final int kq_ui_get_pos_item = 0x7f080030;
        public static final int kq_ui_pager_btn = 0x7f080031;
        public static final int kq_footer_main = 0x7f080032;
        public static final int kq_footer_main_btn = 0x7f080033;
        public static final int kq_footer_main_badge = 0x7f080034;
        public static final int kq_btn = 0x7f080035;
        public static final int kq_btn_a = 0x7f080036;
        public static final int kq_btn_b = 0x7f080037;
        public static final int kq_btn_c = 0x7f080038;
        public static final int kq_btn_c_dark = 0x7f080039;
        public static final int kq_btn_g = 0x7f08003a;
        public static final int kq_btn_r = 0x7f08003b;
        public static final int kq_btn_toggle = 0x7f08003c;
        public static final int kq_btn_ico = 0x7f08003d;
        public static final int kq_btn_group = 0x7f08003e;
        public static final int kq_btn_group_btn_b_first = 0x7f08003f;
        public static final int kq_btn_group_btn_b_end = 0x7f080040;
        public static final int kq_btn_group_btn_c_first = 0x7f080041;
        public static final int kq_btn_group_btn_c_end = 0x7f080042;
        public static final int kq_checkbox = 0x7f080043;
        public static final int search_bar = 0x7f080044;
        public static final int search_bar_edit = 0x7f080045;
        public static final int search_bar_text = 0x7f080046;
        public static final int search_bar_clear = 0x7f080047;
        public static final int search_bar_clear_ico = 0x7f080048;
        public static final int kq_confirm = 0x7f080049;
        public static final int kq_confirm_title = 0x7f08004a;
        public static final int kq_confirm_title_shadow = 0x7f08004b;
        public static final int kq_confirm_title_text = 0x7f08004c;
        public static final int kq_confirm_content = 0x7f08004f;
        public static final int kq_confirm_footer = 0x7f080050;
        public static final int kq_confirm_btn = 0x7f080051;
        public static final int kq_mask = 0x7f080052;
        public static final int kq_footer_apps_bar = 0x7f080055;
        public static final int kq_footer_apps_row = 0x7f080056;
        public static final int kq_footer_apps_item = 0x7f080057;
        public static final int kq_footer_app = 0x7f080058;
        public static final int kq_footer_app_im = 0x7f080059;
        public static final int kq_footer_apps_text = 0x7f08005a;
        public static final int ui_setting = 0x7f08005b;
        public static final int ui_setting_item = 0x7f08005c;
        public static final int ui_setting_item_text = 0x7f08005d;
        public static final int ui_setting_item_text_grey = 0x7f08005e;
        public static final int ui_setting_item_arrow = 0x7f08005f;
        public static final int kq_msg_page_top = 0x7f080060;
        public static final int kq_msg_page_top_homepage = 0x7f080061;
        public static final int kq_msg_page_top_body_homepage = 0x7f080062;
        public static final int kq_msg_page_top_head_homepage = 0x7f080063;
        public static final int kq_msg_page_top_add_homepage = 0x7f080064;
        public static final int kq_msg_page_top_bg = 0x7f080065;
        public static final int kq_msg_page_top_body = 0x7f080066;
        public static final int kq_msg_page_top_head = 0x7f080067;
        public static final int kq_msg_page_top_member = 0x7f080068;
        public static final int kq_msg_page_top_txt = 0x7f080069;
        public static final int kq_msg_page_top_email = 0x7f08006a;
        public static final int kq_msg_page_top_name = 0x7f08006b;
        public static final int kq_msg_page_top_pos = 0x7f08006c;
        public static final int kq_msg_page_top_addr = 0x7f08006d;
        public static final int kq_msg_page_top_add = 0x7f08006e;
        public static final int kq_msg_page_top_talk = 0x7f08006f;
        public static final int kq_msg_body = 0x7f080070;
        public static final int kq_msg_list = 0x7f080071;
        public static final int kq_msg_item = 0x7f080072;
        public static final int kq_msg_top = 0x7f080073;
        public static final int kq_msg_unread = 0x7f080074;
        public static final int kq_msg_type = 0x7f080075;
        public static final int kq_msg_type_mail = 0x7f080076;
        public static final int kq_msg_type_im = 0x7f080077;
        public static final int kq_msg_type_gcd = 0x7f080078;
        public static final int kq_msg_type_contact = 0x7f080079;
        public static final int kq_msg_type_others = 0x7f08007a;
        public static final int kq_msg_content = 0x7f08007b;
        public static final int kq_msg_content_ico = 0x7f08007f;
        public static final int kq_msg_content_ico_check = 0x7f080080;
        public static final int kq_msg_content_ico_del = 0x7f080081;
        public static final int kq_msg_content_del = 0x7f08007e;
        public static final int kq_msg_content_check = 0x7f08007d;
        public static final int kq_msg_content_arrow = 0x7f08007c;
        public static final int kq_msg_content_head = 0x7f080082;
        public static final int kq_msg_content_title_wrap = 0x7f080083;
        public static final int kq_msg_content_title = 0x7f080084;
        public static final int kq_msg_content_count = 0x7f080085;
        public static final int kq_msg_content_brief = 0x7f080086;
        public static final int kq_msg_content_date = 0x7f080087;
        public static final int kq_page_exchange = 0x7f080088;
        public static final int kq_page_exchange_ico = 0x7f080089;
        public static final int kq_page_exchange_txt = 0x7f08008a;
        public static final int kq_page_lv = 0x7f08008b;
        public static final int kq_page_setting = 0x7f08008c;
        public static final int kq_page_info = 0x7f08008d;
        public static final int kq_page_info_item = 0x7f08008e;
        public static final int kq_page_info_type = 0x7f08008f;
        public static final int kq_page_info_type_day = 0x7f080092;
        public static final int kq_page_info_type_link = 0x7f080093;
        public static final int kq_page_info_type_mail = 0x7f080091;
        public static final int kq_page_info_type_phone = 0x7f080090;
        public static final int kq_page_info_shortmsg = 0x7f080096;
        public static final int kq_page_info_type_other = 0x7f080095;
        public static final int kq_page_info_type_pos = 0x7f080094;
        public static final int kq_page_info_box = 0x7f080097;
        public static final int kq_page_info_row = 0x7f080098;
        public static final int kq_page_info_txt = 0x7f080099;
        public static final int kq_page_info_txt_content = 0x7f08009a;
        public static final int kq_page_info_txt_new = 0x7f08009b;
        public static final int kq_page_info_txt_name = 0x7f08009c;
        public static final int kq_im_chat_detail_item = 0x7f08009d;
        public static final int kq_im_chat_detail_item_head = 0x7f08009e;
        public static final int kq_im_chat_detail_item_head_others = 0x7f08009f;
        public static final int kq_im_chat_detail_item_head_self = 0x7f0800a0;
        public static final int kq_im_chat_detail_item_head_self_hide = 0x7f0800a1;
        public static final int kq_im_chat_detail_time = 0x7f0800a2;
        public static final int kq_im_chat_content_wrap = 0x7f0800a3;
        public static final int kq_im_chat_detail_name = 0x7f0800a4;
        public static final int kq_im_chat_detail_content = 0x7f0800a5;
        public static final int kq_im_chat_detail_content_others = 0x7f0800a6;
        public static final int kq_im_chat_detail_content_self = 0x7f0800a7;
        public static final int kq_im_chat_detail_content_txt = 0x7f0800a8;
        public static final int kq_im_chat_detail_content_txt_others = 0x7f0800a9;
        public static final int kq_im_chat_detail_content_txt_self = 0x7f0800aa;
        public static final int kq_im_chat_detail_share_txt = 0x7f0800ab;
        public static final int kq_im_chat_detail_share_file = 0x7f0800ac;
        public static final int kq_im_chat_detail_share_size = 0x7f0800ad;
        public static final int kq_im_btn = 0x7f0800ae;
        public static final int kq_im_btn_mike = 0x7f0800af;
        public static final int kq_im_btn_face = 0x7f0800b0;
        public static final int kq_im_btn_more = 0x7f0800b1;
        public static final int kq_im_btn_keybord = 0x7f0800b2;
        public static final int kq_im_edit_wrap = 0x7f0800b3;
        public static final int kq_im_edit_text = 0x7f0800b4;
        public static final int kq_im_alarm = 0x7f0800b5;
        public static final int kq_im_unread = 0x7f0800b6;
        public static final int kq_im_footer_default = 0x7f0800b7;
        public static final int kq_im_footer_face_wrap = 0x7f0800b8;
        public static final int kq_im_footer_face = 0x7f0800b9;
        public static final int kq_im_footer_face_content = 0x7f0800ba;
        public static final int kq_im_footer_face_nav_group = 0x7f0800bb;
        public static final int kq_im_footer_face_nav = 0x7f0800bc;
        public static final int kq_im_footer_face_bar = 0x7f0800bd;
        public static final int kq_im_footer_face_btn_group = 0x7f0800be;
        public static final int kq_im_footer_nav_btn = 0x7f0800bf;
        public static final int kq_im_more_group_members = 0x7f0800c0;
        public static final int kq_im_more_members = 0x7f0800c1;
        public static final int kq_im_more_member = 0x7f0800c2;
        public static final int kq_im_more_head = 0x7f0800c3;
        public static final int kq_im_more_name = 0x7f0800c4;
        public static final int kq_more_app = 0x7f0800c5;
        public static final int kq_more_app_img = 0x7f0800c6;
        public static final int kq_more_app_name = 0x7f0800c7;
        public static final int kq_more_app_box = 0x7f0800c8;
        public static final int kq_more_app_mask = 0x7f0800c9;
        public static final int kq_more_app_close = 0x7f0800ca;
        public static final int kq_intro_title = 0x7f0800cb;
        public static final int kq_intro_img = 0x7f0800cc;
    }
    public static final class styleable {
        /**  Per-child layout information associated with FlowLayout.
         */
        public static final int[] FlowLayout_LayoutParams = {
            0x7f01001e,
            0x7f01001f,
            0x7f010020
        };
        public static final int[] FlowLayout = {
            0x7f01001a,
            0x7f01001b,
            0x7f01001c,
            0x7f01001d
        };
        public static final int[] MenuDrawer = {
            0x7f010001,
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b
        };
        public static final int[] RoundProgressBar = {
            0x7f010012,
            0x7f010013,
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017,
            0x7f010018,
            0x7f010019
        };
        public static final int[] SlidingLayer = {
            0x7f01000c,
            0x7f01000d,
            0x7f01000e,
            0x7f01000f,
            0x7f010010,
            0x7f010011
        };
        public static final int SlidingLayer_closeOnTapEnabled = 2;
        public static final int SlidingLayer_offsetWidth = 4;
        public static final int SlidingLayer_openOnTapEnabled = 3;
        public static final int SlidingLayer_shadowDrawable = 0;
        public static final int SlidingLayer_shadowWidth = 1;
        public static final int SlidingLayer_stickTo = 5;
        public static final int FlowLayout_debugDraw = 3;
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_layout_orientation = 2;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int MenuDrawer_mdActiveIndicator = 3;
        public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
        public static final int MenuDrawer_mdContentBackground = 0;
        public static final int MenuDrawer_mdDropShadow = 7;
        public static final int MenuDrawer_mdDropShadowColor = 6;
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        public static final int MenuDrawer_mdDropShadowSize = 5;
        public static final int MenuDrawer_mdMaxAnimationDuration = 10;
        public static final int MenuDrawer_mdMenuBackground = 1;
        public static final int MenuDrawer_mdMenuSize = 2;
        public static final int MenuDrawer_mdTouchBezelSize = 8;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
    }
}
