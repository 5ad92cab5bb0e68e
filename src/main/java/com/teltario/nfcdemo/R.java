package com.teltario.nfcdemo;

public final class R {
    public static final class color {
        public static final int ListBackground=0x7f0a0005;
        public static final int ListDivider=0x7f0a0006;
        public static final int ListSelected=0x7f0a0004;
        public static final int ListTextNormal=0x7f0a0002;
        public static final int ListTextSelected=0x7f0a0003;
        public static final int MainBackground=0x7f0a0001;
        public static final int MainTextView=0x7f0a0000;
    }
    public static final class drawable {
        public static final int b_d=0x7f02005b;
        public static final int b_n=0x7f02005c;
        public static final int b_o=0x7f02005d;
        public static final int b_un=0x7f02005e;
        public static final int bluetooth=0x7f020071;
        public static final int bluetooth_2=0x7f020072;
        public static final int button01_d=0x7f0200f1;
        public static final int button01_n=0x7f0200f2;
        public static final int button01_o=0x7f0200f3;
        public static final int button01_un=0x7f0200f8;
        public static final int button_selector=0x7f0200fd;
        public static final int checkable_selector=0x7f02010a;
        public static final int checked_n=0x7f02010b;
        public static final int checked_o=0x7f02010c;
        public static final int custom_checked_textview=0x7f020143;
        public static final int custom_list_item=0x7f020144;
        public static final int custom_list_item_text=0x7f020145;
        public static final int h_grayline=0x7f02016f;
        public static final int ic_launcher=0x7f020174;
        public static final int login=0x7f020253;
        public static final int login_2=0x7f020254;
        public static final int nfc_all=0x7f020299;
        public static final int nfc_icon=0x7f02029a;
        public static final int photoexpress=0x7f0202a7;
        public static final int photoexpress_2=0x7f0202a8;
        public static final int quicklaunch=0x7f0202bc;
        public static final int quicklaunch_2=0x7f0202bd;
        public static final int remotedesktop=0x7f0202cd;
        public static final int remotedesktop_2=0x7f0202ce;
        public static final int unchecked_n=0x7f02034b;
        public static final int unchecked_o=0x7f02034c;
        public static final int v_grayline=0x7f02034d;
        public static final int vediotogo=0x7f02034e;
        public static final int vediotogo_2=0x7f02034f;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0b022d;
        public static final int button1=0x7f0b0228;
        public static final int button2=0x7f0b022a;
        public static final int button3=0x7f0b022c;
        public static final int editTextAccount=0x7f0b0239;
        public static final int editTextPassword=0x7f0b023c;
        public static final int imageButton1=0x7f0b022e;
        public static final int imageButton2=0x7f0b022f;
        public static final int imageButton3=0x7f0b0231;
        public static final int imageButton4=0x7f0b0232;
        public static final int imageButton5=0x7f0b0230;
        public static final int imageButton6=0x7f0b0233;
        public static final int imageView1=0x7f0b023f;
        public static final int imageViewBigIcon=0x7f0b0223;
        public static final int imageViewLine=0x7f0b0222;
        public static final int imageViewLine1=0x7f0b0226;
        public static final int imageViewSmallIcon=0x7f0b0224;
        public static final int linearButtons=0x7f0b0227;
        public static final int listView1=0x7f0b0221;
        public static final int menu_settings=0x7f0b02b5;
        public static final int nfcSendCaption=0x7f0b0240;
        public static final int nfcSendDescription=0x7f0b0242;
        public static final int nfcSendMessage=0x7f0b0241;
        public static final int space1=0x7f0b0229;
        public static final int space2=0x7f0b022b;
        public static final int tableLayout1=0x7f0b0234;
        public static final int tableRowAccount=0x7f0b0238;
        public static final int tableRowEmpty1=0x7f0b0236;
        public static final int tableRowEmpty2=0x7f0b023d;
        public static final int tableRowPassword=0x7f0b023a;
        public static final int tableRowTitle=0x7f0b0235;
        public static final int textView1=0x7f0b0225;
        public static final int textView2=0x7f0b023b;
        public static final int textViewEmpty1=0x7f0b0237;
        public static final int textViewEmpty2=0x7f0b023e;
    }
    public static final class layout {
        public static final int button_selector=0x7f030038;
        public static final int nfc_launch_listview=0x7f030054;
        public static final int nfc_logon_listview=0x7f030055;
        public static final int nfc_main=0x7f030056;
        public static final int nfc_new_account=0x7f030057;
        public static final int nfc_send=0x7f030058;
        public static final int titlebar=0x7f03005f;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int beam_off=0x7f070081;
        public static final int beam_turn_on=0x7f070082;
        public static final int blank_account=0x7f07006e;
        public static final int blank_password=0x7f07006f;
        public static final int bt_description=0x7f07007e;
        public static final int cancel_button=0x7f070071;
        public static final int clear_description=0x7f070077;
        public static final int create_account=0x7f070078;
        public static final int create_button=0x7f070070;
        public static final int delete_button=0x7f070073;
        public static final int launch_button=0x7f070074;
        public static final int launch_description=0x7f07007a;
        public static final int login_button=0x7f070075;
        public static final int login_description=0x7f070079;
        public static final int menu_settings=0x7f070065;
        public static final int nfc_bluetooth_pairing=0x7f07006a;
        public static final int nfc_file_transfer=0x7f070069;
        public static final int nfc_logon_account=0x7f07006c;
        public static final int nfc_logon_password=0x7f07006d;
        public static final int nfc_off=0x7f07007f;
        public static final int nfc_quick_launch=0x7f070067;
        public static final int nfc_remote_desktop=0x7f070068;
        public static final int nfc_tag_logon=0x7f070066;
        public static final int nfc_turn_on=0x7f070080;
        public static final int nfc_video_to_go=0x7f07006b;
        public static final int photo_description=0x7f07007c;
        public static final int remote_description=0x7f07007b;
        public static final int update_button=0x7f070072;
        public static final int update_description=0x7f070076;
        public static final int video_description=0x7f07007d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int TitleBar=0x7f090002;
        public static final int TitleBarTheme=0x7f090003;
    }
}
