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
        public static final int debugDraw=0x7f010037;
        public static final int horizontalSpacing=0x7f010034;
        public static final int layout_horizontalSpacing=0x7f010039;
        public static final int layout_newLine=0x7f010038;
        public static final int layout_orientation=0x7f010036;
        public static final int layout_verticalSpacing=0x7f01003a;
        public static final int max=0x7f010031;
        public static final int roundColor=0x7f01002c;
        public static final int roundProgressColor=0x7f01002d;
        public static final int roundWidth=0x7f01002e;
        public static final int style=0x7f010033;
        public static final int textColor=0x7f01002f;
        public static final int textIsDisplayable=0x7f010032;
        public static final int textSize=0x7f010030;
        /**  Specify the vertical spacing between elements.
         */
        public static final int verticalSpacing=0x7f010035;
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
    public static final class dimen {
        public static final int menuShadowSize=0x7f080006;
        public static final int uiConfirmWidth=0x7f080005;
    }
    public static final class drawable {
        public static final int alpha_normal=0x7f020000;
        public static final int alpha_overlay_toast_bg=0x7f020001;
        public static final int alpha_pressed=0x7f020002;
        public static final int btn_a=0x7f02000c;
        public static final int btn_c=0x7f02000e;
        public static final int btn_img=0x7f020015;
        public static final int btn_return=0x7f020017;
        public static final int btn_sider_expender_normal=0x7f020018;
        public static final int btn_sider_expender_open_normal=0x7f020019;
        public static final int btn_sider_expender_open_pressed=0x7f02001a;
        public static final int btn_sider_expender_pressed=0x7f02001b;
        public static final int cd_big_img_1=0x7f020023;
        public static final int com_ttshrk_view_scroll_picker_background=0x7f02002c;
        public static final int com_ttshrk_view_scroll_picker_bar=0x7f02002d;
        public static final int confirm_btn=0x7f02002e;
        public static final int contact_get_pos=0x7f02002f;
        public static final int dfimg=0x7f020097;
        public static final int ext_audio=0x7f02009e;
        public static final int ext_csv=0x7f02009f;
        public static final int ext_default=0x7f0200a0;
        public static final int ext_doc=0x7f0200a1;
        public static final int ext_grid=0x7f0200a2;
        public static final int ext_pdf=0x7f0200a3;
        public static final int ext_ppt=0x7f0200a4;
        public static final int ext_rar=0x7f0200a5;
        public static final int ext_txt=0x7f0200a6;
        public static final int ext_vcf=0x7f0200a7;
        public static final int ext_video=0x7f0200a8;
        public static final int ext_xls=0x7f0200a9;
        public static final int ico_badge=0x7f0200bb;
        public static final int ico_drop_im=0x7f0200c2;
        public static final int ico_drop_mail=0x7f0200c3;
        public static final int ico_drop_oa=0x7f0200c4;
        public static final int ico_mail=0x7f0200d4;
        public static final int library_base_empty_photo=0x7f0200de;
        public static final int loading_47x47=0x7f0200e1;
        public static final int openmenu_item_bg=0x7f0200eb;
        public static final int rotate_loading=0x7f0200f1;
        public static final int trans=0x7f0200f7;
        public static final int ui_checkbox=0x7f0200fd;
        public static final int ui_confirm_btn_line=0x7f0200ff;
        public static final int ui_confirm_footer=0x7f020100;
        public static final int ui_ico_arrow_north_grey=0x7f020103;
        public static final int ui_ico_arrow_south_grey=0x7f020105;
        public static final int ui_ico_check_disable=0x7f02010d;
        public static final int ui_ico_check_false=0x7f02010e;
        public static final int ui_ico_check_part=0x7f02010f;
        public static final int ui_ico_check_true=0x7f020110;
        public static final int ui_ico_point_green=0x7f020112;
        public static final int ui_ico_point_grey=0x7f020113;
        public static final int ui_ico_radio_checked=0x7f020114;
        public static final int ui_ico_radio_normal=0x7f020115;
        public static final int ui_ico_title_shadow=0x7f02011a;
        public static final int ui_input=0x7f02011b;
        public static final int ui_list_divider=0x7f02011d;
        public static final int ui_list_divider_end=0x7f02011e;
        public static final int ui_list_divider_end_normal=0x7f02011f;
        public static final int ui_list_divider_end_pressed=0x7f020120;
        public static final int ui_list_divider_normal=0x7f020121;
        public static final int ui_list_divider_pressed=0x7f020122;
        public static final int ui_progress_hor=0x7f020123;
        public static final int ui_sider_expender=0x7f020125;
        public static final int ui_sider_expender_close=0x7f020126;
        public static final int ui_switch_btn=0x7f020127;
        public static final int ui_switch_btn_pressed=0x7f020128;
        public static final int ui_switch_buttom=0x7f020129;
        public static final int ui_switch_frame=0x7f02012a;
        public static final int ui_switch_mask=0x7f02012b;
        public static final int wheel_bg=0x7f02012d;
        public static final int wheel_val=0x7f02012e;
    }
    public static final class id {
        public static final int FILL=0x7f06001d;
        public static final int STROKE=0x7f06001c;
        public static final int chbSelect=0x7f060179;
        public static final int code_list=0x7f060176;
        public static final int commonProgressBar=0x7f06002c;
        public static final int commonProgressText=0x7f06002b;
        public static final int confirmCancel=0x7f06016c;
        public static final int confirmOk=0x7f06016d;
        public static final int datePicker=0x7f060165;
        public static final int datescroller=0x7f06016e;
        public static final int datetimeScroller=0x7f06016b;
        public static final int day=0x7f06016a;
        public static final int horizontal=0x7f06001e;
        public static final int hour=0x7f060166;
        public static final int imLayout=0x7f060175;
        public static final int ivExEc=0x7f060178;
        public static final int ivIcon=0x7f06017a;
        public static final int loadingIcon=0x7f06002d;
        public static final int mailCount=0x7f060171;
        public static final int mailFlag=0x7f060170;
        public static final int mailLayout=0x7f06016f;
        public static final int minute=0x7f060167;
        public static final int month=0x7f060169;
        public static final int oaCount=0x7f060174;
        public static final int oaFlag=0x7f060173;
        public static final int oaLayout=0x7f060172;
        public static final int openmenu_toggle_btn=0x7f060020;
        public static final int openmenu_unread_flag=0x7f060021;
        public static final int time=0x7f060090;
        public static final int tvPadding=0x7f060177;
        public static final int tvText=0x7f06017b;
        public static final int tvtmpl=0x7f060026;
        public static final int uiActionBtn=0x7f060029;
        public static final int uiActionSheetBtnsPane=0x7f060027;
        public static final int uiActionSheetCancel=0x7f060028;
        public static final int uiConfirmCancel=0x7f060198;
        public static final int uiConfirmContent=0x7f060197;
        public static final int uiConfirmOk=0x7f060199;
        public static final int uiConfirmTitle=0x7f060196;
        public static final int uiUploadCamera=0x7f060180;
        public static final int uiUploadCancel=0x7f060181;
        public static final int uiUploadDoc=0x7f06017e;
        public static final int uiUploadGcd=0x7f06017c;
        public static final int uiUploadLocal=0x7f06017d;
        public static final int uiUploadPic=0x7f06017f;
        public static final int ui_confirm_content=0x7f06002a;
        public static final int ui_confirm_footer=0x7f0600b0;
        public static final int ui_confirm_title=0x7f060195;
        public static final int vertical=0x7f06001f;
        public static final int year=0x7f060168;
    }
    public static final class layout {
        public static final int alpha_overlay=0x7f030000;
        public static final int alpha_tvtmpl=0x7f030001;
        public static final int l_actionsheet=0x7f030002;
        public static final int l_actionsheet_btn=0x7f030003;
        public static final int l_common_progress=0x7f030004;
        public static final int l_contact_loading_alert=0x7f030005;
        public static final int l_datetime_picker_dialog=0x7f0300b2;
        public static final int l_datetime_scroller_dialog=0x7f0300b3;
        public static final int l_datetimescroller=0x7f0300b4;
        public static final int l_loading_alert=0x7f0300b5;
        public static final int l_loading_float=0x7f0300b6;
        public static final int l_loading_float_dft=0x7f0300b7;
        public static final int l_openmenu=0x7f0300b8;
        public static final int l_tree=0x7f0300b9;
        public static final int l_tree_item=0x7f0300ba;
        public static final int l_upload_actionsheet=0x7f0300bb;
        public static final int sav_alpha_overlay=0x7f0300c2;
        public static final int sav_alpha_tvtmpl=0x7f0300c3;
        public static final int ui_confirm=0x7f0300c4;
        public static final int ui_confirm_edit=0x7f0300c5;
    }
    public static final class raw {
        public static final int detailheader=0x7f050000;
        public static final int detailview=0x7f050001;
    }
    public static final class string {
        public static final int all=0x7f07000e;
        public static final int app_name=0x7f070000;
        public static final int no_network_connection_toast=0x7f07000c;
        public static final int str_return=0x7f07000d;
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
    public static final class styleable {
        /**
         * Attributes that can be assigned to a LayoutParams.
         	<p>Includes the following attributes:</p>
         	<table>
         	<colgroup align="left" />
         	<colgroup align="left" />
         	<tr><th>Attribute</th><th>Description</th></tr>
         	<tr><td><code>{@link #FlowLayout_LayoutParams_layout_horizontalSpacing com.zentevio.mobile.library.base:layout_horizontalSpacing}</code></td><td></td></tr>
         	<tr><td><code>{@link #FlowLayout_LayoutParams_layout_newLine com.zentevio.mobile.library.base:layout_newLine}</code></td><td></td></tr>
         	<tr><td><code>{@link #FlowLayout_LayoutParams_layout_verticalSpacing com.zentevio.mobile.library.base:layout_verticalSpacing}</code></td><td></td></tr>
         	</table>
         	@see #FlowLayout_LayoutParams_layout_horizontalSpacing
         	@see #FlowLayout_LayoutParams_layout_newLine
         	@see #FlowLayout_LayoutParams_layout_verticalSpacing
         */
        public static final int[] FlowLayout_LayoutParams = {
            0x7f010038, 0x7f010039, 0x7f01003a
        };
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#layout_horizontalSpacing}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

          @see #FlowLayout_LayoutParams
         */
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#layout_newLine}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

          @see #FlowLayout_LayoutParams
         */
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#layout_verticalSpacing}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.

          @see #FlowLayout_LayoutParams
         */
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        /**
         * Attributes that can be assigned to a FlowLayout.
         	<p>Includes the following attributes:</p>
         	<table>
         	<colgroup align="left" />
         	<colgroup align="left" />
         	<tr><th>Attribute</th><th>Description</th></tr>
         	<tr><td><code>{@link #FlowLayout_debugDraw com.zentevio.mobile.library.base:debugDraw}</code></td><td></td></tr>
         	<tr><td><code>{@link #FlowLayout_horizontalSpacing com.zentevio.mobile.library.base:horizontalSpacing}</code></td><td></td></tr>
         	<tr><td><code>{@link #FlowLayout_layout_orientation com.zentevio.mobile.library.base:layout_orientation}</code></td><td></td></tr>
         	<tr><td><code>{@link #FlowLayout_verticalSpacing com.zentevio.mobile.library.base:verticalSpacing}</code></td><td></td></tr>
         	</table>
         	@see #FlowLayout_debugDraw
         	@see #FlowLayout_horizontalSpacing
         	@see #FlowLayout_layout_orientation
         	@see #FlowLayout_verticalSpacing
         */
        public static final int[] FlowLayout = {
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037
        };
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#debugDraw}
          attribute's value can be found in the {@link #FlowLayout} array.

          @see #FlowLayout
         */
        public static final int FlowLayout_debugDraw = 3;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#horizontalSpacing}
          attribute's value can be found in the {@link #FlowLayout} array.

          @see #FlowLayout
         */
        public static final int FlowLayout_horizontalSpacing = 0;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#layout_orientation}
          attribute's value can be found in the {@link #FlowLayout} array.

          @see #FlowLayout
         */
        public static final int FlowLayout_layout_orientation = 2;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#verticalSpacing}
          attribute's value can be found in the {@link #FlowLayout} array.

          @see #FlowLayout
         */
        public static final int FlowLayout_verticalSpacing = 1;
        /**
         * Attributes that can be assigned to a RoundProgressBar.
         	<p>Includes the following attributes:</p>
         	<table>
         	<colgroup align="left" />
         	<colgroup align="left" />
         	<tr><th>Attribute</th><th>Description</th></tr>
         	<tr><td><code>{@link #RoundProgressBar_max com.zentevio.mobile.library.base:max}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_roundColor com.zentevio.mobile.library.base:roundColor}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_roundProgressColor com.zentevio.mobile.library.base:roundProgressColor}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_roundWidth com.zentevio.mobile.library.base:roundWidth}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_style com.zentevio.mobile.library.base:style}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_textColor com.zentevio.mobile.library.base:textColor}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.zentevio.mobile.library.base:textIsDisplayable}</code></td><td></td></tr>
         	<tr><td><code>{@link #RoundProgressBar_textSize com.zentevio.mobile.library.base:textSize}</code></td><td></td></tr>
         	</table>
         	@see #RoundProgressBar_max
         	@see #RoundProgressBar_roundColor
         	@see #RoundProgressBar_roundProgressColor
         	@see #RoundProgressBar_roundWidth
         	@see #RoundProgressBar_style
         	@see #RoundProgressBar_textColor
         	@see #RoundProgressBar_textIsDisplayable
         	@see #RoundProgressBar_textSize
         */
        public static final int[] RoundProgressBar = {
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033
        };
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#max}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_max = 5;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#roundColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_roundColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#roundProgressColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_roundProgressColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#roundWidth}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_roundWidth = 2;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#style}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_style = 7;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#textColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_textColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#textIsDisplayable}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_textIsDisplayable = 6;
        /**
          <p>This symbol is the offset where the {@link com.zentevio.mobile.library.base.R.attr#textSize}
          attribute's value can be found in the {@link #RoundProgressBar} array.

          @see #RoundProgressBar
         */
        public static final int RoundProgressBar_textSize = 4;
    };
}
