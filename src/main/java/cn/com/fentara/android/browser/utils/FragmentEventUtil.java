/*
 * Sends simulated per-page resume and pause analytics events through Mofang for the pages of a
 * ViewPager, so each page is reported as if it were its own screen. All state lives in a
 * FragmentEventServiceBean that the caller keeps between calls: the ordered page names, the last
 * and current names, the last selected position and whether the host is paused. onGetItem sends
 * the first resume for the default tab once, and onPageSelected pauses the old name and resumes
 * the new one. onPause saves the position and blocks page-change events until onResume resumes
 * that saved page and clears the block.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.util.Log;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class FragmentEventUtil {
    /**
     * @param bean           缓存数据的 bean 类
     * @param currentPostion 当前选中的 页面index
     */
    public static void onPageSelected(Activity aty, FragmentEventServiceBean bean, int currentPostion) {
        // Both the new position and the stored lastPosition must index into nameList. For example,
        // with names [a, b, c], lastPosition 0 and currentPostion 2, currentName becomes c and
        // lastName becomes a.
        if (aty != null && bean != null && currentPostion >= 0 && bean.getNameList() != null
                && !bean.getNameList().isEmpty()
                && currentPostion < bean.getNameList().size() && bean.getLastPosition() < bean.getNameList().size()) {
            // lastName is taken from the previously selected position so that setOnPageSelected
            // has the old page to pause before it resumes the new one.
            bean.setCurrentName(bean.getNameList().get(currentPostion))
                    .setLastName(bean.getNameList().get(bean.getLastPosition()));
            setOnPageSelected(aty, currentPostion, bean);
        }
    }

    public static void onGetItem(Activity aty, FragmentEventServiceBean bean, int currentPostion) {
        // This passes only for the default tab and only while stateItemFirst is still true, so the
        // first resume is sent once however often the item is created.
        if (aty != null && bean != null && currentPostion == bean.getViewPagerDefaultPosition()
                && bean.getNameList() != null && !bean.getNameList().isEmpty()
                && bean.getLastPosition() < bean.getNameList().size() && bean.isStateItemFirst()
                && currentPostion >= 0 && currentPostion < bean.getNameList().size()) {
            // Clearing stateItemFirst here is what stops later calls with the default position
            // from sending a second resume.
            bean.setStateItemFirst(false).setCurrentName(bean.getNameList().get(currentPostion))
                    .setLastName(bean.getNameList().get(bean.getLastPosition()));
            imitateOnResume(aty, bean);
        }
    }

    public static void onResume(Activity aty, FragmentEventServiceBean bean) {
        if (aty != null && bean != null && bean.getNameList() != null && !bean.getNameList().isEmpty()) {
            // beforChangedViewpagerPosition starts at -1, so until onPause has stored a position
            // no resume is sent and only the pause flag is cleared.
            if (bean.getBeforChangedViewpagerPosition() >= 0 && bean.getBeforChangedViewpagerPosition() < bean.getNameList().size()) {
                bean.setCurrentName(bean.getNameList().get(bean.getBeforChangedViewpagerPosition()));
                imitateOnResume(aty, bean);
            }
            // The flag is cleared even when no resume is sent, so later page selections are
            // reported again.
            bean.setIsCallOnPause(false);
        }
    }

    public static void onPause(Activity aty, FragmentEventServiceBean bean, int beforPosition) {
        if (aty != null && bean != null && beforPosition >= 0) {
            // Copying currentName into lastName gives imitateOnPause a name to check and log.
            // Setting the flag makes setOnPageSelected drop selections until onResume runs.
            bean.setBeforChangedViewpagerPosition(beforPosition).setIsCallOnPause(true)
                    .setLastName(bean.getCurrentName());
            imitateOnPause(aty, bean);
        }
    }

    private static void setOnPageSelected(Activity aty, int currentPostion, FragmentEventServiceBean bean) {
        // While paused, onPageSelected still updates the names, but no event is sent and
        // lastPosition is not moved.
        if (!bean.getIsCallOnPause()) {
            if (bean.getLastName() != null) {
                // No pause is sent when there is no earlier page name, as on the very first
                // selection.
                imitateOnPause(aty, bean);
            }
            imitateOnResume(aty, bean);
            // lastPosition is updated only after both events are sent, so the next selection
            // pauses this page.
            bean.setLastPosition(currentPostion);
        }
    }

    private static void imitateOnResume(Activity aty, FragmentEventServiceBean bean) {
        if (bean.getCurrentName() != null) {
            Mofang.onResume(aty, bean.getCurrentName());
            // After a resume lastName equals currentName, so the next pause refers to the page
            // that was just resumed.
            bean.setLastName(bean.getCurrentName());
        }
    }

    private static void imitateOnPause(Activity aty, FragmentEventServiceBean bean) {
        if (bean.getLastName() != null) {
            // Mofang.onPause takes only the activity; the page name is used for the log line
            // alone.
            Mofang.onPause(aty);
            Log.i("Mofang_xjzhao", "模拟onPause －－－ 当前是：" + bean.getLastName());
        }
    }

    /**
     * Mutable state shared by all the static methods for one ViewPager. The setters return this so
     * calls can be chained. Defaults are lastPosition 0, no saved position (-1), first-item state
     * on, default tab 0 and an empty name list.
     */
    public static class FragmentEventServiceBean {
        private int lastPosition = 0;
        private int beforChangedViewpagerPosition = -1;// 切换 Fragment 之前 viewpager 的位置
        private boolean isCallOnPause;// 是否调用 onpause 方法
        private boolean stateItemFirst = true;// getItem()第一次默认调用onResume()
        private int viewPagerDefaultPosition = 0;// 标识默认显示的 tab
        private ArrayList<String> nameList = new ArrayList<String>();//数据源，Activity中 Fragment 的顺序
        private String lastName;
        private String currentName;

        public int getLastPosition() {
            return lastPosition;
        }

        public FragmentEventServiceBean setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        public int getBeforChangedViewpagerPosition() {
            return beforChangedViewpagerPosition;
        }

        public FragmentEventServiceBean setBeforChangedViewpagerPosition(int beforChangedViewpagerPosition) {
            this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
            return this;
        }

        public boolean getIsCallOnPause() {
            return isCallOnPause;
        }

        public FragmentEventServiceBean setIsCallOnPause(boolean isCallOnPause) {
            this.isCallOnPause = isCallOnPause;
            return this;
        }

        public String getCurrentName() {
            return currentName;
        }

        public FragmentEventServiceBean setCurrentName(String currentName) {
            this.currentName = currentName;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public FragmentEventServiceBean setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public ArrayList<String> getNameList() {
            return nameList;
        }

        /**
         * The list is stored as passed, so it may be null. The methods that read it check for null
         * and for emptiness before indexing.
         */
        public FragmentEventServiceBean setNameList(ArrayList<String> nameList) {
            this.nameList = nameList;
            return this;
        }

        public int getViewPagerDefaultPosition() {
            return viewPagerDefaultPosition;
        }

        public FragmentEventServiceBean setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
            this.viewPagerDefaultPosition = viewPagerDefaultPosition;
            return this;
        }

        public boolean isStateItemFirst() {
            return stateItemFirst;
        }

        public FragmentEventServiceBean setStateItemFirst(boolean stateItemFirst) {
            this.stateItemFirst = stateItemFirst;
            return this;
        }

    }

    /**
     * @param bean           缓存数据的 bean 类
     * @param currentPostion 当前选中的 页面index
     * @return true 模拟了 onPause 方法，false 没有模拟 onPause 方法
     */
    public static boolean onPauseInSubscribe(Activity aty, FragmentEventServiceBean bean, int currentPostion) {
        // This does the same as onPause, but it reports whether a pause was actually sent.
        if (aty != null && bean != null && currentPostion >= 0) {
            bean.setBeforChangedViewpagerPosition(currentPostion).setIsCallOnPause(true)
                    .setLastName(bean.getCurrentName());
            return imitateOnPauseInSubscribe(aty, bean);
        }
        return false;
    }

    // 模拟 onPause 方法
    private static boolean imitateOnPauseInSubscribe(Activity aty, FragmentEventServiceBean bean) {
        // This returns false when there is no current page name yet, since nothing was resumed to
        // be paused.
        if (bean.getLastName() != null) {
            Mofang.onPause(aty);
            Log.i("Mofang_xjzhao", "模拟onPause －－－ 当前是：" + bean.getLastName());
            return true;
        }
        return false;
    }
}
