/*
 * Serializable contract exposing a terminal's id and numeric type.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import java.io.Serializable;

public interface Terminal extends Serializable {

	public abstract String getTerminalId();

	public int getTerminalType();	
}
