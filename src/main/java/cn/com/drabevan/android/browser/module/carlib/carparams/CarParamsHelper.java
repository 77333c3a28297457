/*
 * Turns the car-parameter response into tables keyed by group name, where each group holds a list
 * of Row objects with one parameter name and one value per car model. parseParams merges the
 * values of every model into shared rows and marks rows whose values differ. parseDifferentParams
 * then keeps only the marked rows, and parseSingleCarModelParams builds the same shape from a
 * single model. Every group's detail list is read as alternating entries: an even index holds a
 * parameter name and the following odd index holds its value.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import cn.com.drabevan.android.browser.bean.CarParams;
import cn.com.fentara.android.browser.utils.Logs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 参配对比页面数据转换成展示可用数据的辅助工具类，其中包括差异参数和全部参数的解析
 */
public class CarParamsHelper {
    /**
     * 初始化全部参数
     * @param addEmptyList 为true时，在最后一个车型的数据之后给每行追加一个空值
     */
    public static LinkedHashMap<String, List<Row>> parseParams(CarParams carParams, boolean addEmptyList) {
        // The LinkedHashMap keeps groups in the order they are first met, and that order becomes
        // the display order of the groups.
        LinkedHashMap<String, List<Row>> params = new LinkedHashMap<>();
        // The model index i decides when rows are compared: only the last model triggers the
        // comparison, so a row is marked only after every model's value has been appended.
        for (int i = 0; i < carParams.getDetailArray().size(); i++) {
            CarParams.CarModelParams carModelParams = carParams.getDetailArray().get(i);
            ArrayList<CarParams.CarParamsItem> carParamsItemList = carModelParams.getDetail();

            for (CarParams.CarParamsItem carParamsItem : carParamsItemList) {
                String groupName = carParamsItem.getGroupName();
                ArrayList<String> groupDetail = carParamsItem.getGroupDetail();
                List<Row> rows;
                // A group already seen in an earlier model gets this model's values appended to
                // its existing rows. Rows are matched by position j/2, not by name, so every model
                // must list a group's parameters in the same order.
                if (params.containsKey(groupName)) {
                    rows = params.get(groupName);
                    Row tempRow = new Row();
                    for (int j = 0; j < groupDetail.size(); j++) {
                        if (j % 2 == 0) {
                            // Example: index 4 is the third name, so it maps to row 2. If this
                            // model has more entries than the first model had, the index is out of
                            // range and only an error is logged.
                            if ((j / 2) < rows.size()) {
                                tempRow = rows.get(j / 2);
                            } else {
                                Logs.e("jy", "解析参配数据错误，检查接口数据是否有误");
                            }

                        } else {
                            tempRow.getDataList().add(groupDetail.get(j));
                            // For the last model, neighbouring values are compared and any
                            // mismatch marks the row. Example: the values "1.5T", "2.0T", "1.5T"
                            // differ at k=1, so the row is marked; "1.5T", "1.5T" stays unmarked.
                            // With a single model this branch is never reached, so no row is
                            // marked.
                            if (i == carParams.getDetailArray().size() - 1) {
                                for (int k = 1; k < tempRow.getDataList().size(); k++) {
                                    if (!tempRow.getDataList().get(k - 1).equals(tempRow.getDataList().get(k))) {
                                        tempRow.setDifferent(true);
                                    }
                                }
                                // The empty entry is appended after the comparison, so it never
                                // affects the different flag.
                                if (addEmptyList == true) {
                                    tempRow.getDataList().add("");
                                }
                            }
                        }
                    }

                } else {
                    // First appearance of a group: each odd index creates a row named by the
                    // preceding even entry and holding one value. Example: ["A", "1", "B", "2"]
                    // gives the rows A→[1] and B→[2].
                    rows = new ArrayList<>();
                    String tempName = "";
                    for (int j = 0; j < groupDetail.size(); j++) {
                        if (j % 2 == 0) {
                            tempName = groupDetail.get(j);
                        } else {
                            Row row = new Row();
                            row.setRowName(tempName);
                            ArrayList<String> dataList = new ArrayList<>();
                            dataList.add(groupDetail.get(j));
                            row.setDataList(dataList);
                            rows.add(row);
                        }
                    }
                }
                // Existing groups were changed in place through the list already stored in the
                // map, so only new groups need to be put.
                if (params.containsKey(groupName)) {
                    continue;
                } else {
                    params.put(groupName, rows);
                }
            }
        }

        return params;
    }

