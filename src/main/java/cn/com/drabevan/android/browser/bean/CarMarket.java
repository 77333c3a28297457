/*
 * Gson-mapped market offer data holding two lists: model-level news and series-group news. SGNews
 * extends ModelNews, so each group entry carries every model field plus sgId.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 车型/车系行情优惠
 */
public class CarMarket {
    private List<ModelNews> modelNews;
    private List<SGNews> sgNews;

    public List<ModelNews> getModelNews() {
        return modelNews;
    }

    public List<SGNews> getSgNews() {
        return sgNews;
    }

    /**
     * Offer news tied to one model. Ids, creation time and deadline are kept as strings exactly as
     * received. None of them is parsed here, so date or number handling is left to the caller.
     */
    public static class ModelNews {
        private String modelId;
        private String newsId;
        private String newsName;
        private String newsUrl;
        private String newsCreateTime;
        private String deadline;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getNewsId() {
            return newsId;
        }

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public String getNewsName() {
            return newsName;
        }

        public void setNewsName(String newsName) {
            this.newsName = newsName;
        }

        public String getNewsUrl() {
            return newsUrl;
        }

        public void setNewsUrl(String newsUrl) {
            this.newsUrl = newsUrl;
        }

        public String getNewsCreateTime() {
            return newsCreateTime;
        }

        public void setNewsCreateTime(String newsCreateTime) {
            this.newsCreateTime = newsCreateTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }
    }

    /**
     * Series-group variant of ModelNews. It inherits all model fields and adds the group id, so
     * any code that takes a ModelNews also accepts it.
     */
    public static class SGNews extends ModelNews {
        private String sgId;

        public String getSgId() {
            return sgId;
        }

        public void setSgId(String sgId) {
            this.sgId = sgId;
        }
    }
}
