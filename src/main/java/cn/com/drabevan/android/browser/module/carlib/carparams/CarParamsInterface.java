package cn.com.drabevan.android.browser.module.carlib.carparams;

import java.util.List;

/**
 * 参数对比列表用接口
 */
public interface CarParamsInterface {
    /**
     * 在组改变的时候调用
     * @param newGroupId 选中组的id
     */
    void onGroupChanged(int newGroupId);

    /**
     * 设置参数组名列表
     * @param arrayList 全部的参数组名list
     */
    void setModelParamGuide(List<String> arrayList);
}
