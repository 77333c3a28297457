package cn.com.drabevan.android.browser.bean.event;

/**
 * Event for onCityChanged
 * <p>
 * A public class that notifies when City changed.
 */
public class CityChangedEvent {
}
