/*
 * Tests JesMessageService for user messages and billboards on rows seeded by
 * PlatformServiceTestBase. The current user is switched with as() before each step, because sender
 * identity and publishing permission come from the thread's login. The first test follows one
 * message through reply, forward, expiry, counting and deletion. The second posts billboards for
 * three target kinds and waits for their target rows, which are written asynchronously.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Message;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * 站内消息(jes_message)、公告及其对象(jes_billboard, jes_bill_target)和通知(jes_notify_message).
 */
public class JesMessageServiceTest extends PlatformServiceTestBase {

	@Autowired
	private JesMessageService jesMessageService;

	@Test
	public void sendReplyForwardAndDelete() throws Exception {
		as("SVC_U2", "user1", "zh_CN");
		assertEquals(1, jesMessageService.sendMessage("SVC_U1", "你好", "SVC_S1"));
		Message sent = jesMessageService.getMsgsByToUser("SVC_U1").get(0);
		assertEquals("SVC_U2", sent.getFromUser());
		// A new message's base id equals its own id, so it starts its own chain.
		assertEquals(sent.getMsgId(), sent.getBaseMsgId());

		as("SVC_U1", "user1", "zh_CN");
		// The reply and the forward both keep the original's base id, so the chain holds three
		// messages.
		assertEquals(1, jesMessageService.replyMessage(sent.getMsgId(), "收到", "SVC_S1"));
		assertEquals(1, jesMessageService.forwardMessage(sent.getMsgId(), "SVC_U1"));
		List<Message> chain = jesMessageService.getMsgsBybaseMsgId(sent.getMsgId());
		assertEquals(3, chain.size());
		Message reply = jesMessageService.getMsgsByToUser("SVC_U2").get(0);
		assertEquals("收到", reply.getMsgBody());
		assertEquals(1, jesMessageService.setExpiredFlag(sent.getMsgId(), "Y"));
		// Offset 0 shows the expired original first, and offset 1 leaves one row, so SVC_U1 holds
		// two messages: the original and the forward to self.
		assertEquals("Y", jesMessageService.getMsgsByToUser("SVC_U1", 0, 10).get(0).getExpiredFlag());
		assertEquals(1, jesMessageService.getMsgsByToUser("SVC_U1", 1, 10).size());

		Map<String, String> cond = new HashMap<String, String>();
		// The key names a column and an eq operator. It matches the same two messages counted
		// above.
		cond.put("f.TO_USER:eq", "SVC_U1");
		assertEquals(2, jesMessageService.countUserMessages(cond));
		assertEquals(2, jesMessageService.listUserMessages(cond, 0, 10).size());
		assertEquals("[SVC_U1]SVC用户一", jesMessageService.searchUsers("SVC用户一").get(0).get("USER_ID_CNAME"));
		assertTrue(jesMessageService.searchUsers("SVC_NOBODY").isEmpty());

		// As SVC_U1, deleting the reply yields failure text naming its id, deleting the original
		// succeeds, and an empty list yields a prompt. Only the forward remains afterwards.
		assertEquals("信息号" + reply.getMsgId() + "删除失败", jesMessageService.deleteMessage(Arrays.asList(reply.getMsgId())));
		assertEquals("删除成功", jesMessageService.deleteMessage(Arrays.asList(sent.getMsgId())));
		assertEquals("请选择要删除信息!!!", jesMessageService.deleteMessage(Collections.<String> emptyList()));
		assertEquals(1, jesMessageService.getMsgsByToUser("SVC_U1").size());
	}

	@Test
	public void billboardForSubsystemRoleAndInstitutionTargets() throws Exception {
		as("SVC_U1", "user1", "zh_CN");
		// SVC_U1 lacks the permission, so the result is failure JSON and no bill is created.
		assertEquals("{\"success\":false,\"msg\":\"您没有发布公告权限，请联系管理员\"}",
				jesMessageService.addBillboard(request(), "SVC公告", "SVC_S1", "<b>正文</b>", "3", "2099-12-31", null));

		as("SVC_U2", "user1", "zh_CN");
		String json = jesMessageService.addBillboard(request(), "SVC公告", "SVC_S1", "<b>正文</b>", "3", "2099-12-31", "EXTENDEDNOTICE");
		// The regex keeps only the msg field, which on success carries the new bill id.
		String billId = json.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
		assertTrue(json, json.startsWith("{\"success\":true"));
		assertEquals("[SVC_U1]", targets(billId).toString());
		Map<String, Object> bill = jdbc.queryForMap("select * from jes_billboard where BILL_ID=?", billId);
		assertEquals("<b>正文</b>", bill.get("BILL_BODY"));
		assertEquals("a.txt", bill.get("ATT1_NAME"));
		assertArrayEquals("附件".getBytes("UTF-8"), (byte[]) bill.get("ATTACHMENT1"));
		// The notification row, keyed BILLBOARD_ plus the bill id, holds the body with its HTML
		// tags removed and is still unsent.
		assertEquals("正文", jdbc.queryForObject("select MSG_BODY from jes_notify_message where MSG_ID=? and SEND_FLAG='N'", String.class, "BILLBOARD_" + billId));

		// Each pair is a target type code and a target value. Every one must resolve to SVC_U1
		// alone.
		for (String[] t : new String[][] { { "4", "SVC_R1" }, { "2", "97" } }) {
			json = jesMessageService.addBillboard(request(), "SVC公告", t[1], "正文", t[0], "2099-12-31", null);
			// t[0] serves as the assertion message, so a failure shows which type code broke.
			assertEquals(t[0], "[SVC_U1]", targets(json.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1")).toString());
		}
	}

	/**
	 * Supplies one real attachment and one empty, unnamed file. Only the first is expected to
	 * reach ATT1_NAME and ATTACHMENT1.
	 */
	private static MockMultipartHttpServletRequest request() throws Exception {
		MockMultipartHttpServletRequest r = new MockMultipartHttpServletRequest();
		r.addFile(new MockMultipartFile("fileAttach1", "a.txt", "text/plain", "附件".getBytes("UTF-8")));
		r.addFile(new MockMultipartFile("fileAttach2", "", "text/plain", new byte[0]));
		return r;
	}

	/** 公告和对象由 AsynRunner 异步写入, 等它们出现. */
	private List<String> targets(String billId) throws InterruptedException {
		// Polls up to 100 times at 100 ms, roughly 10 seconds, until a target row appears. It then
		// returns the unexpired user ids sorted, or an empty list if none appeared.
		for (int i = 0; i < 100 && jdbc.queryForObject("select count(*) from jes_bill_target where BILL_ID=?", Integer.class, billId) == 0; i++)
			Thread.sleep(100);
		return jdbc.queryForList("select USER_ID from jes_bill_target where BILL_ID=? and EXPIRED_FLAG='N' order by USER_ID", String.class, billId);
	}
}
