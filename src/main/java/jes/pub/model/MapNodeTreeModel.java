/*
 * Builds a tree of map nodes from nodes added in any order, each identified by its value under
 * idKey. addNode records each node in nodeMap and puts parentless ones in the root list. It links
 * every other node into its parent's children list. A child whose parent has not arrived waits in
 * a placeholder map in cache, and the parent adopts those children when it is added. Iteration
 * yields only the root nodes.
 */
package jes.pub.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.JesDebugException;
import jes.utils.StringUtil;

/**
 *树结构的Model
 */
public class MapNodeTreeModel implements Iterable<Map<String,Object>> {
	
	private String idKey = null;
	private LinkedList<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
	private Map<String,Map<String,Object>> nodeMap = new HashMap<String,Map<String,Object>>();
	/**
	 * Placeholders keyed by parent id, each holding leaf false and the children collected before
	 * the real parent is added.
	 */
	private Map<String,Map<String,Object>> cache = new HashMap<String,Map<String,Object>>();
	public MapNodeTreeModel(String idKey){
		this.idKey = idKey;
	}

	/**
	 * 添加一个节点
	 * @param node 节点
	 * @param parentId 父节点ID
	 */
	public MapNodeTreeModel addNode(Map<String,Object> node,String parentId){
		String id = (String)node.get(this.idKey);
		if (null != nodeMap.put(id,node)) throw new JesDebugException(id+"被两次加入本树.");
		// Example: adding b under a, then a as a root, gives a leaf false and the children list
		// [b] from a's placeholder.
		if (cache.containsKey(id)) {
			node.put("leaf", false);
			node.put("children", cache.get(id).get("children"));
		}
		// 缺省是root节点
		if (StringUtil.isEmpty(parentId)){
			list.add(node);
		}
		else{
			// 寻找父节点
			Map<String,Object> map = this.nodeMap.get(parentId);
			if (map==null) {
				// 父节点还未读取，加入到缓存中
				if (cache.containsKey(parentId)){
					cache.get(parentId).put("leaf", false);
					@SuppressWarnings("unchecked")
					List<Map<String,Object>> children = (List<Map<String,Object>>)cache.get(parentId).get("children");
					children.add(node);
				}
				else {
					Map<String,Object> p = new HashMap<String,Object>();
					p.put(this.idKey, parentId);
					p.put("leaf", false);
					List<Map<String,Object>> children = new LinkedList<Map<String,Object>>();
					children.add(node);
					p.put("children", children);
					cache.put(parentId, p);
				}
			}
			else{
				// 父节点已经存在
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> object = (List<Map<String,Object>>)map.get("children");
				// The parent's first child creates its children list and clears leaf; later
				// children are appended to that list.
				if (StringUtil.isEmpty(object)){
					List<Map<String,Object>> children = new LinkedList<Map<String,Object>>();
					children.add(node);
					map.put("leaf", false);
					map.put("children", children);
				}
				else{
					object.add(node);
				}
			}
		}
		return this;
	}
	
	/**
	 * Judges leaf only by whether a children key is present, then sets the given icon class; only
	 * nodes passed to addNode are touched, not placeholders.
	 */
	public void resetLeaf(String pCls,String cCls){
		for (Map<String,Object> node:nodeMap.values()){
			if(node.containsKey("children")) {
				node.put("leaf", false);
				node.put("iconCls", pCls);
			}
			else {
				node.put("leaf", true);
				node.put("iconCls", cCls);
			}
		}
	}
	
	/**
	 * 模型的迭代器
	 * @return 
	 */
	@Override
	public Iterator<Map<String,Object>> iterator() {
		return list.iterator();
	}
}
