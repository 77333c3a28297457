package cn.com.pc.bind;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f070052;
	}

	public static final class layout {
		public static final int bind_captcha_layout = 0x7f04004b;
		public static final int fragment_phone_bind = 0x7f040098;
	}

	public static final class id {
		public static final int btn1 = 0x7f0d0160;
		public static final int btn2 = 0x7f0d0161;
		public static final int btn3 = 0x7f0d0162;
		public static final int btn4 = 0x7f0d0163;
		public static final int btn5 = 0x7f0d0164;
		public static final int btn6 = 0x7f0d0165;
		public static final int captcha_clear_iv = 0x7f0d02a8;
		public static final int captcha_et = 0x7f0d02a7;
		public static final int captcha_layout = 0x7f0d015a;
		public static final int captcha_ll = 0x7f0d02a6;
		public static final int captcha_rl = 0x7f0d015e;
		public static final int captcha_view = 0x7f0d02ab;
		public static final int check_right = 0x7f0d0166;
		public static final int check_wrong = 0x7f0d0167;
		public static final int get_captcha = 0x7f0d02a9;
		public static final int id_et = 0x7f0d02a4;
		public static final int iv_captcha = 0x7f0d015f;
		public static final int iv_thumb = 0x7f0d015c;
		public static final int number_clear_iv = 0x7f0d02a5;
		public static final int phone_ll = 0x7f0d02a3;
		public static final int phone_num_tv = 0x7f0d02a2;
		public static final int regist_btn = 0x7f0d02aa;
		public static final int tv_refresh = 0x7f0d015d;
		public static final int tv_tip = 0x7f0d015b;
	}

	public static final class drawable {
		public static final int bind_app_blue_btn_bg = 0x7f0200ce;
		public static final int bind_captcha_check_right = 0x7f0200cf;
		public static final int bind_captcha_check_wrong = 0x7f0200d0;
		public static final int bind_captcha_close = 0x7f0200d1;
		public static final int bind_captcha_number_bg = 0x7f0200d2;
		public static final int bind_captcha_refresh = 0x7f0200d3;
		public static final int bind_car_serial_ask_cellphone_bg = 0x7f0200d4;
		public static final int bind_delete = 0x7f0200d5;
		public static final int bind_inputcursor = 0x7f0200d6;
		public static final int bind_thumb_default_80_60 = 0x7f0200d7;
	}

	public static final class dimen {
		public static final int dimen136dp = 0x7f080084;
		public static final int dimen210dp = 0x7f080085;
		public static final int dimen262dp = 0x7f080086;
		public static final int dimen26dp = 0x7f080087;
		public static final int dimen32dp = 0x7f080088;
	}

}
