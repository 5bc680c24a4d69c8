package com.zentevio.mobile.library.base;

public final class R {
    public static final class attr {
        public static final int debugDraw=0x7f010030;
        public static final int layout_horizontalSpacing=0x7f010032;
        public static final int layout_newLine=0x7f010031;
        public static final int layout_orientation=0x7f01002f;
        public static final int layout_verticalSpacing=0x7f010033;
        public static final int horizontalSpacing=0x7f01002d;
        public static final int max=0x7f01002a;
        public static final int roundColor=0x7f010025;
        public static final int roundProgressColor=0x7f010026;
        public static final int roundWidth=0x7f010027;
        public static final int style=0x7f01002c;
        public static final int textColor=0x7f010028;
        public static final int textIsDisplayable=0x7f01002b;
        public static final int textSize=0x7f010029;
        public static final int verticalSpacing=0x7f01002e;
    }
    public static final class drawable {
        public static final int alpha_normal=0x7f020000;
        public static final int alpha_overlay_toast_bg=0x7f020001;
        public static final int alpha_pressed=0x7f020002;
        public static final int btn_a=0x7f02000b;
        public static final int btn_c=0x7f02000d;
        public static final int btn_img=0x7f020014;
        public static final int btn_return=0x7f020016;
        public static final int btn_sider_expender_normal=0x7f020017;
        public static final int btn_sider_expender_open_normal=0x7f020018;
        public static final int btn_sider_expender_open_pressed=0x7f020019;
        public static final int btn_sider_expender_pressed=0x7f02001a;
        public static final int cd_big_img_1=0x7f020022;
        public static final int com_ttshrk_view_scroll_picker_background=0x7f02002b;
        public static final int com_ttshrk_view_scroll_picker_bar=0x7f02002c;
        public static final int confirm_btn=0x7f02002d;
        public static final int contact_get_pos=0x7f02002e;
        public static final int dfimg=0x7f020031;
        public static final int ext_audio=0x7f02003a;
        public static final int ext_csv=0x7f02003b;
        public static final int ext_default=0x7f02003c;
        public static final int ext_doc=0x7f02003d;
        public static final int ext_grid=0x7f02003e;
        public static final int ext_pdf=0x7f02003f;
        public static final int ext_ppt=0x7f020040;
        public static final int ext_rar=0x7f020041;
        public static final int ext_txt=0x7f020042;
        public static final int ext_vcf=0x7f020043;
        public static final int ext_video=0x7f020044;
        public static final int ext_xls=0x7f020045;
        public static final int ico_badge=0x7f020056;
        public static final int ico_drop_im=0x7f02005d;
        public static final int ico_drop_mail=0x7f02005e;
        public static final int ico_drop_oa=0x7f02005f;
        public static final int ico_mail=0x7f02006f;
        public static final int library_base_empty_photo=0x7f020081;
        public static final int loading_47x47=0x7f020084;
        public static final int openmenu_item_bg=0x7f02008e;
        public static final int rotate_loading=0x7f020093;
        public static final int trans=0x7f020096;
        public static final int ui_checkbox=0x7f02009c;
        public static final int ui_confirm_btn_line=0x7f02009e;
        public static final int ui_confirm_footer=0x7f02009f;
        public static final int ui_ico_arrow_north_grey=0x7f0200a3;
        public static final int ui_ico_arrow_south_grey=0x7f0200a5;
        public static final int ui_ico_check_disable=0x7f0200ad;
        public static final int ui_ico_check_false=0x7f0200ae;
        public static final int ui_ico_check_part=0x7f0200af;
        public static final int ui_ico_check_true=0x7f0200b0;
        public static final int ui_ico_point_green=0x7f0200b2;
        public static final int ui_ico_point_grey=0x7f0200b3;
        public static final int ui_ico_radio_checked=0x7f0200b4;
        public static final int ui_ico_radio_normal=0x7f0200b5;
        public static final int ui_ico_title_shadow=0x7f0200b6;
        public static final int ui_input=0x7f0200b7;
        public static final int ui_list_divider=0x7f0200b9;
        public static final int ui_list_divider_end=0x7f0200ba;
        public static final int ui_list_divider_end_normal=0x7f0200bb;
        public static final int ui_list_divider_end_pressed=0x7f0200bc;
        public static final int ui_list_divider_normal=0x7f0200bd;
        public static final int ui_list_divider_pressed=0x7f0200be;
        public static final int ui_progress_hor=0x7f0200bf;
        public static final int ui_sider_expender=0x7f0200c1;
        public static final int ui_sider_expender_close=0x7f0200c2;
        public static final int ui_switch_btn=0x7f0200c3;
        public static final int ui_switch_btn_pressed=0x7f0200c4;
        public static final int ui_switch_buttom=0x7f0200c5;
        public static final int ui_switch_frame=0x7f0200c6;
        public static final int ui_switch_mask=0x7f0200c7;
        public static final int wheel_bg=0x7f0200c9;
        public static final int wheel_val=0x7f0200ca;
    }
    public static final class dimen {
        public static final int menuShadowSize=0x7f070006;
        public static final int uiConfirmWidth=0x7f070005;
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
        public static final int menuShadowColor=0x7f090010;
        public static final int openmenu_bg=0x7f090002;
        public static final int openmenu_pressed_bg=0x7f090001;
        public static final int test=0x7f09000e;
        public static final int transparent=0x7f090003;
        public static final int turquoise=0x7f09000b;
        public static final int white=0x7f090007;
    }
    public static final class id {
        public static final int FILL=0x7f060019;
        public static final int STROKE=0x7f060018;
        public static final int chbSelect=0x7f0600f5;
        public static final int code_list=0x7f0600e8;
        public static final int commonProgressBar=0x7f06003c;
        public static final int commonProgressText=0x7f06003b;
        public static final int confirmCancel=0x7f060044;
        public static final int confirmOk=0x7f060045;
        public static final int datePicker=0x7f06003e;
        public static final int datescroller=0x7f060020;
        public static final int datetimeScroller=0x7f060042;
        public static final int day=0x7f060023;
        public static final int horizontal=0x7f06001a;
        public static final int hour=0x7f060040;
        public static final int imLayout=0x7f0600f3;
        public static final int ivExEc=0x7f0600aa;
        public static final int ivIcon=0x7f0600f6;
        public static final int loadingIcon=0x7f06003d;
        public static final int mailCount=0x7f0600ef;
        public static final int mailFlag=0x7f0600ee;
        public static final int mailLayout=0x7f0600ed;
        public static final int minute=0x7f060041;
        public static final int month=0x7f060022;
        public static final int oaCount=0x7f0600f2;
        public static final int oaFlag=0x7f0600f1;
        public static final int oaLayout=0x7f0600f0;
        public static final int openmenu_toggle_btn=0x7f06001c;
        public static final int openmenu_unread_flag=0x7f06001d;
        public static final int time=0x7f06003f;
        public static final int tvPadding=0x7f0600f4;
        public static final int tvText=0x7f0600a9;
        public static final int tvtmpl=0x7f06001f;
        public static final int uiActionBtn=0x7f060039;
        public static final int uiActionSheetBtnsPane=0x7f060037;
        public static final int uiActionSheetCancel=0x7f060038;
        public static final int uiConfirmCancel=0x7f060105;
        public static final int uiConfirmContent=0x7f060104;
        public static final int uiConfirmOk=0x7f060106;
        public static final int uiConfirmTitle=0x7f060103;
        public static final int uiUploadCamera=0x7f0600fb;
        public static final int uiUploadCancel=0x7f0600fc;
        public static final int uiUploadDoc=0x7f0600f9;
        public static final int uiUploadGcd=0x7f0600f7;
        public static final int uiUploadLocal=0x7f0600f8;
        public static final int uiUploadPic=0x7f0600fa;
        public static final int ui_confirm_content=0x7f06003a;
        public static final int ui_confirm_footer=0x7f060043;
        public static final int ui_confirm_title=0x7f060102;
        public static final int vertical=0x7f06001b;
        public static final int year=0x7f060021;
    }
    public static final class layout {
        public static final int alpha_overlay=0x7f030001;
        public static final int alpha_tvtmpl=0x7f030002;
        public static final int l_actionsheet=0x7f030011;
        public static final int l_actionsheet_btn=0x7f030012;
        public static final int l_common_progress=0x7f030013;
        public static final int l_contact_loading_alert=0x7f030014;
        public static final int l_datetime_picker_dialog=0x7f030015;
        public static final int l_datetime_scroller_dialog=0x7f030016;
        public static final int l_datetimescroller=0x7f030017;
        public static final int l_loading_alert=0x7f030052;
        public static final int l_loading_float=0x7f030053;
        public static final int l_loading_float_dft=0x7f030054;
        public static final int l_openmenu=0x7f030055;
        public static final int l_tree=0x7f030056;
        public static final int l_tree_item=0x7f030057;
        public static final int l_upload_actionsheet=0x7f030058;
        public static final int sav_alpha_overlay=0x7f03005b;
        public static final int sav_alpha_tvtmpl=0x7f03005c;
        public static final int ui_confirm=0x7f03005d;
        public static final int ui_confirm_edit=0x7f03005e;
    }
    public static final class raw {
        public static final int detailheader=0x7f050000;
        public static final int detailview=0x7f050001;
    }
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
    public static final class style {
        public static final int AlertDialogCustom=0x7f0a0004;
        public static final int AppBaseTheme=0x7f0a0002;
        public static final int AppTheme=0x7f0a0003;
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
        public static final int confirm_title_shadow=0x7f0a000b;
        public static final int confirm_title_text=0x7f0a0007;
        public static final int progress=0x7f0a001b;
        public static final int ui_get_pos=0x7f0a0015;
        public static final int ui_get_pos_item=0x7f0a0016;
        public static final int ui_header=0x7f0a0017;
        public static final int ui_header_return=0x7f0a0018;
        public static final int ui_title=0x7f0a0019;
    }
    public static final class string {
        public static final int all=0x7f080009;
        public static final int app_name=0x7f080006;
        public static final int no_network_connection_toast=0x7f080007;
        public static final int str_return=0x7f080008;
    }
    public static final class styleable {
        public static final int[] FlowLayout = {
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030
        };
        public static final int FlowLayout_debugDraw = 3;
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int[] FlowLayout_LayoutParams = {
            0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int FlowLayout_layout_orientation = 2;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int[] RoundProgressBar = {
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
        };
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
