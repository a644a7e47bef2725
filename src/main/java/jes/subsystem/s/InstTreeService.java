/*
 * Builds TreeModel structures and flat TreeNodeModel lists of institutions for tree widgets. The
 * data comes from mapper queries, the cached bank map in Login, the login's authorized institution
 * set, or raw JDBC over summary tables. Each builder turns rows into nodes through one of three
 * private getTreeNodeModel overloads and hands each node to TreeModel.addNode with either a parent
 * id or null. Most of the logic is choosing that parent so that nodes whose parents are outside
 * the result, or the chosen starting institution, are added with no parent. The lazy-load methods
 * return single-level lists with leaf set to false, so each node can be expanded further.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.Inst;
import jes.pub.entity.SummaryRela;
import jes.pub.entity.User;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.tools.ParentChildSummary;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstTreeService {
	
	@Autowired private InstMapper instMapper;
	@Autowired private SummaryRelaMapper summaryRelaMapper;
	@Autowired private AuthorityService authorityService;
	
	/**
	 * 获取当前登录用户所有下属组织<br>
	 * 前置条件：用户已登录
	 */
	public List<Inst> getAuthorityLpInstByUserId() {
		Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
		Inst inst = bankMap.get(LoginManager.getLogin().getInstId());
		if(StringUtil.isEmpty(inst)){
			return new LinkedList<>();
		}
		User user = LoginManager.getLogin().getUser();
		if(!"Y".equals(inst.getHeadquartersFlag()) && user !=null && !user.isRealAdmin()){
			String legalPersonCode = inst.getLegalPersonCode();
			if(StringUtil.isEmpty(legalPersonCode)){
				return new LinkedList<>();
			}
			return instMapper.getInstByLpcode(legalPersonCode);
		}
		return instMapper.getInstsByLegalPerson();
	}
	/**
	 * 金融机构树
	 */
	public TreeModel makeInstTree() {
		
		// Every institution from selectAll is added under its own parent id, with no filtering.
		TreeModel result = new TreeModel();
		
		List<Inst> instList = instMapper.selectAll();
		for (Inst inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, inst.getParentInstId() );
		}
		
		return result;
	}

	/**
	 * Keeps only the cached institutions that are in the authority set for ssId. A kept node whose
	 * parent is not also authorized gets no parent. Example: with authorized {B, C}, where B's
	 * parent A is unauthorized and C's parent is B, B is added without a parent and C is added
	 * under B.
	 */
	public TreeModel makeAuthorityTree(String ssId){
		TreeModel result = new TreeModel();
		Collection<Inst> collection = Login.getCachedBank(instMapper).values();
		Set<String> authorizedInstIds = LoginManager.getLogin().getInstAuthority(authorityService, ssId);
		for (Inst inst : collection) {
			if(authorizedInstIds.contains(inst.getInstId())){
				TreeNodeModel node = getTreeNodeModel(inst);
				result.addNode(node, authorizedInstIds.contains(inst.getParentInstId())?inst.getParentInstId():null);
			}
		}
		return result;
	}
	
	/**
	 * Uses the same filtering and parent rule as makeAuthorityTree, but labels nodes with the
	 * short name. A node is checked only when its id is in checkedInstIds; a null list leaves
	 * every node unchecked.
	 */
	public TreeModel makeAuthorityCheckedTree(String ssId, List<String> checkedInstIds){
		TreeModel result = new TreeModel();
		Collection<Inst> collection = Login.getCachedBank(instMapper).values();
		java.util.Set<String> authorizedInstIds = LoginManager.getLogin().getInstAuthority(authorityService, ssId);
		for (Inst inst : collection) {
			if(authorizedInstIds.contains(inst.getInstId())){
				CheckedTreeNodeModel node = new CheckedTreeNodeModel();
				node.setId(inst.getInstId());
				node.setText("["+inst.getInstId()+"]"+inst.getInstSmpName());
				node.setIconCls("star-full-icon");
				if(null != checkedInstIds && checkedInstIds.contains(inst.getInstId())){
					node.setChecked(true);
				}
				result.addNode(node, authorizedInstIds.contains(inst.getParentInstId())?inst.getParentInstId():null);
			}
		}
		return result;
	}
	
	/**
	 * 金融机构树
	 */
	public TreeModel makeLowerInstTree(String instId) {
		
		// The institution equal to instId is added without a parent; every other row keeps its
		// parent id.
		TreeModel result = new TreeModel();
		
		List<Inst> instList = instMapper.selectLowerById(instId);
		for (Inst inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, inst.getInstId().equals(instId) ? null : inst.getParentInstId() );
		}
		
		return result;
	}
	
	/**
	 * 金融机构树
	 * @param userId 
	 */
	public TreeModel makePowerInstTree(String userId,String instId) {
		
		// The rows come from userId, while instId only picks the node that is forced to have no
		// parent.
		TreeModel result = new TreeModel();
		
		List<Inst> instList = instMapper.selectLowerById2(userId);
		
		// The map serves only as a set of the returned ids, so a node whose parent id is not among
		// them is added without a parent. Example: rows A (parent X) and B (parent A) give A with
		// no parent, since X was not returned, and B under A.
		Map<String, String> map = new HashMap<>();
		for (Inst inst : instList) {
			map.put(inst.getInstId(), inst.getInstId());
		}
		
		for (Inst inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, StringUtil.isEmpty(map.get(inst.getParentInstId()))||inst.getInstId().equals(instId) ? null: inst.getParentInstId() );
		}
		
		return result;
	}
	
	
	/**
	 * 金融机构树
	 * @param ssId 当前子系统编号
	 * @param userId 当前用户编号
	 * @param instId 当前金融机构编号
	 */
	public TreeModel makeLowerInstTreeByUserId(String ssId,String userId,String instId) {
		
		// Applies the same parent rule as makePowerInstTree to rows scoped by both ssId and
		// userId.
		TreeModel result = new TreeModel();
		
		List<Inst> instList = instMapper.selectLowerByuserId(ssId,userId);
		
		Map<String, String> map = new HashMap<>();
		for (Inst inst : instList) {
			map.put(inst.getInstId(), inst.getInstId());
		}
		
		for (Inst inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, StringUtil.isEmpty(map.get(inst.getParentInstId()))||inst.getInstId().equals(instId) ? null: inst.getParentInstId() );
		}
		
		return result;
	}
	
	/**
	 * 使用查询关键字查找金融机构树
	 */
	public TreeModel makeLowerInstTreeByQureyText(String ssId,String userId,String qureyText) {
		
		// Search hits are all added without parents and without links between them. The query text
		// is wrapped by makeSqlLike before it reaches the mapper.
		TreeModel result = new TreeModel();
		
		List<Inst> instList = instMapper.selectLowerByQureyText(ssId,userId,StringUtil.makeSqlLike(qureyText));
		for (Inst inst : instList) {
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, null);
		}
		
		return result;
	}
	
	/**
	 * 使用查询关键字查找金融机构树
	 */
	public TreeModel makeInstTreeByQureyText(String ssId,String userId,String qureyText) {
		
		TreeModel result = new TreeModel();
		
		// ssId and userId are not used here; the search runs over all institutions.
		List<Inst> instList = instMapper.selectInstByQureyText(StringUtil.makeSqlLike(qureyText));
		for (Inst inst : instList) {
			TreeNodeModel node = getTreeNodeModel(inst);
			result.addNode(node, null);
		}
		
		return result;
	}
	
	/**
	 * 通过法人代码查找金融机构树
	 */
	public TreeModel makeInstTreeByLegalPersonCode(String legalPersonCode){
		TreeModel result = new TreeModel();
		List<Inst> instList = instMapper.selectInstByLegalPersonCode(legalPersonCode);
		for(Inst inst : instList){
			TreeNodeModel node = getTreeNodeModel(inst);
			// The institution flagged "Y" as legal person whose code equals legalPersonCode is
			// added without a parent; all other rows keep their parent id.
			result.addNode(node,
					("Y".equals(inst.getLegalPersonFlag()) && legalPersonCode.equals(inst.getLegalPersonCode())) ? null : inst.getParentInstId()
					);
		}
		return result;
	}
	
	/**
	 * 查询ID对应的结果
	 */
	public TreeNodeModel selectByPrimaryKey(String instId ) {

		Inst inst = instMapper.selectByPrimaryKey(instId);
		TreeNodeModel node = getTreeNodeModel(inst);
		// Leaf is set to false so the client treats the node as expandable and asks for its
		// children later.
		node.setLeaf(false);
		return node;
	}
	
	/**
	 * 查询下一级机构
	 */
	public List<TreeNodeModel> listLowerDepthOneInstTree(String instId ) {
		
		// Fetches only direct children, and every node is marked non-leaf whether or not it has
		// children of its own.
		List<Inst> instList = instMapper.selectLowerDepthOneById(instId);
		List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();
		
		for (Inst inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			node.setLeaf(false);
			nodes.add(node);
		}
		
		return nodes;
	}
	
	/**
	 * 查询汇总关系中的下一级机构
	 */
	public List<TreeNodeModel> listSummaryLowerDepthOneInstTree(String instId ,String summaryId) {
		
		// Node ids are taken from the subordinate institution of each summary relation row.
		List<SummaryRela> instList = summaryRelaMapper.getSummaryLower(summaryId, instId);
		List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();
		
		for (SummaryRela inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			node.setLeaf(false);
			nodes.add(node);
		}
		
		return nodes;
	}
	
	public List<TreeNodeModel> listSummaryLowerByFrequence(String instId ,String frequence) {
		
		List<SummaryRela> instList = summaryRelaMapper.getSummaryLowerByFrequence(frequence, instId);
		List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();
		
		for (SummaryRela inst : instList) {
			
			TreeNodeModel node = getTreeNodeModel(inst);
			node.setLeaf(false);
			nodes.add(node);
		}
		
		return nodes;
	}
	
	/**
	 * The label has the form "[id]full name", and other is set to "bank".
	 */
	private TreeNodeModel getTreeNodeModel(Inst inst) {
		TreeNodeModel t = new TreeNodeModel();
		t.setId(inst.getInstId());
		t.setText("["+inst.getInstId()+"]"+inst.getInstName());
		t.setIconCls("star-full-icon");
		t.setOther("bank");
		return t;
	}
	
	private TreeNodeModel getTreeNodeModel(SummaryRela inst) {
		TreeNodeModel t = new TreeNodeModel();
		t.setId(inst.getSubordinateInstId());
		// The id is the subordinate institution while the bracketed label shows the superior id.
		// Unlike the Inst overload, no other value is set.
		t.setText("["+inst.getSuperiorInstId()+"]"+inst.getInstName());
		t.setIconCls("star-full-icon");
		return t;
	}
	
	/**
	 * 	按汇总类型构造机构树
	 * @param ssId
	 * @param user
	 * @return
	 */
	public TreeModel makeInstTree(String ssId ,User user) {
		List<String> paraslist = new ArrayList<String>();
		// In SQL, ROOT parents become null P_INST_ID, so those institutions are added without a
		// parent. The ROOT row itself is excluded by the WHERE clause.
		String sql = "select distinct a.INST_ID,case when a.PARENT_INST_ID='ROOT' then null else a.parent_inst_id end P_INST_ID,b.INST_NAME from jes_summary_all a left join jes_inst b on a.INST_ID=b.INST_ID "
					+ "where a.INST_ID<>'ROOT' AND a.TYPE_ID=?";
		paraslist.add(ssId);
		//如果不是集团账户，限制取数范围
		if(!user.isHeadquarter() && !user.isRealAdmin()){
			  // The extra restriction adds two placeholders after TYPE_ID, so parameters must be
			  // appended in the order TYPE_ID, P_INST_ID, SUMMARY_TYPE_ID.
			  sql+=" and a.INST_ID in(select INST_ID from jes_inst_summary where P_INST_ID=? and SUMMARY_TYPE_ID=?)";
			  paraslist.add(user.getInstId());
			  paraslist.add(ssId);
		}
		
		TreeModel result = new TreeModel();

		// The row maps are read through the select's column names and aliases INST_ID, P_INST_ID
		// and INST_NAME.
		List<Map<String, Object>> instList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,paraslist.toArray());
		for (Map<String, Object> instMap : instList) {
			// For a restricted user, their own institution's parent is cleared so their subtree
			// has no parent within the result.
			if(!user.isHeadquarter() && !user.isRealAdmin() && user.getInstId().equals(instMap.get("INST_ID"))){
				instMap.put("P_INST_ID", null);
			}
			TreeNodeModel node = getTreeNodeModel(instMap);
			result.addNode(node,(String)instMap.get("P_INST_ID"));
		}

		return result;
	}
	/**
	 * 金融机构树
	 *  @param summaryTypeId
	 *  @return TreeModel
	 */
	public TreeModel makeInstTree(String summaryTypeId) {
		TreeModel result = new TreeModel();
		List<ParentChildSummary<String, String>> summaryRelas = summaryRelaMapper.selectAllNodesBySummaryTypeId(summaryTypeId);	//查询所有节点总体信息
		Map<String ,Inst> bankMap = Login.getCachedBank(instMapper);
		for (ParentChildSummary<String, String> sr : summaryRelas) {
			if("ROOT".equals(sr.getChild()))
				continue;
			TreeNodeModel node = new TreeNodeModel(); 
			String childId = sr.getChild();
			node.setId(childId);
			node.setText("["+childId+"]"+bankMap.get(childId).getInstSmpName());
			node.setIconCls("star-full-icon");	
			if("ROOT".equals(sr.getParent())){
				result.addNode(node, null);
				continue;
			}
			result.addNode(node, sr.getParent());
		}
		return result;
	}
	
	/**
	 * The label has the form "[INST_ID]INST_NAME" from the row map, and other is set to "bank", as
	 * for Inst rows.
	 */
	private TreeNodeModel getTreeNodeModel(Map<String, Object> instMap) {
		TreeNodeModel t = new TreeNodeModel();
		t.setId((String) instMap.get("INST_ID"));
		t.setText("["+instMap.get("INST_ID")+"]"+instMap.get("INST_NAME"));
		t.setIconCls("star-full-icon");
		t.setOther("bank");
		return t;
	}
}
