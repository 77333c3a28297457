/*
 * Keeps the page path as one delimited string in MFStatInfo, with a shared lock around each
 * read-modify-write so concurrent calls do not lose nodes. Nodes are appended with duration 0,
 * later updated in place by id, and read back as Node objects in append order.
 */
package com.velrelin.android.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面访问路径：按访问顺序记录页面及停留时长，保存在 MFStatInfo 的 "user_activities" 中，
 * 格式为 ";id,页面,时长;id,页面,时长"；页面为空的节点表示一次会话的开始
 */
public class MFStatAccessPath {

	private static final String KEY = "user_activities";

	private static final Object lock = new Object();

	/**
	 * @param activityId 节点 id，0 表示新会话开始
	 * @param alias      页面名称，可为 null
	 */
	static void addAccessNode(int activityId, String alias) {
		synchronized (lock) {
			String path = MFStatInfo.getString(KEY, "");
			// Commas and semicolons in the name become spaces because they are the field and node
			// separators.
			String name = alias == null ? "" : alias.replace(",", " ").replace(";", " ");
			// For example, an empty path with id 3 and name "Home" becomes ";3,Home,0".
			MFStatInfo.putString(KEY, path + ";" + activityId + "," + name + ",0");
		}
	}

	/**
	 * 更新节点的停留时长（毫秒）
	 */
	static void updateAccessDuration(int activityId, long duration) {
		synchronized (lock) {
			String path = MFStatInfo.getString(KEY, "");
			String[] nodes = path.split(";");
			StringBuilder sb = new StringBuilder();
			for (String node : nodes) {
				if (node.length() == 0) {
					continue;
				}
				String[] parts = node.split(",", -1);
				// Every node with a matching id is updated, so a repeated id changes all of its
				// nodes.
				if (parts.length == 3 && parts[0].equals(Integer.toString(activityId))) {
					node = parts[0] + "," + parts[1] + "," + duration;
				}
				sb.append(';').append(node);
			}
			MFStatInfo.putString(KEY, sb.toString());
		}
	}

	/**
	 * 按访问顺序返回全部节点
	 */
	static List<Node> getAccessNodes() {
		List<Node> list = new ArrayList<Node>();
		synchronized (lock) {
			String path = MFStatInfo.getString(KEY, "");
			// The leading ";" yields an empty first element, which the three-part check skips
			// along with any malformed node.
			for (String node : path.split(";")) {
				String[] parts = node.split(",", -1);
				if (parts.length != 3) {
					continue;
				}
				Node item = new Node();
				// An empty name becomes null, marking a session start.
				item.setActivity(parts[1].length() == 0 ? null : parts[1]);
				try {
					item.setDuration(Long.parseLong(parts[2]));
				} catch (NumberFormatException e) {
					item.setDuration(0);
				}
				list.add(item);
			}
		}
		return list;
	}

	public static class Node {

		private String activity;

		private int count;

		private int exit;

		private long duration;

		public String getActivity() {
			return activity;
		}

		public void setActivity(String activity) {
			this.activity = activity;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void incCount() {
			count++;
		}

		public int getExit() {
			return exit;
		}

		public void setExit(int exit) {
			this.exit = exit;
		}

		public void incExit() {
			exit++;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
	}
}