    /**
     * 解析单个车型的参数数据
     * @param carModelParams 某个车型对应的参数数据
     * @return 该车型参数数据结构，map的键是组名，值是行数据
     */
    public static LinkedHashMap<String, List<Row>> parseSingleCarModelParams(CarParams.CarModelParams carModelParams) {
        // Uses the same row building as the first-appearance branch of parseParams, but for one
        // model only: each row holds exactly one value and is never marked different.
        LinkedHashMap<String, List<Row>> params = new LinkedHashMap<>();
        ArrayList<CarParams.CarParamsItem> carParamsItemList = carModelParams.getDetail();
        for (CarParams.CarParamsItem carParamsItem : carParamsItemList) {
            String groupName = carParamsItem.getGroupName();
            ArrayList<String> groupDetail = carParamsItem.getGroupDetail();
            List<Row> rows;
            rows = new ArrayList<>();
            String tempName = "";
            for (int j = 0; j < groupDetail.size(); j++) {
                if (j % 2 == 0) {
                    tempName = groupDetail.get(j);
                } else {
                    Row row = new Row();
                    row.setRowName(tempName);
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(groupDetail.get(j));
                    row.setDataList(dataList);
                    rows.add(row);
                }
            }

            // If a group name repeats within this model, the first occurrence is kept and later
            // ones are dropped.
            if (params.containsKey(groupName)) {
                continue;
            } else {
                params.put(groupName, rows);
            }
        }

        return params;
    }

    /**
     * 解析差异数据
     * @param allData 全部数据
     */
    public static LinkedHashMap<String, List<Row>> parseDifferentParams(LinkedHashMap<String, List<Row>> allData) {
        LinkedHashMap<String, List<Row>> allParams = new LinkedHashMap<>();
        // Groups keep their original order, and a group with no differing rows is left out
        // entirely.
        for (Iterator<Map.Entry<String, List<Row>>> it = allData.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, List<Row>> entry = it.next();
            List<Row> rows = entry.getValue();
            List<Row> newRows = new ArrayList<>();
            // The same Row objects are put into the new lists, so a change made to a row through
            // either map is seen in both.
            for (Row row : rows) {
                if (row.isDifferent == true) {
                    newRows.add(row);
                }
            }
            if (newRows.size() > 0) {
                allParams.put(entry.getKey(), newRows);
            }
        }
        return allParams;
    }

    /**
     * 每一行的数据
     */
    public static class Row {
        /**
         * 行名称
         */
        String rowName;
        /**
         * 该行每个数列的数据
         */
        ArrayList<String> dataList;
        /**
         * 该行数据是否不同
         */
        boolean isDifferent;

        public boolean isDifferent() {
            return isDifferent;
        }

        public void setDifferent(boolean different) {
            isDifferent = different;
        }

        public String getRowName() {
            return rowName;
        }

        public void setRowName(String rowName) {
            this.rowName = rowName;
        }

        public ArrayList<String> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<String> dataList) {
            this.dataList = dataList;
        }

        /**
         * Two rows are equal when their names match, whatever their values. Map equality over
         * these rows therefore compares group keys and row names only.
         */
        @Override
        public boolean equals(Object obj) {
            return this.rowName.equals(((Row) obj).rowName);
        }

        @Override
        public String toString() {
            // Builds the name followed by each value, separated by spaces, for example "A 1 2".
            StringBuffer sb = new StringBuffer(rowName);
            for (String itemString : dataList) {
                sb.append(" " + itemString);
            }
            return sb.toString();
        }
    }


}
