package in.raldetro.smartalarm;

public final class R {
    public static final class array {
        public static final int snoozetimes=0x7f050000;
        public static final int snoozevalues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int anim=0x7f020000;
        public static final int animwakeup=0x7f020001;
        public static final int app_icon=0x7f020002;
        public static final int back=0x7f020003;
        public static final int back4=0x7f020004;
        public static final int backrepeat=0x7f020005;
        public static final int clock1=0x7f020006;
        public static final int dial=0x7f020007;
        public static final int edit1=0x7f020008;
        public static final int facebook_icon=0x7f020009;
        public static final int gradback=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int menu_edit1=0x7f02000c;
        public static final int menu_icon=0x7f02000d;
        public static final int menu_nap=0x7f02000e;
        public static final int menu_settings1=0x7f02000f;
        public static final int metal=0x7f020010;
        public static final int metal2=0x7f020011;
        public static final int metalback=0x7f020012;
        public static final int metalback2=0x7f020013;
        public static final int nap=0x7f020014;
        public static final int orangi=0x7f020015;
        public static final int rect1=0x7f020016;
        public static final int rectgrad=0x7f020017;
        public static final int rectshape=0x7f020018;
        public static final int remove=0x7f020019;
        public static final int settings1=0x7f02001a;
        public static final int sparedial=0x7f02001b;
        public static final int stop_1=0x7f02001c;
    }
    public static final class id {
        public static final int AnalogClock01=0x7f06000e;
        public static final int HorizontalScrollView01=0x7f060011;
        public static final int LinearLayout01=0x7f06000c;
        public static final int LinearLayout02=0x7f06002d;
        public static final int RadioGroup01=0x7f060020;
        public static final int SeekBar01=0x7f060024;
        public static final int TableLayout01=0x7f060012;
        public static final int btnCancel=0x7f060026;
        public static final int btnDone=0x7f060040;
        public static final int btnPlay=0x7f06001f;
        public static final int btnSaveRepeatChoices=0x7f06000b;
        public static final int btnSet=0x7f060025;
        public static final int btnSetTime=0x7f06001c;
        public static final int btnSnooze=0x7f060010;
        public static final int btnToneStop=0x7f060042;
        public static final int cbAM=0x7f06003d;
        public static final int cbEnable=0x7f060035;
        public static final int cbFri=0x7f060006;
        public static final int cbMon=0x7f060002;
        public static final int cbPM=0x7f06003e;
        public static final int cbSat=0x7f060007;
        public static final int cbSun=0x7f060001;
        public static final int cbThu=0x7f060005;
        public static final int cbTue=0x7f060003;
        public static final int cbVibrate=0x7f060023;
        public static final int cbWed=0x7f060004;
        public static final int cbWeekdays=0x7f060009;
        public static final int cbWeekends=0x7f06000a;
        public static final int ddlAlarm=0x7f06001e;
        public static final int dialHour=0x7f06003c;
        public static final int dialMinute=0x7f06003f;
        public static final int imgCreateAlarm=0x7f06003a;
        public static final int imgCreateNap=0x7f060039;
        public static final int imgDel=0x7f060036;
        public static final int imgEditAlarm=0x7f060037;
        public static final int imgSettings=0x7f06003b;
        public static final int linearLayoutAlarmRepeat1=0x7f060000;
        public static final int linearLayoutWeek=0x7f060008;
        public static final int mainLayout=0x7f06002b;
        public static final int menuEditAlarm=0x7f060029;
        public static final int menuSetAlarm=0x7f060027;
        public static final int menuSetNap=0x7f060028;
        public static final int menuSettings=0x7f06002a;
        public static final int rbNoRepeat=0x7f060022;
        public static final int rbRepeat=0x7f060021;
        public static final int sbSnooze=0x7f060038;
        public static final int seekDismiss=0x7f06000f;
        public static final int tonePrefList=0x7f060041;
        public static final int tonePrefSeekBar=0x7f060043;
        public static final int tr0=0x7f060013;
        public static final int tr1=0x7f060014;
        public static final int tr2=0x7f060015;
        public static final int tr3=0x7f060016;
        public static final int tr4=0x7f060017;
        public static final int tr5=0x7f060018;
        public static final int tr6=0x7f060019;
        public static final int tr7=0x7f06001a;
        public static final int tr8=0x7f06001b;
        public static final int txtDesc=0x7f06001d;
        public static final int txtFr=0x7f060033;
        public static final int txtMo=0x7f06002f;
        public static final int txtSa=0x7f060034;
        public static final int txtSu=0x7f06002e;
        public static final int txtTh=0x7f060032;
        public static final int txtTime=0x7f06002c;
        public static final int txtTu=0x7f060030;
        public static final int txtViewDesc=0x7f06000d;
        public static final int txtWe=0x7f060031;
    }
    public static final class layout {
        public static final int alarmrepeat=0x7f030000;
        public static final int alarmringing=0x7f030001;
        public static final int alarmslist=0x7f030002;
        public static final int main=0x7f030003;
        public static final int menu=0x7f030004;
        public static final int singlealarm=0x7f030005;
        public static final int snooze=0x7f030006;
        public static final int startalarm=0x7f030007;
        public static final int timeset=0x7f030008;
        public static final int tonepref=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int eula_accept=0x7f040002;
        public static final int eula_refuse=0x7f040001;
        public static final int eula_title=0x7f040003;
    }
}
