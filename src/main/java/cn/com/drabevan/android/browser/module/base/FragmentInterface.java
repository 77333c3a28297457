package cn.com.drabevan.android.browser.module.base;

//Fragement   被跳转的页面的 解耦
public interface FragmentInterface {

	/**
	 * 初始化数据
	 */
	public static String INIT = "init";

	/**
	 * 刷新数据
	 */
	public static String REFRESH = "refresh";

	/**
	 * 回掉方法
	 */
	public void callBack(Object bean);

}
