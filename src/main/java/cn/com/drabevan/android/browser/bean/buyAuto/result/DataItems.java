/*
 * One car series in a search result: id, name, photo, price text, kind and modelTotal as strings,
 * plus its models. modelTotal is stored on its own and is not computed from the size of models.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.result;

import java.util.List;

/**
 * 选车结果车系
 */
public class DataItems {
    private String id;
    private String name;
    private String photo;
    private String prices;
    private String kind;
    private String modelTotal;
    private List<DataItemsModel> models;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrices() {
        return prices;
    }

    public String getKind() {
        return kind;
    }

    public String getModelTotal() {
        return modelTotal;
    }

    public List<DataItemsModel> getModels() {
        return models;
    }
}
