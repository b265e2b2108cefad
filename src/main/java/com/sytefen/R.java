package com.sytefen;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int activity_close_enter=0x7f040000;
        public static final int activity_close_exit=0x7f040001;
        public static final int activity_open_enter=0x7f040002;
        public static final int activity_open_exit=0x7f040003;
        public static final int big_image_hide_anim=0x7f040004;
        public static final int big_image_show_anim=0x7f040005;
        public static final int default_dismiss=0x7f040006;
        public static final int default_show=0x7f040007;
        public static final int image_select_window_dismiss=0x7f040008;
        public static final int image_select_window_show=0x7f040009;
        public static final int notify_info_dialog_dismiss=0x7f04000a;
        public static final int notify_info_dialog_show=0x7f04000b;
        public static final int overshot_show=0x7f04000c;
        public static final int push_in=0x7f04000d;
        public static final int push_out=0x7f04000e;
        public static final int record_rotate_anim=0x7f04000f;
        public static final int reply_list_dismiss=0x7f040010;
        public static final int reply_list_show=0x7f040011;
        public static final int reply_show_anim=0x7f040012;
        public static final int reversal_anim=0x7f040013;
        public static final int send_tip_view_dismiss=0x7f040014;
        public static final int send_tip_view_show=0x7f040015;
        public static final int setting_push_in=0x7f040016;
        public static final int setting_push_out=0x7f040017;
        public static final int slide_in=0x7f040018;
        public static final int slide_out=0x7f040019;
        public static final int umeng_socialize_fade_in=0x7f04001a;
        public static final int umeng_socialize_fade_out=0x7f04001b;
        public static final int umeng_socialize_shareboard_animation_in=0x7f04001c;
        public static final int umeng_socialize_shareboard_animation_out=0x7f04001d;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f04001e;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f04001f;
    }
    public static final class animator {
        public static final int goto_select_people_scale=0x7f050000;
        public static final int record_scale=0x7f050001;
        public static final int send_chat_scale=0x7f050002;
    }
    public static final class attr {
        /**  Link to an existing Android standard button bar style.
             This can be used on old versions of the platform. Default style:
@android:style/ButtonBar 
         */
        public static final int metaButtonBarButtonStyle=0x7f010001;
        /**  Link to an existing Android standard button bar style.
             This can be used on old versions of the platform. Default style:
@android:style/ButtonBarStyle 
         */
        public static final int metaButtonBarStyle=0x7f010000;
        /** 圆形图片的边框粗细
         */
        public static final int border_width=0x7f010002;
        /** 圆形图片的边框颜色
         */
        public static final int border_color=0x7f010003;
        public static final int duration=0x7f010004;
    }
    public static final class color {
        /** 半透明黑色
         */
        public static final int alpha_black=0x7f080000;
        /** 半透明白色
         */
        public static final int alpha_white=0x7f080001;
        /** 已经选择好的联系人背景色
         */
        public static final int bg_color_contact_selected=0x7f080002;
        /** 录音倒计时背景色
         */
        public static final int bg_countdown=0x7f080003;
        /** 弹出框背景
         */
        public static final int bg_dialog_color=0x7f080004;
        /** 黑色
         */
        public static final int black=0x7f080005;
        public static final int black_overlay=0x7f080006;
        /** 按钮点击时的颜色
         */
        public static final int btn_press_color=0x7f080007;
        /** 按钮未点击时的颜色
         */
        public static final int btn_unpress_color=0x7f080008;
        /** 第一页滑动引导页面登陆按钮颜色
         */
        public static final int color_slide_login=0x7f080009;
        /** 第一页滑动引导页面登陆按钮点击颜色
         */
        public static final int color_slide_login_pressed=0x7f08000a;
        /** 第一页滑动引导页面下一步按钮颜色
         */
        public static final int color_slide_next_setup=0x7f08000b;
        /** 第一页滑动引导页面下一步点击颜色
         */
        public static final int color_slide_next_setup_pressed=0x7f08000c;
        /** 分隔线颜色
         */
        public static final int contact_divider_color=0x7f08000d;
        /** 联系人用户名颜色
         */
        public static final int contact_item_gray=0x7f08000e;
        public static final int contact_number=0x7f08000f;
        /** 联系人内容或字体颜色
         */
        public static final int contact_text_color=0x7f080010;
        /** 图片查看背景颜色
         */
        public static final int detail_image_bg_color=0x7f080011;
        /** dialog背景
         */
        public static final int dialog_bg=0x7f080012;
        public static final int dialog_bg_color=0x7f080013;
        /** dialog按钮点击颜色
         */
        public static final int dialog_button_pressed_color=0x7f080014;
        /** dialog分隔线颜色
         */
        public static final int dialog_divider_color=0x7f080015;
        /** dialog文字颜色
         */
        public static final int dialog_message_color=0x7f080016;
        public static final int dialog_text_color=0x7f080017;
        public static final int divider_color=0x7f080018;
        public static final int driver=0x7f080019;
        /** 反馈界面字体颜色
         */
        public static final int feedback_font_color=0x7f08001a;
        /** 发送按钮不可用时的颜色
         */
        public static final int feedback_send_disenable=0x7f08001b;
        public static final int feedback_send_normal=0x7f08001c;
        /** 灰色
         */
        public static final int gray=0x7f08001d;
        /** 登陆按钮文字色
         */
        public static final int login_text_alpha_color=0x7f08001e;
        /** 登陆按钮文字色
         */
        public static final int login_text_color=0x7f08001f;
        /** 登录页面按钮被按下时的文字颜色
         */
        public static final int login_text_pressed_color=0x7f080020;
        public static final int msg_color=0x7f080021;
        /** 橘色
         */
        public static final int orange=0x7f080022;
        /** 红色
         */
        public static final int red=0x7f080023;
        /** 设置界面背景
         */
        public static final int setting_background=0x7f080024;
        /** 滑动引导页颜色
         */
        public static final int slide_text_color=0x7f080025;
        /** 联系人侧边栏高亮字体颜色
         */
        public static final int subsidebar_highlight=0x7f080026;
        /** 提示文字颜色
         */
        public static final int text_color=0x7f080027;
        public static final int transparent_black=0x7f080028;
        public static final int transparent_gray=0x7f080029;
        public static final int transparent_white=0x7f08002a;
        public static final int umeng_socialize_color_group=0x7f08002b;
        public static final int umeng_socialize_comments_bg=0x7f08002c;
        public static final int umeng_socialize_divider=0x7f08002d;
        public static final int umeng_socialize_edit_bg=0x7f08002e;
        public static final int umeng_socialize_grid_divider_line=0x7f08002f;
        public static final int umeng_socialize_list_item_bgcolor=0x7f080030;
        public static final int umeng_socialize_list_item_textcolor=0x7f080031;
        public static final int umeng_socialize_text_friends_list=0x7f080032;
        public static final int umeng_socialize_text_share_content=0x7f080033;
        public static final int umeng_socialize_text_time=0x7f080034;
        public static final int umeng_socialize_text_title=0x7f080035;
        public static final int umeng_socialize_text_ucenter=0x7f080036;
        public static final int umeng_socialize_ucenter_bg=0x7f080037;
        /** 未读消息有新消息背景
         */
        public static final int unread_message_bg=0x7f080038;
        /** 波形已选左边
         */
        public static final int waveform_selected_left=0x7f080039;
        /** 波形已选右边
         */
        public static final int waveform_selected_right=0x7f08003a;
        /** 波形未选左边
         */
        public static final int waveform_unselected_left=0x7f08003b;
        /** 波形未选右边
         */
        public static final int waveform_unselected_right=0x7f08003c;
        /** 白色
         */
        public static final int white=0x7f08003d;
        /** 卓即主色调
         */
        public static final int zhuoji_background=0x7f08003e;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.
         */
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        /** 联系人侧边栏item高度
         */
        public static final int alphabet_sidebar_item_height=0x7f090002;
        /** 联系人侧边栏字体大小
         */
        public static final int alphabet_sidebar_letter_size=0x7f090003;
        public static final int alphabet_size=0x7f090004;
        /** 音频播放或录制进度条的高
         */
        public static final int audio_progress_bar_height=0x7f090005;
        /** dialog整体padding
         */
        public static final int dialog_padding=0x7f090006;
        public static final int flip_icon_size=0x7f090007;
        public static final int footer_height=0x7f090008;
        /** 评论列表一项的高度
         */
        public static final int reply_item_height=0x7f090009;
        /** 消息列表高度
         */
        public static final int session_list_height=0x7f09000a;
        /** side bar间隙
         */
        public static final int subsidebar_item_gap=0x7f09000b;
        /** side bar double_item高度
         */
        public static final int subsidebar_item_height=0x7f09000c;
        /** 联系人侧边栏字体大小
         */
        public static final int subsidebar_letter_text_size=0x7f09000d;
        /** 联系人侧边栏宽度
         */
        public static final int subsidebar_width=0x7f09000e;
        public static final int umeng_socialize_pad_window_height=0x7f09000f;
        public static final int umeng_socialize_pad_window_width=0x7f090010;
    }
    public static final class drawable {
        public static final int album=0x7f020000;
        public static final int back=0x7f020001;
        public static final int back_icon=0x7f020002;
        /** 录音光圈动画
         */
        public static final int bg_audio_time_circle=0x7f020003;
        /** 录音完成后拍摄倒计时背景
         */
        public static final int bg_caputure_countdown=0x7f020004;
        public static final int bg_checkbox=0x7f020005;
        /** 拍摄完成背景
         */
        public static final int bg_complete_btn=0x7f020006;
        public static final int bg_edit=0x7f020007;
        /** 会话列表loadding
         */
        public static final int bg_loadding=0x7f020008;
        /** 登陆背景图
         */
        public static final int bg_login=0x7f020009;
        public static final int bg_look_over=0x7f02000a;
        public static final int bg_next_setup=0x7f02000b;
        public static final int bg_nickname_edit=0x7f02000c;
        public static final int bg_slide_login=0x7f02000d;
        public static final int bg_slide_next_setup=0x7f02000e;
        /** 填写用户名页左上角编辑头像显示图片
         */
        public static final int bg_span_avatar=0x7f02000f;
        /** 照相机拍摄按钮
         */
        public static final int bg_take_picture=0x7f020010;
        /** 未读消息数目背景
         */
        public static final int bg_unread_message=0x7f020011;
        public static final int bg_verify_code=0x7f020012;
        public static final int blessing_text=0x7f020013;
        public static final int btn_press=0x7f020014;
        public static final int btn_selector=0x7f020015;
        public static final int btn_unpress=0x7f020016;
        public static final int camera_guide=0x7f020017;
        /** 切换摄像头
         */
        public static final int camera_switch=0x7f020018;
        public static final int capture_icon=0x7f020019;
        public static final int chat_egg0=0x7f02001a;
        public static final int chat_egg1=0x7f02001b;
        public static final int chat_egg10=0x7f02001c;
        public static final int chat_egg11=0x7f02001d;
        public static final int chat_egg2=0x7f02001e;
        public static final int chat_egg3=0x7f02001f;
        public static final int chat_egg4=0x7f020020;
        public static final int chat_egg5=0x7f020021;
        public static final int chat_egg6=0x7f020022;
        public static final int chat_egg7=0x7f020023;
        public static final int chat_egg8=0x7f020024;
        public static final int chat_egg9=0x7f020025;
        public static final int chat_send_failed=0x7f020026;
        public static final int check_off=0x7f020027;
        public static final int check_on=0x7f020028;
        public static final int chicken=0x7f020029;
        public static final int chicken1=0x7f02002a;
        public static final int chicken10=0x7f02002b;
        public static final int chicken11=0x7f02002c;
        public static final int chicken12=0x7f02002d;
        public static final int chicken13=0x7f02002e;
        public static final int chicken14=0x7f02002f;
        public static final int chicken15=0x7f020030;
        public static final int chicken16=0x7f020031;
        public static final int chicken17=0x7f020032;
        public static final int chicken18=0x7f020033;
        public static final int chicken19=0x7f020034;
        public static final int chicken2=0x7f020035;
        public static final int chicken20=0x7f020036;
        public static final int chicken21=0x7f020037;
        public static final int chicken22=0x7f020038;
        public static final int chicken23=0x7f020039;
        public static final int chicken24=0x7f02003a;
        public static final int chicken25=0x7f02003b;
        public static final int chicken26=0x7f02003c;
        public static final int chicken27=0x7f02003d;
        public static final int chicken28=0x7f02003e;
        public static final int chicken29=0x7f02003f;
        public static final int chicken3=0x7f020040;
        public static final int chicken30=0x7f020041;
        public static final int chicken31=0x7f020042;
        public static final int chicken32=0x7f020043;
        public static final int chicken33=0x7f020044;
        public static final int chicken34=0x7f020045;
        public static final int chicken35=0x7f020046;
        public static final int chicken4=0x7f020047;
        public static final int chicken5=0x7f020048;
        public static final int chicken6=0x7f020049;
        public static final int chicken7=0x7f02004a;
        public static final int chicken8=0x7f02004b;
        public static final int chicken9=0x7f02004c;
        public static final int choose_album=0x7f02004d;
        public static final int choose_capture=0x7f02004e;
        public static final int close=0x7f02004f;
        public static final int close_icon=0x7f020050;
        /** loading时的图片
         */
        public static final int cock1=0x7f020051;
        public static final int cock2=0x7f020052;
        public static final int cock3=0x7f020053;
        public static final int cock_wave=0x7f020054;
        public static final int complete_compile=0x7f020055;
        public static final int complete_compile_selected=0x7f020056;
        public static final int contact_bottom_cover=0x7f020057;
        public static final int contact_item_radio_button=0x7f020058;
        public static final int contact_phone_1=0x7f020059;
        public static final int contact_phone_2=0x7f02005a;
        public static final int contact_phone_3=0x7f02005b;
        public static final int contact_radio=0x7f02005c;
        public static final int contact_search=0x7f02005d;
        public static final int contact_search_delete=0x7f02005e;
        public static final int contact_send_bg=0x7f02005f;
        public static final int detail_location=0x7f020060;
        public static final int detail_mask=0x7f020061;
        public static final int detail_time=0x7f020062;
        public static final int dialog_bg=0x7f020063;
        /** 缩放发送背景
         */
        public static final int drag_up_to_send=0x7f020064;
        public static final int edit_confirm=0x7f020065;
        public static final int egg=0x7f020066;
        /**  卓即卡通形像 
         */
        public static final int empty_avatar=0x7f020067;
        public static final int empty_message_tips=0x7f020068;
        public static final int fg_camera=0x7f020069;
        public static final int flashoff=0x7f02006a;
        public static final int flashon=0x7f02006b;
        public static final int focus=0x7f02006c;
        public static final int hand=0x7f02006d;
        public static final int hen1=0x7f02006e;
        public static final int hen2=0x7f02006f;
        public static final int hen3=0x7f020070;
        public static final int hen_wave=0x7f020071;
        public static final int home_cock_avatar_1=0x7f020072;
        public static final int home_cock_avatar_2=0x7f020073;
        public static final int home_cock_avatar_3=0x7f020074;
        public static final int home_cock_avatar_4=0x7f020075;
        public static final int home_cock_avatar_5=0x7f020076;
        public static final int home_cock_avatar_6=0x7f020077;
        public static final int home_cock_avatar_7=0x7f020078;
        public static final int home_cock_avatar_newyear=0x7f020079;
        public static final int home_cock_avatar_shiwu=0x7f02007a;
        public static final int home_cock_avatar_valentineday=0x7f02007b;
        public static final int ic_launcher=0x7f02007c;
        public static final int image_dialog_selector=0x7f02007d;
        public static final int image_loadding_anim=0x7f02007e;
        public static final int incoming_cancel_default=0x7f02007f;
        public static final int incoming_cancel_pressed=0x7f020080;
        public static final int incoming_cancel_selector=0x7f020081;
        public static final int incoming_play=0x7f020082;
        public static final int incoming_reply_default=0x7f020083;
        public static final int incoming_reply_pressed=0x7f020084;
        public static final int incoming_reply_selector=0x7f020085;
        public static final int incoming_stop=0x7f020086;
        /** 联系人索引图标
         */
        public static final int index=0x7f020087;
        public static final int line_nickname=0x7f020088;
        /** 会话列表loadding
         */
        public static final int loading=0x7f020089;
        public static final int login_button_bg=0x7f02008a;
        public static final int logo=0x7f02008b;
        public static final int logo_iw=0x7f02008c;
        public static final int long_click_record_tips=0x7f02008d;
        public static final int member_bubble_left=0x7f02008e;
        public static final int member_bubble_right=0x7f02008f;
        public static final int menu_camera_switch=0x7f020090;
        public static final int menu_icon=0x7f020091;
        public static final int menu_icon_focus=0x7f020092;
        public static final int msg_avatar0=0x7f020093;
        public static final int msg_avatar1=0x7f020094;
        public static final int msg_avatar10=0x7f020095;
        public static final int msg_avatar11=0x7f020096;
        public static final int msg_avatar2=0x7f020097;
        public static final int msg_avatar3=0x7f020098;
        public static final int msg_avatar4=0x7f020099;
        public static final int msg_avatar5=0x7f02009a;
        public static final int msg_avatar6=0x7f02009b;
        public static final int msg_avatar7=0x7f02009c;
        public static final int msg_avatar8=0x7f02009d;
        public static final int msg_avatar9=0x7f02009e;
        public static final int msg_picturelaoding_1=0x7f02009f;
        public static final int msg_picturelaoding_2=0x7f0200a0;
        public static final int msg_picturelaoding_3=0x7f0200a1;
        public static final int msg_reply_guide=0x7f0200a2;
        public static final int new_year_bg=0x7f0200a3;
        /** 消息界面消息右上角背景
         */
        public static final int notify_dialog_background=0x7f0200a4;
        public static final int offline_tips=0x7f0200a5;
        public static final int person_checked=0x7f0200a6;
        public static final int person_unchecked=0x7f0200a7;
        public static final int phone_edittext_cursor=0x7f0200a8;
        public static final int plus_avatar_tips=0x7f0200a9;
        public static final int record_guide=0x7f0200aa;
        public static final int record_normal=0x7f0200ab;
        public static final int recording_rotate=0x7f0200ac;
        public static final int recording_touched=0x7f0200ad;
        public static final int reply=0x7f0200ae;
        public static final int reply_audio_bg=0x7f0200af;
        public static final int search_bar_bg=0x7f0200b0;
        public static final int select_page_back=0x7f0200b1;
        public static final int select_view_back_img=0x7f0200b2;
        public static final int selected=0x7f0200b3;
        public static final int selector_contact_item=0x7f0200b4;
        /** 拍摄完成时左右按钮背景
         */
        public static final int selector_menu_btn=0x7f0200b5;
        public static final int send_failed=0x7f0200b6;
        /** 第二页滑动页面手机背景
         */
        public static final int send_phone_bg=0x7f0200b7;
        public static final int send_succeed=0x7f0200b8;
        public static final int send_view_bg=0x7f0200b9;
        /** 仅仅填写手机号页面，左下角蒙版发送背景
         */
        public static final int sending_phone_anim_bg=0x7f0200ba;
        public static final int setting_chicken=0x7f0200bb;
        public static final int setting_chicken_icon_1=0x7f0200bc;
        public static final int setting_icon=0x7f0200bd;
        public static final int setting_item_background=0x7f0200be;
        public static final int shake_icon=0x7f0200bf;
        public static final int shap_flip_count=0x7f0200c0;
        public static final int shape_avatar=0x7f0200c1;
        public static final int shape_flip=0x7f0200c2;
        public static final int shape_new_message=0x7f0200c3;
        public static final int shape_unread_message_count=0x7f0200c4;
        public static final int share_logo=0x7f0200c5;
        public static final int sheep=0x7f0200c6;
        public static final int slide_point_normal=0x7f0200c7;
        public static final int slide_point_selected=0x7f0200c8;
        /** 语音进度bar样式
         */
        public static final int sound_line=0x7f0200c9;
        public static final int start=0x7f0200ca;
        public static final int stop=0x7f0200cb;
        /** 侧边栏按下背景
         */
        public static final int sub_side_bar_bg=0x7f0200cc;
        /** 卓即拍摄页主背景
         */
        public static final int take_picture=0x7f0200cd;
        /** 拍摄页拍摄按钮
         */
        public static final int take_picture_selector=0x7f0200ce;
        public static final int takeapicture=0x7f0200cf;
        public static final int takeapicture_foucs=0x7f0200d0;
        public static final int temp_avatar_bg_1=0x7f0200d1;
        public static final int temp_avatar_bg_2=0x7f0200d2;
        public static final int temp_avatar_bg_3=0x7f0200d3;
        public static final int textfield_search_default_holo_dark=0x7f0200d4;
        public static final int umeng_common_gradient_green=0x7f0200d5;
        public static final int umeng_common_gradient_orange=0x7f0200d6;
        public static final int umeng_common_gradient_red=0x7f0200d7;
        public static final int umeng_socialize_action_back=0x7f0200d8;
        public static final int umeng_socialize_action_back_normal=0x7f0200d9;
        public static final int umeng_socialize_action_back_selected=0x7f0200da;
        public static final int umeng_socialize_at_button=0x7f0200db;
        public static final int umeng_socialize_at_normal=0x7f0200dc;
        public static final int umeng_socialize_at_selected=0x7f0200dd;
        public static final int umeng_socialize_bind_bg=0x7f0200de;
        public static final int umeng_socialize_button_blue=0x7f0200df;
        public static final int umeng_socialize_button_grey=0x7f0200e0;
        public static final int umeng_socialize_button_grey_blue=0x7f0200e1;
        public static final int umeng_socialize_button_login=0x7f0200e2;
        public static final int umeng_socialize_button_login_normal=0x7f0200e3;
        public static final int umeng_socialize_button_login_pressed=0x7f0200e4;
        public static final int umeng_socialize_button_red=0x7f0200e5;
        public static final int umeng_socialize_button_red_blue=0x7f0200e6;
        public static final int umeng_socialize_button_white=0x7f0200e7;
        public static final int umeng_socialize_button_white_blue=0x7f0200e8;
        public static final int umeng_socialize_default_avatar=0x7f0200e9;
        public static final int umeng_socialize_douban_off=0x7f0200ea;
        public static final int umeng_socialize_douban_on=0x7f0200eb;
        public static final int umeng_socialize_facebook=0x7f0200ec;
        public static final int umeng_socialize_fetch_image=0x7f0200ed;
        public static final int umeng_socialize_follow_check=0x7f0200ee;
        public static final int umeng_socialize_follow_off=0x7f0200ef;
        public static final int umeng_socialize_follow_on=0x7f0200f0;
        public static final int umeng_socialize_google=0x7f0200f1;
        public static final int umeng_socialize_light_bar_bg=0x7f0200f2;
        public static final int umeng_socialize_light_bar_bg_pad=0x7f0200f3;
        public static final int umeng_socialize_location_ic=0x7f0200f4;
        public static final int umeng_socialize_location_off=0x7f0200f5;
        public static final int umeng_socialize_location_on=0x7f0200f6;
        public static final int umeng_socialize_nav_bar_bg=0x7f0200f7;
        public static final int umeng_socialize_nav_bar_bg_pad=0x7f0200f8;
        public static final int umeng_socialize_oauth_check=0x7f0200f9;
        public static final int umeng_socialize_oauth_check_off=0x7f0200fa;
        public static final int umeng_socialize_oauth_check_on=0x7f0200fb;
        /**  For QQ 
         */
        public static final int umeng_socialize_qq_off=0x7f0200fc;
        public static final int umeng_socialize_qq_on=0x7f0200fd;
        public static final int umeng_socialize_qzone_off=0x7f0200fe;
        public static final int umeng_socialize_qzone_on=0x7f0200ff;
        public static final int umeng_socialize_refersh=0x7f020100;
        public static final int umeng_socialize_renren_off=0x7f020101;
        public static final int umeng_socialize_renren_on=0x7f020102;
        public static final int umeng_socialize_search_icon=0x7f020103;
        public static final int umeng_socialize_shape_solid_black=0x7f020104;
        public static final int umeng_socialize_shape_solid_grey=0x7f020105;
        public static final int umeng_socialize_share_music=0x7f020106;
        public static final int umeng_socialize_share_pic=0x7f020107;
        public static final int umeng_socialize_share_to_button=0x7f020108;
        public static final int umeng_socialize_share_transparent_corner=0x7f020109;
        public static final int umeng_socialize_share_video=0x7f02010a;
        public static final int umeng_socialize_shareboard_item_background=0x7f02010b;
        public static final int umeng_socialize_sidebar_normal=0x7f02010c;
        public static final int umeng_socialize_sidebar_selected=0x7f02010d;
        public static final int umeng_socialize_sidebar_selector=0x7f02010e;
        public static final int umeng_socialize_sina_off=0x7f02010f;
        public static final int umeng_socialize_sina_on=0x7f020110;
        public static final int umeng_socialize_sms_off=0x7f020111;
        public static final int umeng_socialize_sms_on=0x7f020112;
        public static final int umeng_socialize_title_back_bt=0x7f020113;
        public static final int umeng_socialize_title_back_bt_normal=0x7f020114;
        public static final int umeng_socialize_title_back_bt_selected=0x7f020115;
        public static final int umeng_socialize_title_right_bt=0x7f020116;
        public static final int umeng_socialize_title_right_bt_normal=0x7f020117;
        public static final int umeng_socialize_title_right_bt_selected=0x7f020118;
        public static final int umeng_socialize_title_tab_button_left=0x7f020119;
        public static final int umeng_socialize_title_tab_button_right=0x7f02011a;
        public static final int umeng_socialize_title_tab_left_normal=0x7f02011b;
        /**  title tab_button 
         */
        public static final int umeng_socialize_title_tab_left_pressed=0x7f02011c;
        public static final int umeng_socialize_title_tab_right_normal=0x7f02011d;
        public static final int umeng_socialize_title_tab_right_pressed=0x7f02011e;
        public static final int umeng_socialize_twitter=0x7f02011f;
        public static final int umeng_socialize_tx_off=0x7f020120;
        public static final int umeng_socialize_tx_on=0x7f020121;
        /**  for WeChat 
         */
        public static final int umeng_socialize_wechat=0x7f020122;
        public static final int umeng_socialize_wechat_gray=0x7f020123;
        public static final int umeng_socialize_window_shadow_pad=0x7f020124;
        public static final int umeng_socialize_wxcircle=0x7f020125;
        public static final int umeng_socialize_wxcircle_gray=0x7f020126;
        public static final int umeng_socialize_x_button=0x7f020127;
        /** checkbox
         */
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020128;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020129;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02012a;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02012b;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02012c;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02012d;
        public static final int umeng_update_button_cancel_bg_focused=0x7f02012e;
        public static final int umeng_update_button_cancel_bg_normal=0x7f02012f;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020130;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020131;
        public static final int umeng_update_button_check_selector=0x7f020132;
        public static final int umeng_update_button_close_bg_selector=0x7f020133;
        public static final int umeng_update_button_ok_bg_focused=0x7f020134;
        public static final int umeng_update_button_ok_bg_normal=0x7f020135;
        public static final int umeng_update_button_ok_bg_selector=0x7f020136;
        public static final int umeng_update_button_ok_bg_tap=0x7f020137;
        public static final int umeng_update_close_bg_normal=0x7f020138;
        public static final int umeng_update_close_bg_tap=0x7f020139;
        public static final int umeng_update_dialog_bg=0x7f02013a;
        public static final int umeng_update_title_bg=0x7f02013b;
        public static final int umeng_update_wifi_disable=0x7f02013c;
        public static final int unselected=0x7f02013d;
        public static final int use_picture=0x7f02013e;
        public static final int use_picture_foucs=0x7f02013f;
        public static final int use_picture_selector=0x7f020140;
        public static final int wavefrom_bg_1=0x7f020141;
        public static final int wavefrom_bg_2=0x7f020142;
        public static final int wavefrom_bg_3=0x7f020143;
        public static final int wavefrom_bg_4=0x7f020144;
        public static final int wavefrom_bg_5=0x7f020145;
        public static final int wavefrom_bg_6=0x7f020146;
        public static final int wavefrom_bg_small_1=0x7f020147;
        public static final int wavefrom_bg_small_2=0x7f020148;
        public static final int wavefrom_bg_small_3=0x7f020149;
        public static final int wavefrom_bg_small_4=0x7f02014a;
        public static final int wavefrom_bg_small_5=0x7f02014b;
        public static final int wavefrom_bg_small_6=0x7f02014c;
        public static final int zhuoji_text=0x7f02014d;
    }
    public static final class id {
        public static final int about_app_tv=0x7f0a0000;
        public static final int about_lay_title=0x7f0a00eb;
        public static final int about_lay_titleBar=0x7f0a00ea;
        public static final int about_lay_web=0x7f0a00ec;
        public static final int album_btn=0x7f0a0001;
        public static final int alertTitle=0x7f0a0105;
        public static final int alphabet_sidebar=0x7f0a0113;
        public static final int audio_capture_sv=0x7f0a0002;
        public static final int audio_lay=0x7f0a0003;
        public static final int avatar_clip_lay=0x7f0a0004;
        public static final int avatar_img=0x7f0a0005;
        public static final int avatar_lay=0x7f0a0006;
        public static final int avatar_layout=0x7f0a0007;
        public static final int back_img=0x7f0a0008;
        public static final int back_phone_number_view=0x7f0a0009;
        public static final int back_to_record_btn=0x7f0a000a;
        public static final int big_image_preview=0x7f0a000b;
        public static final int button1=0x7f0a010a;
        public static final int button2=0x7f0a010b;
        public static final int camera_flash_btn=0x7f0a000c;
        public static final int camera_lay=0x7f0a000d;
        public static final int camera_mode_lay=0x7f0a000e;
        public static final int camera_span_v=0x7f0a000f;
        public static final int camera_switch_btn=0x7f0a0010;
        public static final int camera_view=0x7f0a0011;
        public static final int cancel_incoming_tv=0x7f0a0012;
        public static final int capture_span_img=0x7f0a0013;
        public static final int check_version_tv=0x7f0a0014;
        public static final int choose_album_img=0x7f0a0015;
        public static final int choose_album_lay=0x7f0a0016;
        public static final int choose_capture_img=0x7f0a0017;
        public static final int choose_capture_lay=0x7f0a0018;
        public static final int clip_cancel_btn=0x7f0a0019;
        public static final int clip_confirm_btn=0x7f0a001a;
        public static final int clip_mask=0x7f0a001b;
        public static final int close_btn=0x7f0a001c;
        public static final int close_lay=0x7f0a001d;
        public static final int close_reply_btn=0x7f0a001e;
        public static final int cock_img=0x7f0a001f;
        public static final int contact_cancel_btn=0x7f0a0020;
        public static final int contact_group_item_confirm=0x7f0a00f3;
        public static final int contact_group_item_content=0x7f0a00f8;
        public static final int contact_group_item_delete=0x7f0a00f4;
        public static final int contact_group_item_edit=0x7f0a00f5;
        public static final int contact_group_item_nameEdit=0x7f0a00f2;
        public static final int contact_group_item_swipe=0x7f0a00f1;
        public static final int contact_item_content=0x7f0a00fd;
        public static final int contact_item_delete=0x7f0a00fb;
        public static final int contact_item_swipe=0x7f0a00fa;
        public static final int contact_lay=0x7f0a0021;
        public static final int contact_list=0x7f0a0111;
        public static final int contact_name=0x7f0a00fe;
        public static final int contact_number=0x7f0a00ff;
        public static final int contact_photo=0x7f0a00fc;
        public static final int contact_photo_group=0x7f0a00f7;
        public static final int contact_radio_button=0x7f0a00f6;
        public static final int container=0x7f0a00f0;
        public static final int contentPanel=0x7f0a0107;
        public static final int cover_audio_duration=0x7f0a0022;
        public static final int cover_img=0x7f0a0023;
        public static final int cover_lay=0x7f0a0024;
        public static final int cover_name=0x7f0a0025;
        public static final int cover_span_v=0x7f0a0026;
        public static final int cover_time_tv=0x7f0a0027;
        public static final int creator_audio_progress_v=0x7f0a0028;
        public static final int creator_info_tv=0x7f0a0029;
        public static final int customPanel=0x7f0a0109;
        public static final int default_cover_img=0x7f0a002a;
        public static final int detail_image_loadding_img=0x7f0a002b;
        public static final int detail_mask_view=0x7f0a002c;
        public static final int detail_msg_gif_view=0x7f0a002d;
        public static final int detail_msg_view_anchor=0x7f0a002e;
        public static final int detail_msg_view_duration=0x7f0a002f;
        public static final int detail_msg_view_img=0x7f0a0030;
        public static final int detail_msg_view_location=0x7f0a0031;
        public static final int detail_msg_view_location_img=0x7f0a0032;
        public static final int detail_msg_view_name=0x7f0a0033;
        public static final int detail_msg_view_progress_bar=0x7f0a0034;
        public static final int detail_msg_view_time=0x7f0a0035;
        public static final int detail_msg_view_time_img=0x7f0a0036;
        public static final int detail_msg_view_turnRound=0x7f0a0037;
        public static final int detail_msg_view_voice=0x7f0a0038;
        public static final int detail_page_close=0x7f0a0039;
        public static final int detail_page_dragDownLayout=0x7f0a003a;
        public static final int detail_page_hen_img=0x7f0a003b;
        public static final int detail_page_recordLayout=0x7f0a003c;
        public static final int detail_page_recordPage=0x7f0a003d;
        public static final int detail_page_recordRotateImg=0x7f0a003e;
        public static final int detail_page_recordbtn=0x7f0a003f;
        public static final int detail_page_recyclerview=0x7f0a0040;
        public static final int detail_page_reply_guide_lay=0x7f0a0041;
        public static final int detail_page_replybtn=0x7f0a0042;
        public static final int detail_page_touser=0x7f0a0043;
        public static final int detail_page_wave_view=0x7f0a0044;
        public static final int detail_page_wave_view_duration=0x7f0a0045;
        public static final int detail_page_wave_view_siri=0x7f0a0046;
        public static final int detail_page_wave_view_tip=0x7f0a0047;
        public static final int detail_record_guide_lay=0x7f0a0048;
        public static final int detail_reply_guide_lay=0x7f0a0049;
        public static final int ding_notification_img=0x7f0a004a;
        public static final int dummy_button=0x7f0a00ef;
        public static final int empty_avatar_img=0x7f0a004b;
        public static final int empty_message_tips_img=0x7f0a004c;
        public static final int feedback_content_lay=0x7f0a004d;
        public static final int feedback_edit=0x7f0a004e;
        public static final int feedback_tv=0x7f0a004f;
        public static final int flip_count=0x7f0a010f;
        public static final int flip_go_button=0x7f0a010e;
        public static final int flip_icon=0x7f0a010c;
        public static final int flip_photo=0x7f0a010d;
        public static final int focus_img=0x7f0a0050;
        public static final int fragment_contact_close=0x7f0a0051;
        public static final int fragment_contact_divider=0x7f0a0052;
        public static final int fragment_contact_floatTip=0x7f0a0112;
        public static final int fragment_contact_selectedPeopleView=0x7f0a0110;
        public static final int fragment_contact_send_bg=0x7f0a0053;
        public static final int fragment_contact_send_target=0x7f0a0054;
        public static final int fragment_contact_shadowBg=0x7f0a0055;
        public static final int fragment_contact_title=0x7f0a0056;
        public static final int fullscreen_content=0x7f0a00ed;
        public static final int fullscreen_content_controls=0x7f0a00ee;
        public static final int gif_webview=0x7f0a0057;
        public static final int guide=0x7f0a0058;
        public static final int guide_camera_img=0x7f0a0059;
        public static final int guide_record_img=0x7f0a005a;
        public static final int header=0x7f0a0151;
        public static final int header_text=0x7f0a00f9;
        public static final int icon=0x7f0a0104;
        public static final int imageviewTouch=0x7f0a005b;
        public static final int incoming_lay_img=0x7f0a005c;
        public static final int incoming_play=0x7f0a005d;
        public static final int input_phone_number_lay=0x7f0a005e;
        public static final int launch_lay=0x7f0a005f;
        public static final int linear_panel_lay=0x7f0a0060;
        public static final int listView=0x7f0a0143;
        public static final int login_btn=0x7f0a0061;
        public static final int login_fragment=0x7f0a0062;
        public static final int login_lay_loadingImg=0x7f0a0063;
        public static final int login_lay_loadingLayout=0x7f0a0064;
        public static final int logo_img=0x7f0a0065;
        public static final int logout_btn=0x7f0a0066;
        public static final int look_over=0x7f0a0067;
        public static final int look_over_btn=0x7f0a0068;
        public static final int main=0x7f0a0100;
        public static final int mask_view=0x7f0a0069;
        public static final int mask_waveform_v=0x7f0a006a;
        public static final int member_list_divider=0x7f0a006b;
        public static final int member_list_scrollview=0x7f0a006c;
        public static final int member_list_span_v=0x7f0a006d;
        public static final int member_list_view_recyclerview=0x7f0a006e;
        public static final int member_view_image=0x7f0a006f;
        public static final int menu_camera_switch_btn=0x7f0a0070;
        public static final int menu_session_btn=0x7f0a0071;
        public static final int menu_session_lay=0x7f0a0072;
        public static final int message=0x7f0a0108;
        public static final int message_content_lay=0x7f0a0073;
        public static final int msg_list_lay=0x7f0a0074;
        public static final int next_setup_btn=0x7f0a0075;
        public static final int next_setup_tips=0x7f0a0076;
        public static final int nickname_edit=0x7f0a0077;
        public static final int nickname_tv=0x7f0a0078;
        public static final int notification_logo=0x7f0a0079;
        public static final int notification_play=0x7f0a007a;
        public static final int notification_title=0x7f0a007b;
        public static final int offline_tips=0x7f0a007c;
        public static final int open_flashlight_check=0x7f0a007d;
        public static final int open_notification_sound_setting=0x7f0a007e;
        public static final int pager=0x7f0a0128;
        public static final int panel_fragment=0x7f0a007f;
        public static final int panel_lay=0x7f0a0080;
        public static final int panel_lay_chatSendFailed=0x7f0a0081;
        public static final int pannl_lay=0x7f0a0082;
        public static final int parentPanel=0x7f0a0101;
        public static final int phone_bg=0x7f0a0083;
        public static final int phone_icon=0x7f0a0084;
        public static final int phone_number_edit=0x7f0a0085;
        public static final int placeholder_right_view=0x7f0a0086;
        public static final int placeholder_top_view=0x7f0a0087;
        public static final int plus_avatar_img=0x7f0a0088;
        public static final int preview_img=0x7f0a0089;
        public static final int privacy_policy=0x7f0a008a;
        public static final int progress_bar_parent=0x7f0a015c;
        public static final int record_btn=0x7f0a008b;
        public static final int record_countdown_tv=0x7f0a008c;
        public static final int record_extended_img=0x7f0a008d;
        public static final int record_hint_tv=0x7f0a008e;
        public static final int record_lay=0x7f0a008f;
        public static final int record_rotate_img=0x7f0a0090;
        public static final int reply_audio_lay=0x7f0a0091;
        public static final int reply_audio_play_v=0x7f0a0092;
        public static final int reply_creator_btn=0x7f0a0093;
        public static final int reply_item_lay_loading=0x7f0a0115;
        public static final int reply_list=0x7f0a0094;
        public static final int reply_list_lay=0x7f0a0095;
        public static final int reply_panel=0x7f0a0096;
        public static final int reply_record_btn=0x7f0a0097;
        public static final int reply_record_rotate_img=0x7f0a0098;
        public static final int reply_recording_tips_tv=0x7f0a0099;
        public static final int reply_scroll_view=0x7f0a009a;
        public static final int reply_time_tv=0x7f0a009b;
        public static final int reply_to_user_tv=0x7f0a009c;
        public static final int reply_user_avatar=0x7f0a009d;
        public static final int reply_user_avatar_img=0x7f0a009e;
        public static final int reply_username_tv=0x7f0a009f;
        public static final int retake_btn=0x7f0a00a0;
        public static final int save_photo_check=0x7f0a00a1;
        public static final int save_photo_check_setting=0x7f0a00a2;
        public static final int scale_progress_bar=0x7f0a00a3;
        public static final int score_for_me=0x7f0a00a4;
        public static final int search_bar_delete=0x7f0a0117;
        public static final int search_bar_et=0x7f0a0116;
        public static final int search_text=0x7f0a0142;
        public static final int section=0x7f0a013f;
        public static final int select_view_item_check=0x7f0a0119;
        public static final int select_view_item_image=0x7f0a0118;
        public static final int select_view_item_name=0x7f0a011a;
        public static final int select_view_layout_bg=0x7f0a011b;
        public static final int select_view_layout_ok=0x7f0a011d;
        public static final int select_view_layout_ok_img=0x7f0a011c;
        public static final int send_tip_view=0x7f0a00a5;
        public static final int send_tv=0x7f0a00a6;
        public static final int send_view=0x7f0a00a7;
        public static final int send_view_chicken=0x7f0a00a8;
        public static final int send_view_dragbg=0x7f0a00a9;
        public static final int send_view_duration=0x7f0a00aa;
        public static final int send_view_egg=0x7f0a00ab;
        public static final int send_view_hen=0x7f0a00ac;
        public static final int send_view_img=0x7f0a00ad;
        public static final int send_view_num=0x7f0a00ae;
        public static final int send_view_rocket=0x7f0a00af;
        public static final int send_view_rocket_small=0x7f0a00b0;
        public static final int send_view_second_tv=0x7f0a011f;
        public static final int send_view_sending=0x7f0a011e;
        public static final int send_view_tip1=0x7f0a00b1;
        public static final int send_view_tip2=0x7f0a00b2;
        public static final int session_item_egg_imageview=0x7f0a00b3;
        public static final int session_item_imageview=0x7f0a00b4;
        public static final int session_item_lay_egg=0x7f0a0120;
        public static final int session_list_lay=0x7f0a00b5;
        public static final int session_list_rv=0x7f0a00b6;
        public static final int setting_avatar_img=0x7f0a00b7;
        public static final int setting_cell_lay=0x7f0a00b8;
        public static final int setting_feedback=0x7f0a00b9;
        public static final int setting_img=0x7f0a00ba;
        public static final int setting_lay=0x7f0a00bb;
        public static final int setting_lay_anchor1=0x7f0a0121;
        public static final int setting_lay_anchor2=0x7f0a0122;
        public static final int setting_lay_anchor3=0x7f0a0123;
        public static final int setting_lay_anchor4=0x7f0a0124;
        public static final int setting_lay_anchor5=0x7f0a0125;
        public static final int setting_lay_anchor6=0x7f0a0126;
        public static final int setting_lay_anchor7=0x7f0a0127;
        public static final int setting_lay_share=0x7f0a00bc;
        public static final int setting_scroll=0x7f0a00bd;
        public static final int setting_share_location=0x7f0a00be;
        public static final int setting_tv=0x7f0a00bf;
        public static final int shake_tips_lay=0x7f0a00c0;
        public static final int slideBar=0x7f0a0144;
        public static final int slide_login_lay=0x7f0a00c1;
        public static final int slide_logo_img=0x7f0a00c2;
        public static final int slide_next_lay=0x7f0a00c3;
        public static final int slide_page_tips=0x7f0a00c4;
        public static final int slide_point_first_img=0x7f0a00c5;
        public static final int slide_point_second_img=0x7f0a00c6;
        public static final int slide_point_third_img=0x7f0a00c7;
        public static final int span_compile_profile_tv=0x7f0a00c8;
        public static final int span_nickname_tv=0x7f0a00c9;
        public static final int span_nickname_v=0x7f0a00ca;
        public static final int span_pannel_tv=0x7f0a00cb;
        public static final int span_phone_tx=0x7f0a00cc;
        public static final int span_verify_code_tx=0x7f0a00cd;
        public static final int subsidebar=0x7f0a0114;
        public static final int take_picture_btn=0x7f0a00ce;
        public static final int terms_of_use=0x7f0a00cf;
        public static final int text_count_tv=0x7f0a00d0;
        public static final int title=0x7f0a0140;
        public static final int titleDivider=0x7f0a0106;
        public static final int title_template=0x7f0a0103;
        public static final int topPanel=0x7f0a0102;
        public static final int top_lay=0x7f0a00d1;
        public static final int tv_verify_code1=0x7f0a00d2;
        public static final int tv_verify_code2=0x7f0a00d3;
        public static final int tv_verify_code3=0x7f0a00d4;
        public static final int tv_verify_code4=0x7f0a00d5;
        public static final int umeng_common_icon_view=0x7f0a0137;
        public static final int umeng_common_notification=0x7f0a013b;
        public static final int umeng_common_notification_controller=0x7f0a0138;
        public static final int umeng_common_progress_bar=0x7f0a013e;
        public static final int umeng_common_progress_text=0x7f0a013d;
        public static final int umeng_common_rich_notification_cancel=0x7f0a013a;
        public static final int umeng_common_rich_notification_continue=0x7f0a0139;
        public static final int umeng_common_title=0x7f0a013c;
        public static final int umeng_socialize_alert_body=0x7f0a0147;
        public static final int umeng_socialize_alert_button=0x7f0a0149;
        public static final int umeng_socialize_alert_footer=0x7f0a0148;
        public static final int umeng_socialize_avatar_imv=0x7f0a012e;
        public static final int umeng_socialize_bind_cancel=0x7f0a0150;
        public static final int umeng_socialize_bind_douban=0x7f0a014e;
        public static final int umeng_socialize_bind_no_tip=0x7f0a014f;
        public static final int umeng_socialize_bind_qzone=0x7f0a014a;
        public static final int umeng_socialize_bind_renren=0x7f0a014d;
        public static final int umeng_socialize_bind_sina=0x7f0a014c;
        public static final int umeng_socialize_bind_tel=0x7f0a014b;
        public static final int umeng_socialize_first_area=0x7f0a0154;
        public static final int umeng_socialize_first_area_title=0x7f0a0153;
        public static final int umeng_socialize_follow=0x7f0a0159;
        public static final int umeng_socialize_follow_check=0x7f0a015a;
        public static final int umeng_socialize_follow_layout=0x7f0a0160;
        public static final int umeng_socialize_full_alert_dialog_divider=0x7f0a0157;
        public static final int umeng_socialize_full_alert_dialog_item_icon=0x7f0a0130;
        public static final int umeng_socialize_full_alert_dialog_item_status=0x7f0a0132;
        public static final int umeng_socialize_full_alert_dialog_item_text=0x7f0a0131;
        public static final int umeng_socialize_line_serach=0x7f0a0141;
        public static final int umeng_socialize_list_fds=0x7f0a012b;
        public static final int umeng_socialize_list_fds_root=0x7f0a012d;
        public static final int umeng_socialize_list_progress=0x7f0a012c;
        public static final int umeng_socialize_list_recently_fds_root=0x7f0a012a;
        public static final int umeng_socialize_location_ic=0x7f0a0162;
        public static final int umeng_socialize_location_progressbar=0x7f0a0163;
        public static final int umeng_socialize_platforms_lv=0x7f0a0135;
        public static final int umeng_socialize_platforms_lv_second=0x7f0a0136;
        public static final int umeng_socialize_post_fetch_image=0x7f0a016a;
        public static final int umeng_socialize_progress=0x7f0a0145;
        public static final int umeng_socialize_second_area=0x7f0a0156;
        public static final int umeng_socialize_second_area_title=0x7f0a0155;
        public static final int umeng_socialize_share_at=0x7f0a0164;
        public static final int umeng_socialize_share_bottom_area=0x7f0a015f;
        public static final int umeng_socialize_share_edittext=0x7f0a0168;
        public static final int umeng_socialize_share_info=0x7f0a0134;
        public static final int umeng_socialize_share_location=0x7f0a0161;
        public static final int umeng_socialize_share_previewImg=0x7f0a0165;
        public static final int umeng_socialize_share_previewImg_progressbar=0x7f0a0167;
        public static final int umeng_socialize_share_previewImg_remove=0x7f0a0166;
        public static final int umeng_socialize_share_root=0x7f0a015d;
        public static final int umeng_socialize_share_titlebar=0x7f0a015e;
        public static final int umeng_socialize_share_word_num=0x7f0a0169;
        public static final int umeng_socialize_shareboard_image=0x7f0a016b;
        public static final int umeng_socialize_shareboard_pltform_name=0x7f0a016c;
        public static final int umeng_socialize_spinner_img=0x7f0a016d;
        public static final int umeng_socialize_spinner_txt=0x7f0a016e;
        public static final int umeng_socialize_switcher=0x7f0a0129;
        public static final int umeng_socialize_text_view=0x7f0a012f;
        public static final int umeng_socialize_tipinfo=0x7f0a0146;
        public static final int umeng_socialize_title=0x7f0a0133;
        public static final int umeng_socialize_title_bar_leftBt=0x7f0a016f;
        public static final int umeng_socialize_title_bar_middleTv=0x7f0a0170;
        public static final int umeng_socialize_title_bar_middle_tab=0x7f0a0171;
        public static final int umeng_socialize_title_bar_rightBt=0x7f0a0174;
        public static final int umeng_socialize_title_bar_rightBt_progress=0x7f0a0175;
        public static final int umeng_socialize_title_middle_left=0x7f0a0172;
        public static final int umeng_socialize_title_middle_right=0x7f0a0173;
        public static final int umeng_socialize_titlebar=0x7f0a0158;
        public static final int umeng_update_content=0x7f0a0178;
        public static final int umeng_update_id_cancel=0x7f0a017b;
        public static final int umeng_update_id_check=0x7f0a0179;
        public static final int umeng_update_id_close=0x7f0a0177;
        public static final int umeng_update_id_ignore=0x7f0a017c;
        public static final int umeng_update_id_ok=0x7f0a017a;
        public static final int umeng_update_wifi_indicator=0x7f0a0176;
        public static final int umeng_xp_ScrollView=0x7f0a0152;
        public static final int unread_count_tv=0x7f0a00d6;
        public static final int unread_msg_btn=0x7f0a00d7;
        public static final int unread_msg_count_tv=0x7f0a00d8;
        public static final int unread_new_message_tv=0x7f0a00d9;
        public static final int update_user_profile_img=0x7f0a00da;
        public static final int update_zhuoji_tv=0x7f0a00db;
        public static final int use_picture_btn=0x7f0a00dc;
        public static final int user_avatar=0x7f0a00dd;
        public static final int user_setting_avatar_img=0x7f0a00de;
        public static final int verify_code_edit=0x7f0a00df;
        public static final int verify_code_lay=0x7f0a00e0;
        public static final int version_info_tv=0x7f0a00e1;
        public static final int version_tv=0x7f0a00e2;
        public static final int voice_play_btn=0x7f0a00e3;
        public static final int waveform_lay=0x7f0a00e4;
        public static final int waveform_view=0x7f0a00e5;
        public static final int webView=0x7f0a015b;
        public static final int zhuoji_hand_img=0x7f0a00e6;
        public static final int zhuoji_qq_tv=0x7f0a00e7;
        public static final int zhuoji_text_tv=0x7f0a00e8;
        public static final int zhuoji_weibo_tv=0x7f0a00e9;
    }
    public static final class layout {
        /** 关于界面
         */
        public static final int about_lay=0x7f030000;
        public static final int activity_ding=0x7f030001;
        public static final int activity_login=0x7f030002;
        public static final int activity_mian=0x7f030003;
        public static final int activity_my=0x7f030004;
        public static final int appwidget_home_screen_lay=0x7f030005;
        public static final int appwidget_init_lay=0x7f030006;
        /** 头像裁切页面
         */
        public static final int avatar_clip=0x7f030007;
        public static final int capture_shake_lay=0x7f030008;
        public static final int compile_profile_lay=0x7f030009;
        /** 联系人列表，每一项的layout
         */
        public static final int contact_group_item=0x7f03000a;
        public static final int contact_index=0x7f03000b;
        public static final int contact_item=0x7f03000c;
        public static final int contact_section_header=0x7f03000d;
        /** 接收的消息图文界面
         */
        public static final int detail_msg_view=0x7f03000e;
        public static final int detail_page=0x7f03000f;
        public static final int detail_page_wave_view=0x7f030010;
        public static final int dialog_layout=0x7f030011;
        /** 反馈界面
         */
        public static final int feedback_lay=0x7f030012;
        public static final int flip_icon=0x7f030013;
        public static final int fragment_contact=0x7f030014;
        public static final int image_dialog_lay=0x7f030015;
        public static final int image_select=0x7f030016;
        /** 来电驱动布局
         */
        public static final int incoming_lay=0x7f030017;
        public static final int login_lay=0x7f030018;
        public static final int member_list_view=0x7f030019;
        public static final int member_view=0x7f03001a;
        public static final int notification=0x7f03001b;
        public static final int notify_info_dialog_view=0x7f03001c;
        public static final int panel_lay=0x7f03001d;
        public static final int reply_item_lay=0x7f03001e;
        public static final int search_bar=0x7f03001f;
        public static final int select_view_item=0x7f030020;
        public static final int select_view_layout=0x7f030021;
        public static final int send_tip_view=0x7f030022;
        public static final int send_view=0x7f030023;
        /** 会话item布局
         */
        public static final int session_item_lay=0x7f030024;
        public static final int session_list_lay=0x7f030025;
        public static final int session_setting_item_lay=0x7f030026;
        /** 设置界面
         */
        public static final int setting_lay=0x7f030027;
        public static final int silde_page_lay=0x7f030028;
        /** 滑动界面
         */
        public static final int slide_lay=0x7f030029;
        /** 启动界面
         */
        public static final int splash_lay=0x7f03002a;
        public static final int umeng_bak_at_list=0x7f03002b;
        public static final int umeng_bak_at_list_item=0x7f03002c;
        public static final int umeng_bak_platform_item_simple=0x7f03002d;
        /**  友盟特有 
         */
        public static final int umeng_bak_platform_selector_dialog=0x7f03002e;
        public static final int umeng_common_download_notification=0x7f03002f;
        public static final int umeng_socialize_at_item=0x7f030030;
        public static final int umeng_socialize_at_overlay=0x7f030031;
        public static final int umeng_socialize_at_view=0x7f030032;
        public static final int umeng_socialize_base_alert_dialog=0x7f030033;
        public static final int umeng_socialize_base_alert_dialog_button=0x7f030034;
        public static final int umeng_socialize_bind_select_dialog=0x7f030035;
        public static final int umeng_socialize_composer_header=0x7f030036;
        public static final int umeng_socialize_failed_load_page=0x7f030037;
        public static final int umeng_socialize_full_alert_dialog=0x7f030038;
        public static final int umeng_socialize_full_alert_dialog_item=0x7f030039;
        public static final int umeng_socialize_full_curtain=0x7f03003a;
        public static final int umeng_socialize_oauth_dialog=0x7f03003b;
        public static final int umeng_socialize_post_share=0x7f03003c;
        public static final int umeng_socialize_shareboard_item=0x7f03003d;
        public static final int umeng_socialize_simple_spinner_item=0x7f03003e;
        public static final int umeng_socialize_titile_bar=0x7f03003f;
        public static final int umeng_update_dialog=0x7f030040;
        public static final int zoom_image_lay=0x7f030041;
    }
    public static final class raw {
        public static final int guide=0x7f070000;
        public static final int incoming_bell=0x7f070001;
        public static final int notification=0x7f070002;
        public static final int notification_signal=0x7f070003;
        public static final int take_picture=0x7f070004;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f0b0000;
        /**  UMUpdateAgent相关 
         */
        public static final int UMBreak_Network=0x7f0b0001;
        public static final int UMDialog_InstallAPK=0x7f0b0002;
        public static final int UMGprsCondition=0x7f0b0003;
        public static final int UMIgnore=0x7f0b0004;
        public static final int UMNewVersion=0x7f0b0005;
        public static final int UMNotNow=0x7f0b0006;
        public static final int UMTargetSize=0x7f0b0007;
        public static final int UMToast_IsUpdating=0x7f0b0008;
        public static final int UMUpdateCheck=0x7f0b0009;
        public static final int UMUpdateContent=0x7f0b000a;
        public static final int UMUpdateNow=0x7f0b000b;
        /**  recomend_update 新版本大小 
         */
        public static final int UMUpdateSize=0x7f0b000c;
        public static final int UMUpdateTitle=0x7f0b000d;
        /** 关于
         */
        public static final int about=0x7f0b000e;
        /** 官网；关于界面
         */
        public static final int about_halo=0x7f0b000f;
        public static final int album=0x7f0b0010;
        public static final int app_name=0x7f0b0011;
        public static final int audio_send_from_phone=0x7f0b0012;
        public static final int avatar_tips=0x7f0b0013;
        public static final int back=0x7f0b0014;
        public static final int btn_contact_cancel=0x7f0b0015;
        /** 阅后即焚倒计时提示
         */
        public static final int burn_tips=0x7f0b0016;
        public static final int cancel=0x7f0b0017;
        /** 录音时显示上滑取消的提示
         */
        public static final int cancel_record_tips=0x7f0b0018;
        public static final int canceled=0x7f0b0019;
        /** 阅后即焚拍摄按钮提示
         */
        public static final int capture_shake_tips=0x7f0b001a;
        public static final int check_network=0x7f0b001b;
        /** 初次注册填写用户名，或修改用户名，用户名不合法提示
         */
        public static final int check_nick_length_fail=0x7f0b001c;
        public static final int check_sd=0x7f0b001d;
        public static final int check_version=0x7f0b001e;
        public static final int choose_contact=0x7f0b001f;
        public static final int com_facebook_loading=0x7f0b0020;
        public static final int comment_send_guide=0x7f0b0021;
        /** 完善资料失败
         */
        public static final int complete_profile_verify_fail=0x7f0b0022;
        /** 去配置网络
         */
        public static final int configure_network=0x7f0b0023;
        public static final int confirm=0x7f0b0024;
        /** 提示在Android6.0+上申请照相权限
         */
        public static final int confirm_camera_permission=0x7f0b0025;
        public static final int confirm_camera_permission_title=0x7f0b0026;
        /** 申请访问通讯录权限
         */
        public static final int confirm_contact_permission=0x7f0b0027;
        public static final int confirm_contact_permission_title=0x7f0b0028;
        public static final int confirm_forward=0x7f0b0029;
        public static final int confirm_quit=0x7f0b002a;
        public static final int confirm_quit_title=0x7f0b002b;
        /** 提示在Android6.0+上申请录音权限
         */
        public static final int confirm_record_permission=0x7f0b002c;
        public static final int confirm_record_permission_title=0x7f0b002d;
        public static final int confirm_resend_message=0x7f0b002e;
        public static final int confirm_resend_title=0x7f0b002f;
        public static final int confirm_save=0x7f0b0030;
        public static final int confirm_save_title=0x7f0b0031;
        public static final int contact_tips=0x7f0b0032;
        public static final int copy_success=0x7f0b0033;
        public static final int current_version=0x7f0b0034;
        public static final int delete=0x7f0b0035;
        public static final int delete_message=0x7f0b0036;
        public static final int demo_user_name=0x7f0b0037;
        public static final int download_new_version=0x7f0b0038;
        public static final int dummy_button=0x7f0b0039;
        public static final int dummy_content=0x7f0b003a;
        public static final int enable_flash_light=0x7f0b003b;
        public static final int feedback=0x7f0b003c;
        public static final int feedback_hint=0x7f0b003d;
        public static final int feedback_tips=0x7f0b003e;
        public static final int fetch_photo=0x7f0b003f;
        public static final int forward=0x7f0b0040;
        public static final int from_tips=0x7f0b0041;
        /** 取消发送录音消息的toast，正在发送时不允许取消，可以取消时展示
         */
        public static final int give_up_audio=0x7f0b0042;
        public static final int go=0x7f0b0043;
        /** 去设置服务应或者网络
         */
        public static final int go_setting=0x7f0b0044;
        public static final int guide=0x7f0b0045;
        /** 填写用户名输入框提示
         */
        public static final int hint_input_nickname=0x7f0b0046;
        /** 输入手机号码界面的输入框提示
         */
        public static final int hint_phone=0x7f0b0047;
        /** 输入验证吗界面的输入框提示
         */
        public static final int hint_verify_code=0x7f0b0048;
        public static final int incoming_tips=0x7f0b0049;
        public static final int kickout=0x7f0b004a;
        /** 最近聊天的联系人
         */
        public static final int lately_contact=0x7f0b004b;
        public static final int loadding_contact=0x7f0b004c;
        public static final int login=0x7f0b004d;
        /** 退出登录
         */
        public static final int logout=0x7f0b004e;
        /** 评论语音提示
         */
        public static final int long_click_record=0x7f0b004f;
        public static final int look_over=0x7f0b0050;
        public static final int message_sending=0x7f0b0051;
        public static final int mobile_reply=0x7f0b0052;
        public static final int mobile_website_reply=0x7f0b0053;
        /** 登录页面验证码输入框提示
         */
        public static final int need_input_verify_code=0x7f0b0054;
        /** notifition显示发过来了消息
         */
        public static final int new_message_notification=0x7f0b0055;
        /** 有新版本弹出框
         */
        public static final int new_version_url=0x7f0b0056;
        public static final int newest=0x7f0b0057;
        public static final int next_setup=0x7f0b0058;
        public static final int no_map_found=0x7f0b0059;
        public static final int no_wifi_tips=0x7f0b005a;
        public static final int nogification_title=0x7f0b005b;
        public static final int nonsupport=0x7f0b005c;
        public static final int not_connected=0x7f0b005d;
        /** 用户名不能为空
         */
        public static final int not_empty_nick=0x7f0b005e;
        /** 电话前缀
         */
        public static final int phone_prefix=0x7f0b005f;
        /** 播放语音，如果是充电状态，弹出提示后调用系统播放器
         */
        public static final int play=0x7f0b0060;
        public static final int play_anyway=0x7f0b0061;
        public static final int play_cancel=0x7f0b0062;
        /** 隐私条约
         */
        public static final int privacy_policy=0x7f0b0063;
        public static final int pull_to_refresh_pull_label=0x7f0b0064;
        public static final int pull_to_refresh_refreshing_label=0x7f0b0065;
        public static final int pull_to_refresh_release_label=0x7f0b0066;
        public static final int pull_to_refresh_tap_label=0x7f0b0067;
        /** 关于QQ号码
         */
        public static final int qq_number=0x7f0b0068;
        public static final int recent_contacts=0x7f0b0069;
        public static final int record_access_denied=0x7f0b006a;
        public static final int recording=0x7f0b006b;
        public static final int reply=0x7f0b006c;
        /** 评论成功toast提示
         */
        public static final int reply_success=0x7f0b006d;
        public static final int resend=0x7f0b006e;
        /** 确定重发
         */
        public static final int resend_message=0x7f0b006f;
        public static final int retake=0x7f0b0070;
        public static final int save_failed=0x7f0b0071;
        public static final int save_success=0x7f0b0072;
        public static final int score_for_me=0x7f0b0073;
        public static final int sdcard_unavailable=0x7f0b0074;
        /** 选人超过上限的提示
         */
        public static final int selcted_people_limit=0x7f0b0075;
        public static final int send=0x7f0b0076;
        public static final int send_fail=0x7f0b0077;
        /** 发送文字、图片、语音失败
         */
        public static final int send_fail_and_add_offline=0x7f0b0078;
        public static final int send_success=0x7f0b0079;
        public static final int setting=0x7f0b007a;
        /** 跳转到系统清除通知设置
         */
        public static final int setting_open_notification_sound=0x7f0b007b;
        /** 设置时列表提示
         */
        public static final int setting_save_photo=0x7f0b007c;
        public static final int setting_share_location=0x7f0b007d;
        /** 滑动引导页第五页
         */
        public static final int slide_fifth_text=0x7f0b007e;
        public static final int slide_fifth_tips=0x7f0b007f;
        /** 滑动引导页第一页
         */
        public static final int slide_first_text=0x7f0b0080;
        public static final int slide_first_tips=0x7f0b0081;
        /** 滑动引导页第四页
         */
        public static final int slide_fourth_text=0x7f0b0082;
        public static final int slide_fourth_tips=0x7f0b0083;
        /** 滑动引导页第二页
         */
        public static final int slide_second_text=0x7f0b0084;
        public static final int slide_second_tips=0x7f0b0085;
        /** 滑动引导页第三页
         */
        public static final int slide_third_text=0x7f0b0086;
        public static final int slide_third_tips=0x7f0b0087;
        /** 停止播放语音
         */
        public static final int stop=0x7f0b0088;
        public static final int switch_to_handset=0x7f0b0089;
        /** 切换到在线模式
         */
        public static final int switch_to_online=0x7f0b008a;
        public static final int switch_to_speaker=0x7f0b008b;
        public static final int switch_to_test=0x7f0b008c;
        public static final int switch_to_yufa=0x7f0b008d;
        public static final int terms_of_use=0x7f0b008e;
        public static final int time_tips=0x7f0b008f;
        public static final int tips_nickname=0x7f0b0090;
        public static final int title_activity_contact=0x7f0b0091;
        public static final int title_activity_ding=0x7f0b0092;
        public static final int umeng_common_action_cancel=0x7f0b0093;
        public static final int umeng_common_action_continue=0x7f0b0094;
        public static final int umeng_common_action_info_exist=0x7f0b0095;
        public static final int umeng_common_action_pause=0x7f0b0096;
        public static final int umeng_common_download_failed=0x7f0b0097;
        public static final int umeng_common_download_finish=0x7f0b0098;
        public static final int umeng_common_download_notification_prefix=0x7f0b0099;
        public static final int umeng_common_icon=0x7f0b009a;
        public static final int umeng_common_info_interrupt=0x7f0b009b;
        public static final int umeng_common_network_break_alert=0x7f0b009c;
        public static final int umeng_common_patch_finish=0x7f0b009d;
        public static final int umeng_common_pause_notification_prefix=0x7f0b009e;
        public static final int umeng_common_silent_download_finish=0x7f0b009f;
        public static final int umeng_common_start_download_notification=0x7f0b00a0;
        public static final int umeng_common_start_patch_notification=0x7f0b00a1;
        public static final int umeng_example_home_btn_plus=0x7f0b00a2;
        public static final int umeng_socialize_back=0x7f0b00a3;
        public static final int umeng_socialize_cancel_btn_str=0x7f0b00a4;
        public static final int umeng_socialize_comment=0x7f0b00a5;
        public static final int umeng_socialize_comment_detail=0x7f0b00a6;
        public static final int umeng_socialize_content_hint=0x7f0b00a7;
        public static final int umeng_socialize_friends=0x7f0b00a8;
        public static final int umeng_socialize_img_des=0x7f0b00a9;
        public static final int umeng_socialize_login=0x7f0b00aa;
        public static final int umeng_socialize_login_qq=0x7f0b00ab;
        public static final int umeng_socialize_msg_hor=0x7f0b00ac;
        public static final int umeng_socialize_msg_min=0x7f0b00ad;
        public static final int umeng_socialize_msg_sec=0x7f0b00ae;
        public static final int umeng_socialize_near_At=0x7f0b00af;
        public static final int umeng_socialize_network_break_alert=0x7f0b00b0;
        public static final int umeng_socialize_send=0x7f0b00b1;
        public static final int umeng_socialize_send_btn_str=0x7f0b00b2;
        public static final int umeng_socialize_share=0x7f0b00b3;
        public static final int umeng_socialize_share_content=0x7f0b00b4;
        public static final int umeng_socialize_text_add_custom_platform=0x7f0b00b5;
        public static final int umeng_socialize_text_authorize=0x7f0b00b6;
        public static final int umeng_socialize_text_choose_account=0x7f0b00b7;
        public static final int umeng_socialize_text_comment_hint=0x7f0b00b8;
        public static final int umeng_socialize_text_douban_key=0x7f0b00b9;
        public static final int umeng_socialize_text_friend_list=0x7f0b00ba;
        public static final int umeng_socialize_text_loading_message=0x7f0b00bb;
        public static final int umeng_socialize_text_login_fail=0x7f0b00bc;
        public static final int umeng_socialize_text_qq_key=0x7f0b00bd;
        public static final int umeng_socialize_text_qq_zone_key=0x7f0b00be;
        public static final int umeng_socialize_text_renren_key=0x7f0b00bf;
        public static final int umeng_socialize_text_sina_key=0x7f0b00c0;
        public static final int umeng_socialize_text_tencent_key=0x7f0b00c1;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f0b00c2;
        public static final int umeng_socialize_text_tencent_no_install=0x7f0b00c3;
        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f0b00c4;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f0b00c5;
        public static final int umeng_socialize_text_ucenter=0x7f0b00c6;
        public static final int umeng_socialize_text_unauthorize=0x7f0b00c7;
        public static final int umeng_socialize_text_visitor=0x7f0b00c8;
        public static final int umeng_socialize_text_waitting=0x7f0b00c9;
        public static final int umeng_socialize_text_waitting_message=0x7f0b00ca;
        public static final int umeng_socialize_text_waitting_qq=0x7f0b00cb;
        public static final int umeng_socialize_text_waitting_qzone=0x7f0b00cc;
        public static final int umeng_socialize_text_waitting_redirect=0x7f0b00cd;
        public static final int umeng_socialize_text_waitting_share=0x7f0b00ce;
        public static final int umeng_socialize_text_waitting_weixin=0x7f0b00cf;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f0b00d0;
        public static final int umeng_socialize_text_waitting_yixin=0x7f0b00d1;
        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f0b00d2;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f0b00d3;
        public static final int umeng_socialize_text_weixin_key=0x7f0b00d4;
        public static final int umeng_socialize_tip_blacklist=0x7f0b00d5;
        public static final int umeng_socialize_tip_loginfailed=0x7f0b00d6;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f0b00d7;
        /**  打开第三方登录界面的标题 
         */
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f0b00d8;
        /** 是否展示用户头像
         */
        public static final int user_this_picture=0x7f0b00d9;
        /** 验证码错误
         */
        public static final int verify_code_error=0x7f0b00da;
        public static final int verify_countdown_tx=0x7f0b00db;
        /** 注册发送验证码失败
         */
        public static final int verify_fail=0x7f0b00dc;
        /** 登陆发送验证码
         */
        public static final int verify_phone=0x7f0b00dd;
        public static final int version_info=0x7f0b00de;
        /** 版本信息
         */
        public static final int version_info_no_underline=0x7f0b00df;
        public static final int voice_too_short=0x7f0b00e0;
        /**  微信 
         */
        public static final int weixin_number=0x7f0b00e1;
    }
    public static final class style {
        /** Application theme.
         */
        public static final int AppTheme=0x7f0c0000;
        public static final int ButtonBar=0x7f0c0001;
        public static final int ButtonBarButton=0x7f0c0002;
        public static final int ContactActivityTheme=0x7f0c0003;
        public static final int CustomAnimationStyle=0x7f0c0004;
        public static final int CustomCheckboxTheme=0x7f0c0005;
        public static final int DialogWindowTitle=0x7f0c0006;
        public static final int FullscreenTheme=0x7f0c0007;
        public static final int ImageSelectDialogTheme=0x7f0c0008;
        public static final int ImageSelectWindowStyle=0x7f0c0009;
        public static final int NotifyInfoDialogStyle=0x7f0c000a;
        public static final int NotifyInfoDialogTheme=0x7f0c000b;
        public static final int SendTipViewStyle=0x7f0c000c;
        public static final int SettingItemText=0x7f0c000d;
        public static final int SettingSpanStyle=0x7f0c000e;
        public static final int Theme_UMDefault=0x7f0c000f;
        public static final int Theme_UMDialog=0x7f0c0010;
        public static final int VerifyEditTvStyle=0x7f0c0011;
        /** 自定义对话框按钮样式
         */
        public static final int dialog_btn=0x7f0c0012;
        /** 透明对话框样式
         */
        public static final int dialog_tran=0x7f0c0013;
        /**  Dialog样式 
         */
        public static final int dialog_untran=0x7f0c0014;
        public static final int text_shadow_style=0x7f0c0015;
        public static final int umeng_socialize_action_bar_item_im=0x7f0c0016;
        public static final int umeng_socialize_action_bar_item_tv=0x7f0c0017;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f0c0018;
        public static final int umeng_socialize_dialog_anim_fade=0x7f0c0019;
        /** 透明对话框动画
         */
        public static final int umeng_socialize_dialog_animations=0x7f0c001a;
        /** 分隔线
         */
        public static final int umeng_socialize_divider=0x7f0c001b;
        public static final int umeng_socialize_edit_padding=0x7f0c001c;
        public static final int umeng_socialize_list_item=0x7f0c001d;
        public static final int umeng_socialize_popup_dialog=0x7f0c001e;
        /**  Platform Selector Dialog 样式 
         */
        public static final int umeng_socialize_popup_dialog_anim=0x7f0c001f;
        public static final int umeng_socialize_shareboard_animation=0x7f0c0020;
        public static final int FullscreenActionBarStyle=0x7f0c0021;
    }
    public static final class styleable {
        /**  Attributes for the ButtonBarContainerTheme.
         */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.sytefen.R.attr#metaButtonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
        */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        /**
          <p>This symbol is the offset where the {@link com.sytefen.R.attr#metaButtonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
        */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int[] CircleImageView = {
            0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.sytefen.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.sytefen.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.
        */
        public static final int CircleImageView_border_width = 0;
        public static final int[] ReplyAudioPlayView = {
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.sytefen.R.attr#duration}
          attribute's value can be found in the {@link #ReplyAudioPlayView} array.
        */
        public static final int ReplyAudioPlayView_duration = 0;
    };
    public static final class xml {
        public static final int appwidget_info=0x7f060000;
    }
}
