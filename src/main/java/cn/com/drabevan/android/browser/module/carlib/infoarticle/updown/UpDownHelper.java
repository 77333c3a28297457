/*
 * Declares a helper class whose only member is a nested listener interface that has no methods.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.updown;

public class UpDownHelper {
	public interface updownListener {
	}
}
