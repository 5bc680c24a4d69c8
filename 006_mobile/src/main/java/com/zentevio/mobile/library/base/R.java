package com.zentevio.mobile.library.base;

public final class R {
    public static final class anim {
        public static final int enter_down_to_up = 0x7f040000;
        public static final int enter_left_right = 0x7f040001;
        public static final int enter_right_left = 0x7f040002;
        public static final int enter_up_to_down = 0x7f040003;
        public static final int exit_down_to_up = 0x7f040004;
        public static final int exit_left_to_right = 0x7f040005;
        public static final int exit_right_left = 0x7f040006;
        public static final int exit_up_to_down = 0x7f040007;
        public static final int overview_close = 0x7f040008;
        public static final int overview_open = 0x7f040009;
        public static final int push_up_in = 0x7f04000a;
        public static final int push_up_out = 0x7f04000b;
        public static final int rotate_counterclockwise = 0x7f04000c;
        public static final int rotate_counterclockwise_reverse = 0x7f04000d;
    }

    public static final class array {
        public static final int logPopup = 0x7f0a0000;
        public static final int priorityPopup = 0x7f0a0002;
        public static final int progressPopup = 0x7f0a0001;
    }

    public static final class attr {
        public static final int debugDraw = 0x7f010029;
        public static final int horizontalSpacing = 0x7f010026;
        public static final int layout_horizontalSpacing = 0x7f01002b;
        public static final int layout_newLine = 0x7f01002a;
        public static final int layout_orientation = 0x7f010028;
        public static final int layout_verticalSpacing = 0x7f01002c;
        public static final int max = 0x7f010023;
        public static final int roundColor = 0x7f01001e;
        public static final int roundProgressColor = 0x7f01001f;
        public static final int roundWidth = 0x7f010020;
        public static final int style = 0x7f010025;
        public static final int textColor = 0x7f010021;
        public static final int textIsDisplayable = 0x7f010024;
        public static final int textSize = 0x7f010022;
        public static final int verticalSpacing = 0x7f010027;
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
        public static final int menuShadowColor = 0x7f060010;
        public static final int openmenu_bg = 0x7f060002;
        public static final int openmenu_pressed_bg = 0x7f060001;
        public static final int test = 0x7f06000e;
        public static final int transparent = 0x7f060003;
        public static final int turquoise = 0x7f06000b;
        public static final int white = 0x7f060007;
    }

    public static final class dimen {
        public static final int menuShadowSize = 0x7f090002;
        public static final int uiConfirmWidth = 0x7f090001;
    }

