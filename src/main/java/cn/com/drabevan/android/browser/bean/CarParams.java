/*
 * Holds data for comparing model parameters: group names, one entry per model, and model ids. Each
 * CarModelParams carries a model's name, id, meta url, a subscribed flag and its own list of
 * CarParamsItem. Each item pairs a group name with detail strings. Nothing here keeps
 * groupNameArray aligned with the items' group names, or modelIdsList with detailArray, so any
 * index-based pairing is the caller's duty.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.ArrayList;

public class CarParams {
    private ArrayList<String> groupNameArray;
    private ArrayList<CarModelParams> detailArray;
    private ArrayList<String> modelIdsList;

    public ArrayList<String> getGroupNameArray() {
        return groupNameArray;
    }

    public void setGroupNameArray(ArrayList<String> groupNameArray) {
        this.groupNameArray = groupNameArray;
    }

    public ArrayList<CarModelParams> getDetailArray() {
        return detailArray;
    }

    public void setDetailArray(ArrayList<CarModelParams> detailArray) {
        this.detailArray = detailArray;
    }

    public ArrayList<String> getModelIdsList() {
        return modelIdsList;
    }

    public void setModelIdsList(ArrayList<String> modelIdsList) {
        this.modelIdsList = modelIdsList;
    }

    /**
     * One model's column: its identity, its subscription state and its grouped parameter values.
     */
    public static class CarModelParams {
        private ArrayList<CarParamsItem> detail;
        private String modelName;
        private String modelId;
        private String metaUrl;
        /**
         * Defaults to false. The accessors follow the bean pattern as isSubscributed and
         * setSubscributed.
         */
        private boolean isSubscributed;

        public ArrayList<CarParamsItem> getDetail() {
            return detail;
        }

        public void setDetail(ArrayList<CarParamsItem> detail) {
            this.detail = detail;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getMetaUrl() {
            return metaUrl;
        }

        public void setMetaUrl(String metaUrl) {
            this.metaUrl = metaUrl;
        }

        public boolean isSubscributed() {
            return isSubscributed;
        }

        public void setSubscributed(boolean subscributed) {
            isSubscributed = subscributed;
        }
    }

    /**
     * One parameter group: a name and its ordered detail strings, held as given and null until
     * set.
     */
    public static class CarParamsItem {
        private String groupName;
        private ArrayList<String> groupDetail;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public ArrayList<String> getGroupDetail() {
            return groupDetail;
        }

        public void setGroupDetail(ArrayList<String> groupDetail) {
            this.groupDetail = groupDetail;
        }
    }
}
