/*
 * Terminal with a fixed id and type 1; the fields copy those values at construction for toString.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

public class Info implements Terminal {
	private String id = getTerminalId();
	private int type = getTerminalType();
	@Override
	public String getTerminalId() {
		return "1728618";
	}

	@Override
	public int getTerminalType() {
		return 1;
	}
	@Override
	public String toString() {
		return "Info{" +
				"id='" + id + '\'' +
				", type=" + type +
				'}';
	}
}
