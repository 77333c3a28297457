package cn.com.drabevan.android.browser.bean.event;

/**
 * Event for onContentChanged
 * <p>
 * A public class that notifies when onContentChanged.
 */
public class SubsCarModelUpdateEvent {
}
