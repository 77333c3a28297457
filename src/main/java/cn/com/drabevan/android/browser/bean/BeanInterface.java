/*
 * Contract for turning one org.json JSONObject into a bean instance, returned as Object.
 */
package cn.com.drabevan.android.browser.bean;

import org.json.JSONObject;

public interface BeanInterface {
    Object getItemBean(JSONObject jsonObject);
}
