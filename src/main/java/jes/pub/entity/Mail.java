/*
 * Carries everything needed to send one message: SMTP connection settings, sender and recipients,
 * subject, and the body as either HTML text or a prebuilt multipart, plus any attachments. It is a
 * plain mutable holder with no checks, so any field left unset stays null, or false for the
 * authentication flag.
 */
package jes.pub.entity;

import java.util.List;
import javax.mail.Multipart;

import jes.tools.ThreeValues;

/**
 * 待发送邮件：SMTP设置与内容，由 MailSender 使用。content 为空时以 mainPart 作为正文；
 * attachments 每项为（文件名, MIME类型, 内容）。
 */
public class Mail {

	private String host;	// SMTP服务器
	/**
	 * Kept as text rather than a number; nothing here parses or validates it.
	 */
	private String port;	// 端口，-1 表示默认
	/**
	 * A primitive boolean, so it reads false until it is set.
	 */
	private boolean smptAuth;	// 是否需要验证
	private String jesEmailUsername;	// 账户
	private String jesEmailPassword;	// 密码
	private String jesEmailFrom;	// 发件人
	private String emailTo;	// 收件人，逗号分隔
	private String title;	// 标题
	private String content;	// HTML内容
	private Multipart mainPart;	// 预先构造的正文
	/**
	 * Each triple holds the file name, the MIME type and the raw bytes, in that order. The list is
	 * stored and returned by reference, so later changes the caller makes to it show through here.
	 */
	private List<ThreeValues<String, String, byte[]>> attachments;	// 附件

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isSmptAuth() {
		return smptAuth;
	}

	public void setSmptAuth(boolean smptAuth) {
		this.smptAuth = smptAuth;
	}

	public String getJesEmailUsername() {
		return jesEmailUsername;
	}

	public void setJesEmailUsername(String jesEmailUsername) {
		this.jesEmailUsername = jesEmailUsername;
	}

	public String getJesEmailPassword() {
		return jesEmailPassword;
	}

	public void setJesEmailPassword(String jesEmailPassword) {
		this.jesEmailPassword = jesEmailPassword;
	}

	public String getJesEmailFrom() {
		return jesEmailFrom;
	}

	public void setJesEmailFrom(String jesEmailFrom) {
		this.jesEmailFrom = jesEmailFrom;
	}

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Multipart getMainPart() {
		return mainPart;
	}

	public void setMainPart(Multipart mainPart) {
		this.mainPart = mainPart;
	}

	public List<ThreeValues<String, String, byte[]>> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<ThreeValues<String, String, byte[]>> attachments) {
		this.attachments = attachments;
	}
}
