/*
 * Assembles TreeNodeModel nodes, added in any order by id and parent id, into a forest. addNode
 * records each child-to-parent link in c2p and each node in nodeMap, and puts parentless nodes in
 * the root list. Children of parents not yet added wait under placeholder nodes in cache until
 * that parent arrives and takes them. Once built, the tree is read through root iteration,
 * maxLevel and initLevel, and through post-order callbacks that run children before their parent.
 */
package jes.pub.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.runtime.JesDebugException;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 * 树结构的Model
 *
 */
public class TreeModel implements Iterable<TreeNodeModel> {
	
	private static final Logger logger = Logger.getLogger(TreeModel.class);
	
	private LinkedList<TreeNodeModel> list = new LinkedList<TreeNodeModel>();//其树中保存的是root节点即最大的父节点!
	private Map<String,TreeNodeModel> nodeMap = new HashMap<String,TreeNodeModel>();
	/**
	 * Placeholder nodes keyed by a parent id not yet added; each carries only that id and the
	 * children collected so far.
	 */
	private Map<String,TreeNodeModel> cache = new HashMap<String,TreeNodeModel>();
	/**
	 * Parent id recorded for every id passed to addNode, null for roots; used for duplicate
	 * checks, cycle checks and parent lookups in callbacks.
	 */
	private Map<String,String> c2p = new HashMap<String,String>();

	/**
	 * 添加一个节点
	 * @param node 节点
	 * @param parentId 父节点ID
	 */
	public TreeModel  addNode(TreeNodeModel node,String parentId){
		 
		if(parentId !=null && parentId.equals(node.getId())){
			parentId =null;
		}
		
		// Re-adding an id is allowed only with the same parent, null matching only null; any other
		// parent throws JesDebugException.
		if (c2p.containsKey(node.getId())){
			String p =c2p.get(node.getId());
			if(p !=null && !p.equals(parentId)){
				throw new JesDebugException(node.getId() +"被两次加入本树.");
			}else if(parentId !=null && !parentId.equals(p)){
					throw new JesDebugException(node.getId() +"被两次加入本树.");
			}

		}
		c2p.put(node.getId(), parentId);
		
		// A repeat add with the same parent ends here, so the node object first stored under that
		// id stays in the tree.
		if (nodeMap.containsKey(node.getId())) return this;
		nodeMap.put(node.getId(), node);
		
		// Adopts the children gathered under this id's placeholder, replacing any children the
		// node already had.
		if (cache.containsKey(node.getId())) node.setChildren(cache.get(node.getId()).getChildren());
		// 缺省是root节点
		if (StringUtil.isEmpty(parentId)){
			list.add(node);
		}
		else{
			// 寻找父节点
			TreeNodeModel treeNodeModel = this.nodeMap.get(parentId);
			if (treeNodeModel==null) {
				// 父节点还未读取，加入到缓存中
				if (cache.containsKey(parentId)){
					cache.get(parentId).addChild(node);
				}
				else {
					TreeNodeModel p = new TreeNodeModel();
					p.setId(parentId);
					p.addChild(node);
					cache.put(parentId, p);
				}
			}
			else{
				// Walks up from the parent through c2p and throws if an ancestor id repeats,
				// catching a cycle before the link is made.
				testAllParent(treeNodeModel,new HashSet<String>());
				treeNodeModel.addChild(node);                            
			}
		}
		return this;
	}
	
	private void testAllParent(TreeNodeModel node,Set<String> outputSet){
		if (node==null) return;
		String parentId = c2p.get(node.getId());
		if (parentId!=null){
			if (!outputSet.add(parentId)){
				throw new JesDebugException(node.getId() +"出现递归 current parentId:"+parentId);
			}
			testAllParent(nodeMap.get(parentId),outputSet);
		}
	}
	
	
	/**
	 * 模型的迭代器
	 * @return 
	 */
	@Override
	public Iterator<TreeNodeModel> iterator() {
		
		// A non-empty tree with no roots, for example when every top node's parent is still
		// pending in cache, is logged as an error, but the empty root iterator is still returned.
		if(nodeMap.size()>0 && list.size() == 0){
			JesDebugException e = new JesDebugException("没有定义恰当的根节点");
			logger.error("TreeNodeModel-Warn:",e);
			e.printStackTrace();
		}
		return list.iterator();
	}

	/**
	 * 回去树的最大level
	 * @return
	 */
	public int maxLevel(){
		// Counts roots as level 1 and returns 0 for an empty tree; a root whose child has its own
		// child gives 3.
		int deepest=0;
		for (TreeNodeModel node:list){
			int subtreeDeepest = getMaxLevel(node,1);
			deepest = Math.max(deepest, subtreeDeepest);
		}
		return deepest;
	}
	
	
	
