/*
 * Reuses the feedback form unchanged, overriding only its title, analytics name and posting
 * endpoint.
 */
package cn.com.drabevan.android.browser.module.tootls;

import cn.com.drabevan.android.common.config.HttpURLs;

/**
 * 团购投诉（从"我的团购"进入）：与意见反馈同一表单，提交到团购投诉接口
 */
public class GroupBuyReportActivtiy extends FeedBackActivity {

    @Override
    protected String pageName() {
        return "团购投诉";
    }

    @Override
    protected String postUrl() {
        return HttpURLs.GROUPBUY_REPORT;
    }
}
