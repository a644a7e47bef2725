/*
 * Returns the organisation tree for the logged-in user as JSON, choosing how it is built from the
 * subsystem, the user's rights and an optional search text. For multi-select requests the tree is
 * copied node by node into checked nodes, keeping each node under its parent.
 */
package jes.ioc.web.c.sys;

import jes.pub.entity.User;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.model.TreeNodeOperatorWithParentInfo;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.InstTreeService;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 组织机构树
 * 
 */
@Controller
public class InstTreeController {
	private static final Logger logger = Logger.getLogger(InstTreeController.class);
	@Autowired
	private InstTreeService instTreeService;
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;

	@ResponseBody
	@RequestMapping(value = "getInstTree.ajax", params = { "f=*.0203.getInstTree" })
	public Iterable<TreeNodeModel> getInstTree(@RequestParam(value = "ssId", required = false, defaultValue = "BSYS") String ssId,
			@RequestParam(value = "queryText", required = false) String queryText,
			@RequestParam(value = "multiSelected", required = false, defaultValue = "false") String multiSelected) {
		// Any multiSelected value other than the exact text true returns the tree unchanged.
		TreeModel instModel = getInstModel(ssId, queryText);
		if (!"true".equals(multiSelected)) {
			return instModel;
		} else {
			final TreeModel newInstModel = new TreeModel();
			// Each node arrives with its parent, and addNode links the copy under the parent's id,
			// or at the root when the parent is null. Only id, text and icon class are carried
			// over to the copy.
			instModel.callEachNodeWithParentInfo(new TreeNodeOperatorWithParentInfo() {
				@Override
				public void execute(TreeNodeModel node, TreeNodeModel parent) {
					CheckedTreeNodeModel newNode = new CheckedTreeNodeModel();
					newNode.setId(node.getId());
					newNode.setText(node.getText());
					newNode.setIconCls(node.getIconCls());
					newInstModel.addNode(newNode, parent != null ? parent.getId() : null);
				}
			});
			return newInstModel;
		}
	}

	/**
	 * A ssId found by the summary type mapper takes precedence and ignores queryText. Otherwise
	 * headquarter users and real admins get the full tree, or one built from queryText. Other
	 * users get a tree built from their user id and institution, or from their user id and
	 * queryText when that is not blank.
	 */
	private TreeModel getInstModel(String ssId, String queryText) {
		// Needs a logged-in session; the user's flags and ids pick the branch below.
		User user = LoginManager.getLogin().getUser();
		if (summaryTypeMapper.selectByPrimaryKey(ssId) != null) {
			return instTreeService.makeInstTree(ssId, user);
		} else {
			boolean isAdmin = user.isHeadquarter() || user.isRealAdmin();
			if (StringUtil.isNotBlank(queryText)) {
				if (isAdmin) {
					return instTreeService.makeInstTreeByQureyText(ssId, user.getUserId(), queryText);
				} else {
					return instTreeService.makeLowerInstTreeByQureyText(ssId, user.getUserId(), queryText);
				}
			} else if (isAdmin) {
				return instTreeService.makeInstTree();
			} else {
				return instTreeService.makeLowerInstTreeByUserId(ssId, user.getUserId(), user.getInstId());
			}
		}

	}
}
