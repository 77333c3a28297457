/*
 * Groups car-model items by series id, starting from a given index.
 */
package cn.com.fentara.android.browser.utils;

import cn.com.drabevan.android.browser.bean.CarModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表工具
 */
public class ArrayUtils {

	/**
	 * 把车型列表从 fromIndex 起按所属车系分组，组的顺序为车系首次出现的顺序
	 */
	public static List<List<CarModel.CarModelItem>> groupList(List<CarModel.CarModelItem> list, int fromIndex) {
		// LinkedHashMap keeps the groups in the order each series id first appears. Example:
		// series ids 5, 7, 5 from index 0 give [[5, 5], [7]].
		Map<Integer, List<CarModel.CarModelItem>> groups = new LinkedHashMap<Integer, List<CarModel.CarModelItem>>();
		if (list != null) {
			// A negative fromIndex is clamped to 0. A fromIndex past the end, or a null list,
			// gives an empty result.
			for (int i = Math.max(fromIndex, 0); i < list.size(); i++) {
				CarModel.CarModelItem item = list.get(i);
				List<CarModel.CarModelItem> group = groups.get(item.getCarSeriesId());
				if (group == null) {
					group = new ArrayList<CarModel.CarModelItem>();
					groups.put(item.getCarSeriesId(), group);
				}
				group.add(item);
			}
		}
		return new ArrayList<List<CarModel.CarModelItem>>(groups.values());
	}
}
