/*
 * Handles user-to-user messages and board notices. Messages are stored through MessageMapper. A
 * new message starts a thread by using its own id as base id, while forwards and replies carry the
 * base id of the message they come from. addBillboard stores a notice with up to five attachments,
 * then on AsynRunner finds its recipients by target kind and batch-inserts one BillTarget row per
 * recipient through addBillTargetList; getQueryFromStr supplies the placeholder lists those
 * queries bind. The remaining methods page, count, search and delete through the mappers, using
 * the current login's user id.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import jes.pub.entity.BillTarget;
import jes.pub.entity.BillboardWithBLOBs;
import jes.pub.entity.JesNotifyMessage;
import jes.pub.entity.Message;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.BillTargetMapper;
import jes.subsystem.dao.BillboardMapper;
import jes.subsystem.dao.JesNotifyMessageMapper;
import jes.subsystem.dao.MessageMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service
public class JesMessageService {
	private static final Logger logger = Logger.getLogger(JesMessageService.class);

	@Autowired
	private MessageMapper messageMapper;

	@Autowired
	private AsynRunner asynRunner;

	@Autowired
	private BillboardMapper billboardMapper;

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	@Autowired
	private JesNotifyMessageMapper jesNotifyMessageMapper;

	public List<Message> getMsgsByToUser(String toUser) {
		return messageMapper.getToUserMessages(toUser);
	}

	public List<Message> getMsgsBybaseMsgId(String baseMsgId) {
		return messageMapper.getMsgsBybaseMsgId(baseMsgId);
	}

	public int setExpiredFlag(String msgId, String expiredFlag) {
		return messageMapper.setExpiredFlag(msgId, expiredFlag);
	}

	/**
	 * Every new message starts with expired flag "W", and its base id equals its own id, so
	 * forwards and replies can point back to it.
	 */
	public int sendMessage(String toUserId, String msgBody, String ssId) {
		Message msg = new Message();
		String id = UUID.randomUUID().toString();
		msg.setMsgId(id);
		msg.setFromUser(LoginManager.getUserId());
		msg.setToUser(toUserId);
		msg.setMsgBody(msgBody);
		msg.setSendTime(DateUtil.getNowTime());
		msg.setExpiredFlag("W");
		msg.setBaseMsgId(id);
		msg.setSsId(ssId);
		return messageMapper.insertSelective(msg);
	}

	/**
	 * Body, base id and ssId are copied from the stored message, so the forward stays in the
	 * original thread.
	 */
	public int forwardMessage(String msgId, String toUserId) {
		Message msg = messageMapper.selectByPrimaryKey(msgId);
		return forwardMessage(msg.getBaseMsgId(), msg.getMsgBody(), toUserId, msg.getSsId());
	}

	public int forwardMessage(String baseMsgId, String msgBody, String toUserId, String ssId) {
		Message msg = new Message();
		String id = UUID.randomUUID().toString();
		msg.setMsgId(id);
		msg.setFromUser(LoginManager.getUserId());
		msg.setToUser(toUserId);
		msg.setMsgBody(msgBody);
		msg.setSendTime(DateUtil.getNowTime());
		msg.setExpiredFlag("W");
		msg.setBaseMsgId(baseMsgId);
		msg.setSsId(ssId);
		return messageMapper.insertSelective(msg);
	}

	/**
	 * The recipient is the sender of the message being answered, and the base id comes from it so
	 * the reply joins the same thread; ssId comes from the caller, not from the old message.
	 */
	public int replyMessage(String msgId, String msgBody, String ssId) {
		Message msg = new Message();
		Message old = messageMapper.selectByPrimaryKey(msgId);
		String id = UUID.randomUUID().toString();
		msg.setMsgId(id);
		msg.setFromUser(LoginManager.getUserId());
		msg.setToUser(old.getFromUser());
		msg.setMsgBody(msgBody);
		msg.setSendTime(DateUtil.getNowTime());
		msg.setExpiredFlag("W");
		msg.setBaseMsgId(old.getBaseMsgId());
		msg.setSsId(ssId);
		return messageMapper.insertSelective(msg);
	}

	public List<Map<String, String>> searchUsers(String query) {
		// The query is wrapped in % on both sides for a contains-match, and each returned row map
		// gets an extra USER_ID_CNAME entry built from id and name.
		List<Map<String, String>> users = messageMapper.searchUsers("%" + query + "%");
		for (Map<String, String> user : users) {
			user.put("USER_ID_CNAME", StringUtil.idNameText(user.get("USER_ID"), user.get("USER_CNAME")));
		}
		return users;
	}

	@SuppressWarnings("unchecked")
	public String addBillboard(HttpServletRequest request, String billTitle,final String publishTarget,
			String billBody,final String publishTargetParent, final String expiredTime,final String extendedNotice){
		BillboardWithBLOBs billboard = new BillboardWithBLOBs();
		MultipartHttpServletRequest multiRequest=(MultipartHttpServletRequest) request;
		Iterator<String> iter=multiRequest.getFileNames();
		final List<BillTarget> targets = new ArrayList<BillTarget>();
		final String uuId = UUID.randomUUID().toString();
		User u=LoginManager.getLogin().getUser();
		String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式
		Pattern pattern=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);
		// Only a user with at least one entry in getBusAdminSs may publish; anyone else gets a
		// failure JSON and nothing is stored.
		if (u.getBusAdminSs().size()>0) {
			billboard.setUserId(u.getUserId());
			billboard.setBillId(uuId);
			billboard.setBillBody(billBody);
			billboard.setBillTitle(billTitle);
			billboard.setExpiredTime(expiredTime);
			billboard.setPublishTarget(publishTarget);
			billboard.setPublishTime(DateUtil.getNowTime());
			// Each uploaded part is looked up by its form field name. Absent or empty files are
			// skipped, and a file that fails to read is logged and skipped while the rest go on.
			while(iter.hasNext())
			{
				MultipartFile file=multiRequest.getFile(iter.next());
				try {
					if(null != file && file.getSize() > 0){  //没有上传文件不处理
						byte[] bytes=file.getBytes();
						String oriName = file.getOriginalFilename();
						setAttachFile(billboard,file.getName(),bytes,oriName);
					}
				} catch (IOException e) {
					if(logger.isInfoEnabled()){
						logger.error("addBillboard(HttpServletRequest, HttpServletResponse, String, String, String, String, String, String)", e); }
				}
			}
			// Every tag matching <...> is removed, so "<p>Hi</p>" becomes "Hi"; this plain text is
			// only used for the optional notify message.
			Matcher matcher=pattern.matcher(billBody);
			final String msgBody = matcher.replaceAll("");//替换HTML
			final BillboardWithBLOBs theBill = billboard;
			// The billboard insert, recipient lookup and target inserts run on AsynRunner, so they
			// may finish after this method has returned the id; the notify message below is
			// inserted on the calling thread with no ordering against them.
			asynRunner.run(new Runnable() {

				@Override
				public void run() {
					List<String> userIds = new ArrayList<String>();
					JesMessageService.this.billboardMapper.insert(theBill);
					// Target kinds: 1 is every user, 2 is users of institutions whose INST_LAYER
					// is listed, 3 is users with a role membership (direct or through their
					// department) in a listed subsystem, and 4 is members of the listed roles with
					// member type p or P. Any other value finds no recipients, and an empty list
					// is handed to the batch insert.
					if(publishTargetParent.equals("1")){
						//“所有人”
						userIds.addAll(JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT DISTINCT USER_ID FROM jes_user",String.class));
					}else if(publishTargetParent.equals("2")){
						//“指定机构”
						String sql = "SELECT DISTINCT USER_ID FROM jes_user WHERE INST_ID IN (SELECT t.INST_ID FROM jes_inst t WHERE t.INST_LAYER in(" + getQueryFromStr(publishTarget) + "))";
						// publishTarget is split on commas both to build the placeholders and to
						// supply the bind values, so their counts match.
						userIds.addAll(JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class,(Object[]) publishTarget.split(",")));
					}else if (publishTargetParent.equals("3")) {
						//“指定子系统”
						String sql = "SELECT DISTINCT USER_ID FROM (SELECT T.SS_ID,U.USER_ID FROM jes_role_member T INNER JOIN "
								+ " jes_user U ON T.MEMBER_TYPE ='P' AND T.ROLE_MEMBER = U.USER_ID UNION "
								+ "SELECT T.SS_ID,D.USER_ID FROM jes_role_member T INNER JOIN "
								+ " jes_user D ON T.MEMBER_TYPE = 'D' AND T.ROLE_MEMBER = D.DEPART_ID )"
								+ " T INNER JOIN jes_sub_system S ON S.SS_ID = T.SS_ID and  S.SS_ID in (" + getQueryFromStr(publishTarget) + ")";
						userIds.addAll(JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class,(Object[]) publishTarget.split(",")));
					}else if (publishTargetParent.equals("4")) {
						//“指定角色”
						userIds = new ArrayList<String>();
						String sql = "SELECT distinct role_member FROM jes_role_member where role_id in("+getQueryFromStr(publishTarget)+") and (member_type='p' or member_type='P')";
						List<String> roleMembers = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class, (Object[]) publishTarget.split(","));
						if(!roleMembers.isEmpty()){
							userIds.addAll(roleMembers);
						}
					}
					// Each recipient gets a target row carrying the notice id, its expiry and
					// expired flag "N".
					if(null != userIds && userIds.size() > 0){
						for (String userId : userIds) {
							BillTarget billt = new BillTarget();
							billt.setBillId(uuId);
							billt.setUserId(userId);
							billt.setExpiredTime(expiredTime);
							billt.setExpiredFlag("N");
							targets.add(billt);
						}
					}
					addBillTargetList(targets);
				}
			});
			// Only the exact value EXTENDEDNOTICE adds a notify message. Its id is the notice id
			// prefixed with BILLBOARD_, its source id is the notice id, and its send flag starts
			// as "N".
			if ("EXTENDEDNOTICE".equals(extendedNotice)) {
				//走消息中心发送消息，給用户推送一条消息
				JesNotifyMessage message = new JesNotifyMessage();
				message.setMsgId("BILLBOARD_"+uuId);
				message.setSourceId(uuId);
				message.setMsgBody(msgBody);
				message.setCreateUser(u.getUserId());
				message.setCreateTime(DateUtil.getNowTime());
				message.setBussinessType("BILLBOARD");
				message.setSendFlag("N");
				jesNotifyMessageMapper.insert(message);
			}
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(true,uuId));
		}
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "您没有发布公告权限，请联系管理员"));
	}
	/**
	 * Field names fileAttach1 to fileAttach5 fill the matching slot with the file content and
	 * original file name; any other field name is ignored.
	 */
	private void setAttachFile(BillboardWithBLOBs billboard, String name, byte[] bytes, String oriName)
	{
		if(name.equals("fileAttach1")){
			billboard.setAttachment1(bytes);
			billboard.setAtt1Name(oriName);
		}else if(name.equals("fileAttach2")){
			billboard.setAttachment2(bytes);
			billboard.setAtt2Name(oriName);
		}else if(name.equals("fileAttach3")){
			billboard.setAttachment3(bytes);
			billboard.setAtt3Name(oriName);
		}else if(name.equals("fileAttach4")){
			billboard.setAttachment4(bytes);
			billboard.setAtt4Name(oriName);
		}else if(name.equals("fileAttach5")){
			billboard.setAttachment5(bytes);
			billboard.setAtt5Name(oriName);
		}
	}

	/**
	 * MybatisBatchDAO receives the mapper type and a handler: getDatas supplies the rows, and doIt
	 * inserts one row through BillTargetMapper.
	 */
	public void addBillTargetList(final List<BillTarget> billTargets){
		mybatisBatchDAO.execute(BillTargetMapper.class,new BatchHandler<BillTargetMapper,BillTarget>(){

			@Override
			public void doIt(BillTargetMapper mapper, BillTarget data) {
				mapper.insertSelective(data);
			}

			@Override
			public List<BillTarget> getDatas() {
				return billTargets;
			}

		});
	}

	/**
	 * Builds one ? per comma-separated value. "a,b,c" gives ",?,?,?", and substring(1) drops the
	 * leading comma to leave "?,?,?". Because split drops trailing empty strings, "a,b," yields
	 * two placeholders, matching the two values the callers bind.
	 */
	private String getQueryFromStr(String str){
		StringBuffer condition = new StringBuffer();
		String[] params = str.split(",");
		for (String param : params) {
			// one bind placeholder per comma-separated value
			condition.append(",?");
		}
		return condition.substring(1);
	}

	/**
	 * Each id is deleted only where it belongs to the current user. The first id that removes no
	 * row stops the loop and is named in the result, and ids handled before it are not restored
	 * here.
	 */
	public String deleteMessage(List<String> messageIds) {
		if (null != messageIds && messageIds.size() != 0) {
			for (String messgaeId : messageIds) {
				int deletedCount = messageMapper.deleteMyMsgById(messgaeId, LoginManager.getUserId());
				if (deletedCount == 0)
					return "信息号" + messgaeId + "删除失败";
			}
			return "删除成功";
		}
		return "请选择要删除信息!!!";
	}

	public List<Message> getMsgsByToUser(String userId,
			int start, int limit) {
		// RowBounds takes start as the row offset and limit as the maximum number of rows.
		return messageMapper.getToUserMessagesForPage(new RowBounds(start, limit), userId);
	}

	public List<Message> listUserMessages(Map<String, String> params, int start, int limit) {
		return messageMapper.listUserMessages(new RowBounds(start, limit), params);
	}
	public long countUserMessages(Map<String, String> params) {
		return messageMapper.countUserMessages(params);
	}
	
}