	private int getMaxLevel(TreeNodeModel node,int level){
		int deepest=level;
		if (node.getChildren()==null || node.getChildren().size()==0) return level;
		for(TreeNodeModel child:node.getChildren()){
			int subtreeDeepest = getMaxLevel(child,level+1);
			deepest = Math.max(deepest, subtreeDeepest);
		}
		return deepest;
	}
	
	/**
	 * 该方法需要在最后调用，因为新增树的节点，会改变Level，需要重新初始化
	 * 初始化所有Node中的level属性
	 */
	public void initLevel(){
		for (TreeNodeModel node:list){
			initNodeLevel(node);
		}
	}
	
	/**
	 * Levels count up from the leaves: a leaf is 1 and a parent is one more than its highest
	 * child, so root, child and leaf get 3, 2 and 1.
	 */
	private void initNodeLevel(TreeNodeModel node){
		if (node.getChildren()==null || node.getChildren().size()==0) {
			node.setLevel(1);
		}
		else{
			node.setLevel(2);
			for(TreeNodeModel child:node.getChildren()){
				initNodeLevel(child);
				if (child.getLevel()>=node.getLevel()) node.setLevel(child.getLevel()+1);
			}
		}
	}
	
	/**
	 * 遍历每一颗子树的 根节点
	 * @param nodeOperator
	 */
	public void callEachParent(TreeNodeOperator nodeOperator){
		for (TreeNodeModel node:list){
			callEachNode(node,nodeOperator,true);
		}
	}
	
	
	/**
	 * 遍历每一个树节点回调TreeNodeOperator
	 * @param nodeOperator
	 */
	public void callEachNode(TreeNodeOperator nodeOperator){
		for (TreeNodeModel node:list){
			callEachNode(node,nodeOperator,false);
		}
	}
	
	/**
	 * 对树的每一个节点执行回调TreeNodeOperatorWithParentInfo
	 * @param operatorWithParentInfo
	 */
	public void callEachNodeWithParentInfo(TreeNodeOperatorWithParentInfo operatorWithParentInfo){
		for (TreeNodeModel node:list){
			callEachNode(node,operatorWithParentInfo,false);
		}
	}
	
	
	/** 
	 *从下向上，子节点到根节点遍历，带有parent的信息
	 */
	private void callEachNode(TreeNodeModel node,TreeNodeOperatorWithParentInfo operatorWithParentInfo,boolean onlyParent){
		// Post-order like the overload below; the parent is looked up through c2p and nodeMap, so
		// a node gets null when no node is stored under its parent id.
		if (node.getChildren()==null || node.getChildren().size()==0){
			if (!onlyParent){
				String partentId = c2p.get(node.getId());
				operatorWithParentInfo.execute(node,nodeMap.get(partentId));
			}
			return;
		}
		for(TreeNodeModel child:node.getChildren()){
			callEachNode(child,operatorWithParentInfo,onlyParent);
		}
		String partentId = c2p.get(node.getId());
		operatorWithParentInfo.execute(node,nodeMap.get(partentId));
	}
	
	/**
	 * 从下向上，子节点到根节点 遍历 
	 * @param node
	 * @param nodeOperator
	 * @param onlyParent
	 */
	private void callEachNode(TreeNodeModel node,TreeNodeOperator nodeOperator,boolean onlyParent){
		if (node.getChildren()==null || node.getChildren().size()==0){
			if (!onlyParent) nodeOperator.execute(node);
			return;
		}
		for(TreeNodeModel child:node.getChildren()){
			callEachNode(child,nodeOperator,onlyParent);
		}
		nodeOperator.execute(node);
	}
	
	public void removeNode(String nodeId){
		// Searches every root and, recursively, every children list, removing each node whose id
		// matches, together with its subtree, from the list that holds it.
		for (int i=0;i<list.size();i++){
			removeNode(list.get(i),nodeId,list,i);
		}
	}
	
	private boolean removeNode(TreeNodeModel node,String nodeId,List<TreeNodeModel> nodes,int index){
		if (node.getId().equals(nodeId)){
			nodes.remove(index);
			return true;
		}
		List<TreeNodeModel> chidrens = node.getChildren();
		if (chidrens==null) return false;
		for (int i=0;i<chidrens.size();i++){
			removeNode(chidrens.get(i),nodeId,chidrens,i);
		}
		return false;
	}
	
	public static void main(String[] args) {
		TreeModel m = new TreeModel();
		// Both parents are pending when their nodes are added, so b adopts a and then waits under
		// a placeholder for c; the root list stays empty.
		m.addNode(new TreeNodeModel("a","银行",true,null,null), "b");
		m.addNode(new TreeNodeModel("b","银行",true,null,null), "c");
		
		System.out.println(StringUtil.jsonFromObject(m));
		
	}
}