    public static final class drawable {
        public static final int alpha_normal = 0x7f020000;
        public static final int alpha_overlay_toast_bg = 0x7f020001;
        public static final int alpha_pressed = 0x7f020002;
        public static final int btn_a = 0x7f020059;
        public static final int btn_c = 0x7f02005b;
        public static final int btn_img = 0x7f02005c;
        public static final int btn_return = 0x7f02005d;
        public static final int btn_sider_expender_normal = 0x7f02005e;
        public static final int btn_sider_expender_open_normal = 0x7f02005f;
        public static final int btn_sider_expender_open_pressed = 0x7f020060;
        public static final int btn_sider_expender_pressed = 0x7f020061;
        public static final int cd_big_img_1 = 0x7f020062;
        public static final int com_ttshrk_view_scroll_picker_background = 0x7f020063;
        public static final int com_ttshrk_view_scroll_picker_bar = 0x7f020064;
        public static final int confirm_btn = 0x7f020065;
        public static final int contact_get_pos = 0x7f020066;
        public static final int dfimg = 0x7f020067;
        public static final int ext_audio = 0x7f020068;
        public static final int ext_csv = 0x7f020069;
        public static final int ext_default = 0x7f02006a;
        public static final int ext_doc = 0x7f02006b;
        public static final int ext_grid = 0x7f02006c;
        public static final int ext_pdf = 0x7f02006d;
        public static final int ext_ppt = 0x7f02006e;
        public static final int ext_rar = 0x7f02006f;
        public static final int ext_txt = 0x7f020070;
        public static final int ext_vcf = 0x7f020071;
        public static final int ext_video = 0x7f020072;
        public static final int ext_xls = 0x7f020073;
        public static final int ico_badge = 0x7f020074;
        public static final int ico_drop_im = 0x7f020075;
        public static final int ico_drop_mail = 0x7f020076;
        public static final int ico_drop_oa = 0x7f020077;
        public static final int ico_mail = 0x7f020078;
        public static final int library_base_empty_photo = 0x7f020079;
        public static final int loading_47x47 = 0x7f02007a;
        public static final int openmenu_item_bg = 0x7f02007b;
        public static final int rotate_loading = 0x7f02007c;
        public static final int trans = 0x7f02007e;
        public static final int ui_checkbox = 0x7f020080;
        public static final int ui_confirm_btn_line = 0x7f020081;
        public static final int ui_confirm_footer = 0x7f020082;
        public static final int ui_ico_arrow_north_grey = 0x7f020085;
        public static final int ui_ico_arrow_south_grey = 0x7f020086;
        public static final int ui_ico_check_disable = 0x7f020088;
        public static final int ui_ico_check_false = 0x7f020089;
        public static final int ui_ico_check_part = 0x7f02008a;
        public static final int ui_ico_check_true = 0x7f02008b;
        public static final int ui_ico_point_green = 0x7f02008c;
        public static final int ui_ico_point_grey = 0x7f02008d;
        public static final int ui_ico_radio_checked = 0x7f02008e;
        public static final int ui_ico_radio_normal = 0x7f02008f;
        public static final int ui_ico_title_shadow = 0x7f020090;
        public static final int ui_input = 0x7f020091;
        public static final int ui_list_divider = 0x7f020092;
        public static final int ui_list_divider_end = 0x7f020093;
        public static final int ui_list_divider_end_normal = 0x7f020094;
        public static final int ui_list_divider_end_pressed = 0x7f020095;
        public static final int ui_list_divider_normal = 0x7f020096;
        public static final int ui_list_divider_pressed = 0x7f020097;
        public static final int ui_progress_hor = 0x7f020098;
        public static final int ui_sider_expender = 0x7f02009b;
        public static final int ui_sider_expender_close = 0x7f02009c;
        public static final int ui_switch_btn = 0x7f02009d;
        public static final int ui_switch_btn_pressed = 0x7f02009e;
        public static final int ui_switch_buttom = 0x7f02009f;
        public static final int ui_switch_frame = 0x7f0200a0;
        public static final int ui_switch_mask = 0x7f0200a1;
        public static final int wheel_bg = 0x7f0200a2;
        public static final int wheel_val = 0x7f0200a3;
    }

    public static final class id {
        public static final int FILL = 0x7f07001b;
        public static final int STROKE = 0x7f07001a;
        public static final int chbSelect = 0x7f0700dc;
        public static final int code_list = 0x7f0700d9;
        public static final int commonProgressBar = 0x7f0700c5;
        public static final int commonProgressText = 0x7f0700c4;
        public static final int confirmCancel = 0x7f0700cf;
        public static final int confirmOk = 0x7f0700d0;
        public static final int datePicker = 0x7f0700c7;
        public static final int datescroller = 0x7f0700d1;
        public static final int datetimeScroller = 0x7f0700ce;
        public static final int day = 0x7f0700cd;
        public static final int horizontal = 0x7f07000c;
        public static final int hour = 0x7f0700c9;
        public static final int imLayout = 0x7f0700d8;
        public static final int ivExEc = 0x7f0700db;
        public static final int ivIcon = 0x7f0700dd;
        public static final int loadingIcon = 0x7f0700c6;
        public static final int mailCount = 0x7f0700d4;
        public static final int mailFlag = 0x7f0700d3;
        public static final int mailLayout = 0x7f0700d2;
        public static final int minute = 0x7f0700ca;
        public static final int month = 0x7f0700cc;
        public static final int oaCount = 0x7f0700d7;
        public static final int oaFlag = 0x7f0700d6;
        public static final int oaLayout = 0x7f0700d5;
        public static final int openmenu_toggle_btn = 0x7f07001c;
        public static final int openmenu_unread_flag = 0x7f07001d;
        public static final int time = 0x7f0700c8;
        public static final int tvPadding = 0x7f0700da;
        public static final int tvText = 0x7f0700de;
        public static final int tvtmpl = 0x7f070027;
        public static final int uiActionBtn = 0x7f07002a;
        public static final int uiActionSheetBtnsPane = 0x7f070028;
        public static final int uiActionSheetCancel = 0x7f070029;
        public static final int uiConfirmCancel = 0x7f0700e8;
        public static final int uiConfirmContent = 0x7f0700e7;
        public static final int uiConfirmOk = 0x7f0700e9;
        public static final int uiConfirmTitle = 0x7f0700e6;
        public static final int uiUploadCamera = 0x7f0700e3;
        public static final int uiUploadCancel = 0x7f0700e4;
        public static final int uiUploadDoc = 0x7f0700e1;
        public static final int uiUploadGcd = 0x7f0700df;
        public static final int uiUploadLocal = 0x7f0700e0;
        public static final int uiUploadPic = 0x7f0700e2;
        public static final int ui_confirm_content = 0x7f070043;
        public static final int ui_confirm_footer = 0x7f070044;
        public static final int ui_confirm_title = 0x7f0700e5;
        public static final int vertical = 0x7f07000d;
        public static final int year = 0x7f0700cb;
    }

