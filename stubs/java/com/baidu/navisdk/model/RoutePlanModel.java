package com.baidu.navisdk.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu navigation SDK's RoutePlanModel: the route's nodes (start, vias, end) and the node being picked on the map. */
public class RoutePlanModel {
	private final List<RoutePlanNode> nodes = new ArrayList<RoutePlanNode>();
	private final RoutePlanNode pointSelectNode = new RoutePlanNode(null, null);

	public RoutePlanNode getPointSelectNode() {
		return pointSelectNode;
	}

	public List<RoutePlanNode> getRouteNodes() {
		return new ArrayList<RoutePlanNode>(nodes);
	}

	public void setRouteNodes(List<RoutePlanNode> route) {
		nodes.clear();
		nodes.addAll(route);
	}

	/** inserts the node before the end */
	public void addViaNode(RoutePlanNode node) {
		nodes.add(Math.max(nodes.size() - 1, 0), node);
	}

	/** replaces the end (or adds it to an empty route) */
	public void setEndNode(RoutePlanNode node) {
		if (nodes.isEmpty()) {
			nodes.add(node);
		} else {
			nodes.set(nodes.size() - 1, node);
		}
	}
}
