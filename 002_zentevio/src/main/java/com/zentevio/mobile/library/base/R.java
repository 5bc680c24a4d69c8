package com.zentevio.mobile.library.base;

public final class R {
    public static final class anim {
        public static final int enter_down_to_up=0x7f040000;
        public static final int enter_left_right=0x7f040001;
        public static final int enter_right_left=0x7f040002;
        public static final int enter_up_to_down=0x7f040003;
        public static final int exit_down_to_up=0x7f040004;
        public static final int exit_left_to_right=0x7f040005;
        public static final int exit_right_left=0x7f040006;
        public static final int exit_up_to_down=0x7f040007;
        public static final int overview_close=0x7f040008;
        public static final int overview_open=0x7f040009;
        public static final int push_up_in=0x7f04000a;
        public static final int push_up_out=0x7f04000b;
        public static final int rotate_counterclockwise=0x7f04000c;
        public static final int rotate_counterclockwise_reverse=0x7f04000d;
    }
    public static final class array {
        public static final int logPopup=0x7f0b0000;
        public static final int priorityPopup=0x7f0b0002;
        public static final int progressPopup=0x7f0b0001;
    }
    public static final class attr {
        public static final int debugDraw=0x7f01002a;
        public static final int horizontalSpacing=0x7f010027;
        public static final int layout_horizontalSpacing=0x7f01002c;
        public static final int layout_newLine=0x7f01002b;
        public static final int layout_orientation=0x7f010029;
        public static final int layout_verticalSpacing=0x7f01002d;
        public static final int max=0x7f010024;
        public static final int roundColor=0x7f01001f;
        public static final int roundProgressColor=0x7f010020;
        public static final int roundWidth=0x7f010021;
        public static final int style=0x7f010026;
        public static final int textColor=0x7f010022;
        public static final int textSize=0x7f010023;
        public static final int textIsDisplayable=0x7f010025;
        public static final int verticalSpacing=0x7f010028;
    }
    public static final class color {
        public static final int black=0x7f090004;
        public static final int blue=0x7f090009;
        public static final int c333=0x7f09000f;
        public static final int c666=0x7f090005;
        public static final int coral=0x7f09000a;
        public static final int divider_grey=0x7f09000d;
        public static final int f3f3f3=0x7f09000c;
        public static final int green=0x7f090008;
        public static final int grey=0x7f090006;
        public static final int test=0x7f09000e;
        public static final int transparent=0x7f090003;
        public static final int turquoise=0x7f09000b;
        public static final int white=0x7f090007;
        public static final int openmenu_bg=0x7f090002;
        public static final int openmenu_pressed_bg=0x7f090001;
        public static final int menuShadowColor=0x7f090010;
    }
    public static final class dimen {
        public static final int uiConfirmWidth=0x7f060005;
        public static final int menuShadowSize=0x7f060006;
    }
    public static final class drawable {
        public static final int alpha_normal=0x7f020000;
        public static final int alpha_overlay_toast_bg=0x7f020001;
        public static final int alpha_pressed=0x7f020002;
        public static final int btn_a=0x7f020008;
        public static final int btn_c=0x7f02000a;
        public static final int btn_img=0x7f02000b;
        public static final int btn_return=0x7f02000c;
        public static final int btn_sider_expender_normal=0x7f02000d;
        public static final int btn_sider_expender_open_normal=0x7f02000e;
        public static final int btn_sider_expender_open_pressed=0x7f02000f;
        public static final int btn_sider_expender_pressed=0x7f020010;
        public static final int cd_big_img_1=0x7f020011;
        public static final int com_ttshrk_view_scroll_picker_background=0x7f020012;
        public static final int com_ttshrk_view_scroll_picker_bar=0x7f020013;
        public static final int confirm_btn=0x7f020014;
        public static final int contact_get_pos=0x7f020015;
        public static final int dfimg=0x7f020018;
        public static final int ext_audio=0x7f020019;
        public static final int ext_csv=0x7f02001a;
        public static final int ext_default=0x7f02001b;
        public static final int ext_doc=0x7f02001c;
        public static final int ext_grid=0x7f02001d;
        public static final int ext_pdf=0x7f02001e;
        public static final int ext_ppt=0x7f02001f;
        public static final int ext_rar=0x7f020020;
        public static final int ext_txt=0x7f020021;
        public static final int ext_vcf=0x7f020022;
        public static final int ext_video=0x7f020023;
        public static final int ext_xls=0x7f020024;
        public static final int ico_badge=0x7f020026;
        public static final int ico_drop_im=0x7f020027;
        public static final int ico_drop_mail=0x7f020028;
        public static final int ico_drop_oa=0x7f020029;
        public static final int ico_mail=0x7f02002a;
        public static final int library_base_empty_photo=0x7f02002f;
        public static final int loading_47x47=0x7f020030;
        public static final int openmenu_item_bg=0x7f020031;
        public static final int rotate_loading=0x7f020062;
        public static final int trans=0x7f020064;
        public static final int ui_checkbox=0x7f020066;
        public static final int ui_confirm_btn_line=0x7f020067;
        public static final int ui_confirm_footer=0x7f020068;
        public static final int ui_ico_arrow_north_grey=0x7f02006b;
        public static final int ui_ico_arrow_south_grey=0x7f02006c;
        public static final int ui_ico_check_disable=0x7f02006e;
        public static final int ui_ico_check_false=0x7f02006f;
        public static final int ui_ico_check_part=0x7f020070;
        public static final int ui_ico_check_true=0x7f020071;
        public static final int ui_ico_point_green=0x7f020072;
        public static final int ui_ico_point_grey=0x7f020073;
        public static final int ui_ico_radio_checked=0x7f020074;
        public static final int ui_ico_radio_normal=0x7f020075;
        public static final int ui_ico_title_shadow=0x7f020076;
        public static final int ui_input=0x7f020077;
        public static final int ui_list_divider=0x7f020078;
        public static final int ui_list_divider_end=0x7f020079;
        public static final int ui_list_divider_end_normal=0x7f02007a;
        public static final int ui_list_divider_end_pressed=0x7f02007b;
        public static final int ui_list_divider_normal=0x7f02007c;
        public static final int ui_list_divider_pressed=0x7f02007d;
        public static final int ui_progress_hor=0x7f02007e;
        public static final int ui_sider_expender=0x7f020083;
        public static final int ui_sider_expender_close=0x7f020084;
        public static final int ui_switch_btn=0x7f020085;
        public static final int ui_switch_btn_pressed=0x7f020086;
        public static final int ui_switch_buttom=0x7f020087;
        public static final int ui_switch_frame=0x7f020088;
        public static final int ui_switch_mask=0x7f020089;
        public static final int wheel_bg=0x7f02008a;
        public static final int wheel_val=0x7f02008b;
    }
    public static final class id {
        public static final int FILL=0x7f070018;
        public static final int STROKE=0x7f070019;
        public static final int chbSelect=0x7f070099;
        public static final int code_list=0x7f070096;
        public static final int commonProgressBar=0x7f07002a;
        public static final int commonProgressText=0x7f070029;
        public static final int datePicker=0x7f07002c;
        public static final int datescroller=0x7f070037;
        public static final int hour=0x7f07002e;
        public static final int imLayout=0x7f07003e;
        public static final int ivExEc=0x7f070098;
        public static final int ivIcon=0x7f07009a;
        public static final int loadingIcon=0x7f07002b;
        public static final int mailCount=0x7f07003a;
        public static final int mailFlag=0x7f070039;
        public static final int mailLayout=0x7f070038;
        public static final int minute=0x7f07002f;
        public static final int oaCount=0x7f07003d;
        public static final int oaFlag=0x7f07003c;
        public static final int oaLayout=0x7f07003b;
        public static final int openmenu_toggle_btn=0x7f070009;
        public static final int openmenu_unread_flag=0x7f07000a;
        public static final int time=0x7f07002d;
        public static final int tvPadding=0x7f070097;
        public static final int tvText=0x7f07009b;
        public static final int tvtmpl=0x7f07001c;
        public static final int uiActionBtn=0x7f070027;
        public static final int uiActionSheetBtnsPane=0x7f070025;
        public static final int uiActionSheetCancel=0x7f070026;
        public static final int uiConfirmCancel=0x7f0700aa;
        public static final int uiConfirmContent=0x7f0700a9;
        public static final int uiConfirmOk=0x7f0700ab;
        public static final int uiConfirmTitle=0x7f0700a8;
        public static final int uiUploadCamera=0x7f0700a0;
        public static final int uiUploadCancel=0x7f0700a1;
        public static final int uiUploadDoc=0x7f07009e;
        public static final int uiUploadGcd=0x7f07009c;
        public static final int uiUploadLocal=0x7f07009d;
        public static final int uiUploadPic=0x7f07009f;
        public static final int ui_confirm_content=0x7f070028;
        public static final int ui_confirm_footer=0x7f070034;
        public static final int ui_confirm_title=0x7f0700a7;
        public static final int confirmCancel=0x7f070035;
        public static final int confirmOk=0x7f070036;
        public static final int vertical=0x7f07001b;
        public static final int year=0x7f070030;
        public static final int horizontal=0x7f07001a;
        public static final int day=0x7f070032;
        public static final int datetimeScroller=0x7f070033;
        public static final int month=0x7f070031;
    }
    public static final class layout {
        public static final int alpha_overlay=0x7f030000;
        public static final int alpha_tvtmpl=0x7f030001;
        public static final int l_actionsheet=0x7f030009;
        public static final int l_actionsheet_btn=0x7f03000a;
        public static final int l_common_progress=0x7f03000b;
        public static final int l_contact_loading_alert=0x7f03000c;
        public static final int l_datetime_picker_dialog=0x7f03000d;
        public static final int l_datetime_scroller_dialog=0x7f03000e;
        public static final int l_datetimescroller=0x7f03000f;
        public static final int l_loading_alert=0x7f030010;
        public static final int l_loading_float=0x7f030011;
        public static final int l_loading_float_dft=0x7f030012;
        public static final int l_openmenu=0x7f030013;
        public static final int l_tree=0x7f030034;
        public static final int l_tree_item=0x7f030035;
        public static final int l_upload_actionsheet=0x7f030036;
        public static final int sav_alpha_overlay=0x7f030039;
        public static final int sav_alpha_tvtmpl=0x7f03003a;
        public static final int ui_confirm=0x7f03003d;
        public static final int ui_confirm_edit=0x7f03003e;
    }
    public static final class raw {
        public static final int detailheader=0x7f050000;
        public static final int detailview=0x7f050001;
    }
    public static final class string {
        public static final int all=0x7f080009;
        public static final int app_name=0x7f080006;
        public static final int no_network_connection_toast=0x7f080007;
        public static final int str_return=0x7f080008;
    }
    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme=0x7f0a0002;
        /**
         * Application theme.
         */
        public static final int AppTheme=0x7f0a0003;
        public static final int AlertDialogCustom=0x7f0a0004;
        public static final int actionsheet=0x7f0a000c;
        public static final int actionsheetAnimation=0x7f0a000e;
        public static final int actionsheet_item=0x7f0a000d;
        public static final int btn=0x7f0a0010;
        public static final int btn_a=0x7f0a0012;
        public static final int btn_a_sheet=0x7f0a0014;
        public static final int btn_c=0x7f0a0011;
        public static final int btn_c_sheet=0x7f0a0013;
        public static final int btn_ico=0x7f0a001a;
        public static final int checkbox=0x7f0a000f;
        public static final int confirm=0x7f0a0005;
        public static final int confirm_btn=0x7f0a000a;
        public static final int confirm_content=0x7f0a0008;
        public static final int confirm_footer=0x7f0a0009;
        public static final int confirm_title=0x7f0a0006;
        public static final int confirm_title_text=0x7f0a0007;
        public static final int ui_get_pos=0x7f0a0015;
        public static final int ui_get_pos_item=0x7f0a0016;
        public static final int progress=0x7f0a001b;
        public static final int ui_header_return=0x7f0a0018;
        public static final int ui_header=0x7f0a0017;
        public static final int ui_title=0x7f0a0019;
        public static final int confirm_title_shadow=0x7f0a000b;
    }
    public static final class styleable {
        public static final int[] FlowLayout={
            0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a
        };
        /**
         * 设置是否显示布局边界
         */
        public static final int FlowLayout_debugDraw=3;
        /**
         * 属性：X轴的方块空隙
         */
        public static final int FlowLayout_horizontalSpacing=0;
        /**
         * 属性：布局方向
         */
        public static final int FlowLayout_layout_orientation=2;
        /**
         * 属性：y轴的方块空隙
         */
        public static final int FlowLayout_verticalSpacing=1;
        public static final int[] FlowLayout_LayoutParams={
            0x7f01002b, 0x7f01002c, 0x7f01002d
        };
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing=1;
        /**
         * 属性：是否新换行，给每个对象设置属性值
         */
        public static final int FlowLayout_LayoutParams_layout_newLine=0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing=2;
        public static final int[] RoundProgressBar={
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
            0x7f010025, 0x7f010026
        };
        public static final int RoundProgressBar_max=5;
        public static final int RoundProgressBar_roundColor=0;
        public static final int RoundProgressBar_roundProgressColor=1;
        public static final int RoundProgressBar_roundWidth=2;
        public static final int RoundProgressBar_style=7;
        public static final int RoundProgressBar_textColor=3;
        public static final int RoundProgressBar_textIsDisplayable=6;
        public static final int RoundProgressBar_textSize=4;
    }
}