    public static final class layout {
        public static final int alpha_overlay = 0x7f030000;
        public static final int alpha_tvtmpl = 0x7f030001;
        public static final int l_actionsheet = 0x7f030002;
        public static final int l_actionsheet_btn = 0x7f030003;
        public static final int l_common_progress = 0x7f03003a;
        public static final int l_contact_loading_alert = 0x7f03003b;
        public static final int l_datetime_picker_dialog = 0x7f03003c;
        public static final int l_datetime_scroller_dialog = 0x7f03003d;
        public static final int l_datetimescroller = 0x7f03003e;
        public static final int l_loading_alert = 0x7f03003f;
        public static final int l_loading_float = 0x7f030040;
        public static final int l_loading_float_dft = 0x7f030041;
        public static final int l_openmenu = 0x7f030042;
        public static final int l_tree = 0x7f030043;
        public static final int l_tree_item = 0x7f030044;
        public static final int l_upload_actionsheet = 0x7f030045;
        public static final int sav_alpha_overlay = 0x7f030046;
        public static final int sav_alpha_tvtmpl = 0x7f030047;
        public static final int ui_confirm = 0x7f030048;
        public static final int ui_confirm_edit = 0x7f030049;
    }

    public static final class raw {
        public static final int detailheader = 0x7f050000;
        public static final int detailview = 0x7f050001;
    }

    public static final class string {
        public static final int all = 0x7f0b0003;
        public static final int app_name = 0x7f0b0000;
        public static final int no_network_connection_toast = 0x7f0b0001;
        public static final int str_return = 0x7f0b0002;
    }

    public static final class style {
        public static final int AlertDialogCustom = 0x7f080004;
        public static final int AppBaseTheme = 0x7f080002;
        public static final int AppTheme = 0x7f080003;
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
    }

    public static final class styleable {
        public static final int[] FlowLayout = {
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029
        };
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 0x00000001;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0x00000000;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 0x00000002;
        public static final int FlowLayout_debugDraw = 0x00000003;
        public static final int FlowLayout_horizontalSpacing = 0x00000000;
        public static final int FlowLayout_layout_orientation = 0x00000002;
        public static final int FlowLayout_verticalSpacing = 0x00000001;
        public static final int[] FlowLayout_LayoutParams = { 0x7f01002a, 0x7f01002b, 0x7f01002c };
        public static final int RoundProgressBar_max = 0x00000005;
        public static final int RoundProgressBar_roundColor = 0x00000000;
        public static final int RoundProgressBar_roundProgressColor = 0x00000001;
        public static final int RoundProgressBar_roundWidth = 0x00000002;
        public static final int RoundProgressBar_style = 0x00000007;
        public static final int RoundProgressBar_textColor = 0x00000003;
        public static final int RoundProgressBar_textIsDisplayable = 0x00000006;
        public static final int RoundProgressBar_textSize = 0x00000004;
        public static final int[] RoundProgressBar = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025
        };
    }
}
