package com.teltario.sbinlibs;

public final class R {
    public static final class attr {
        public static final int EditWidth=0x7f010000;
        public static final int EditText=0x7f010001;
        public static final int RadioText=0x7f010002;
        public static final int RadioTextSize=0x7f010003;
        public static final int BackResource=0x7f010004;
        public static final int RadioTextShiftX=0x7f010005;
        public static final int RadioTextShiftY=0x7f010006;
        public static final int RadioTextAlignment=0x7f010007;
        public static final int RadioTextColor_n=0x7f010008;
        public static final int RadioTextColor_d=0x7f010009;
        public static final int textShiftX=0x7f01000a;
        public static final int textShiftY=0x7f01000b;
        public static final int textViewWidth=0x7f01000c;
        public static final int textContent=0x7f01000d;
        public static final int FirstDelaySec=0x7f01000e;
        public static final int TimerPeriod=0x7f01000f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020174;
    }
    public static final class id {
        public static final int action_settings=0x7f0b02b6;
    }
    public static final class layout {
        public static final int activity_main=0x7f030029;
    }
    public static final class menu {
        public static final int main=0x7f0e0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070063;
        public static final int app_name=0x7f070001;
        public static final int hello_world=0x7f070064;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int[] TextRadioButton={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        public static final int TextRadioButton_BackResource=2;
        public static final int TextRadioButton_RadioTextAlignment=5;
        public static final int TextRadioButton_RadioText=0;
        public static final int TextRadioButton_RadioTextColor_d=7;
        public static final int TextRadioButton_RadioTextColor_n=6;
        public static final int TextRadioButton_RadioTextShiftX=3;
        public static final int TextRadioButton_RadioTextShiftY=4;
        public static final int TextRadioButton_RadioTextSize=1;
        public static final int[] repeateButton={
            0x7f01000e, 0x7f01000f
        };
        public static final int repeateButton_FirstDelaySec=0;
        public static final int repeateButton_TimerPeriod=1;
        public static final int[] repeateTextButton={
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int repeateTextButton_textContent=3;
        public static final int repeateTextButton_textShiftX=0;
        public static final int repeateTextButton_textShiftY=1;
        public static final int repeateTextButton_textViewWidth=2;
        public static final int[] RadioEdit={
            0x7f010000, 0x7f010001
        };
        public static final int RadioEdit_EditText=1;
        public static final int RadioEdit_EditWidth=0;
    }
}
