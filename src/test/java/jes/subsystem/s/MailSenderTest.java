/*
 * Runs an in-process GreenMail SMTP server before each test and points the JES_EMAIL_* settings at
 * it, restoring the previous configuration afterwards. The second test changes settings between
 * sends and gets different results, so MailSender reads the configuration at send time. The tests
 * check the HTML body, the attachment bytes, and that both an authentication failure and a stopped
 * server yield false instead of an exception.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;

import jes.pub.runtime.JesConfig;
import jes.tools.ThreeValues;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MailSender 按 JES_EMAIL_* 配置经 SMTP 发信到本机 GreenMail (空闲端口, 需验证用户 tester/pw).
 */
public class MailSenderTest {
	private GreenMail greenMail;
	private HashMap<String, String> saved;

	@Before
	public void start() {
		// Port 0 lets the server pick a free port, and the real port is read back when the
		// configuration is built.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// Creates the account that SMTP authentication checks, so the configured username and
		// password must match it.
		greenMail.setUser("tester@jes.test", "tester", "pw");
		// The copy is taken before any change so stop() can restore it. The new map starts from
		// that copy so unrelated settings stay intact.
		saved = new HashMap<String, String>(JesConfig.getInnerMap());
		HashMap<String, String> config = new HashMap<String, String>(saved);
		config.put("JES_EMAIL_HOST", "127.0.0.1");
		config.put("JES_EMAIL_PORT", String.valueOf(greenMail.getSmtp().getPort()));
		config.put("JES_EMAIL_USERNAME", "tester");
		config.put("JES_EMAIL_PASSWORD", "pw");
		config.put("JES_EMAIL_FROM", "tester@jes.test");
		config.put("JES_EMAIL_DEBUG", "false");
		JesConfig.init(config);
	}

	@After
	public void stop() {
		// Configuration is restored even when the second test has already stopped the server.
		JesConfig.init(saved);
		greenMail.stop();
	}

	@Test
	public void sendsHtmlMailAndAttachmentsToTheConfiguredPort() throws Exception {
		assertTrue(MailSender.sendEmail("a@jes.test", "月报", "<b>你好</b>"));
		ThreeValues<String, String, byte[]> att = new ThreeValues<String, String, byte[]>();
		att.setV1("report.txt");
		att.setV2("text/plain");
		att.setV3(new byte[] { 'o', 'k' });
		assertTrue(MailSender.sendEmail("b@jes.test", "附件", "<p>见附件</p>", Collections.singletonList(att)));

		MimeMessage[] got = greenMail.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("月报", got[0].getSubject());
		// Even the body-only mail arrives as multipart, with the HTML in the first part.
		assertEquals("<b>你好</b>", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContent());
		MimeMultipart parts = (MimeMultipart) got[1].getContent();
		// Two parts: the HTML body, then the attachment named by the first value of the
		// ThreeValues.
		assertEquals(2, parts.getCount());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		parts.getBodyPart(1).getDataHandler().writeTo(bytes);
		assertArrayEquals(new byte[] { 'o', 'k' }, bytes.toByteArray());
	}

	@Test
	public void wrongPasswordOrNoServerGivesFalse() {
		HashMap<String, String> config = new HashMap<String, String>(JesConfig.getInnerMap());
		// A wrong password must make sendEmail return false. The correct password is then restored
		// so that the next failure comes only from the stopped server.
		config.put("JES_EMAIL_PASSWORD", "bad");
		JesConfig.init(config);
		assertFalse(MailSender.sendEmail("a@jes.test", "t", "c"));
		config.put("JES_EMAIL_PASSWORD", "pw");
		JesConfig.init(config);
		greenMail.stop();
		assertFalse(MailSender.sendEmail("a@jes.test", "t", "c"));
		// Neither failed attempt delivered anything.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
