/*
 * Sends an HTML mail, with optional attachments, over SMTP through JavaMail. The convenience
 * overloads fill a Mail from the JES_EMAIL_* configuration keys and delegate to sendEmail(Mail).
 * That method builds the session properties (timeouts, host, port, authentication, debug, optional
 * SSL socket factory), assembles the multipart body and sends it. Every failure is logged and
 * reported as false instead of being thrown. A failed attachment does not stop sending; it adds a
 * note to the subject instead.
 */
package jes.subsystem.s;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import jes.pub.entity.Mail;
import jes.pub.runtime.JesAuthenticator;
import jes.pub.runtime.JesConfig;
import jes.tools.ThreeValues;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * <strong>Title : </strong> MailSender.java<br>
 * <strong>Description : </strong>邮件发送。<br>
 */
public class MailSender {
	
	private static final Logger logger = Logger.getLogger(MailSender.class);
	
	/**
	 * <strong>@param mailAddress 邮件目标地址</strong><br>
	 * <strong>@param title 邮件标题</strong><br>
	 * <strong>@param content 邮件内容（html邮件）</strong><br>
	 * <strong>@param attachments 邮件附件,不含表单批量邮件</strong><br>
	 */
	public static boolean sendEmail(String mailAddress,String title,String content,
			List<ThreeValues<String,String,byte[]>> attachments){
		Mail mail = new Mail();
		mail.setHost(JesConfig.getConfigValue("JES_EMAIL_HOST"));
		mail.setPort(JesConfig.getConfigValue("JES_EMAIL_PORT"));
		mail.setJesEmailUsername(JesConfig.getConfigValue("JES_EMAIL_USERNAME"));
		mail.setJesEmailPassword(JesConfig.getConfigValue("JES_EMAIL_PASSWORD"));
		mail.setJesEmailFrom(JesConfig.getConfigValue("JES_EMAIL_FROM"));
		// Authentication is on unless JES_EMAIL_VALIDATE is configured to something other than Y.
		mail.setSmptAuth(StringUtil.isY(JesConfig.getConfigValue("JES_EMAIL_VALIDATE",
				"Y")));
		mail.setEmailTo(mailAddress);
		mail.setTitle(title);
		mail.setContent(content);
		mail.setAttachments(attachments);
		return sendEmail(mail);
	}
	
	/**
	 * <strong>@param mailAddress 邮件目标地址</strong><br>
	 * <strong>@param title 邮件标题</strong><br>
	 * <strong>@param content 邮件内容（html邮件）</strong><br>
	 */
	public static boolean sendEmail(String mailAddress,String title,String content){
		// A null attachment list makes sendEmail(Mail) skip attachment handling entirely.
		return sendEmail(mailAddress,title,content,null);
	}
	
	/**
	 * 发送邮件
	 */
	public static boolean sendEmail(final Mail mail){
		// 载入系统属性
		Properties props = new Properties();
		// mail.smtp.connectiontimeout 连接超时值（以毫秒为单位）
		props.put("mail.smtp.connectiontimeout",JesConfig.getConfigValue("JES_MAIL_CONNECTIONTIMEOUT","8000"));
		// mail.smtp.timeout 套接字的读超时值（以毫秒为单位）
		props.put("mail.smtp.timeout", JesConfig.getConfigValue("JES_MAIL_TIMEOUT","30000"));
		// mail.smtp.writetimeout 套接字的写超时值（以毫秒为单位）
		props.put("mail.smtp.writetimeout", JesConfig.getConfigValue("JES_MAIL_WRITETIMEOUT","30000"));
		// 邮件服务器的地址
		props.setProperty("mail.host", mail.getHost()); 
		// 邮件服务器的端口（如果没有显式指定端口，邮件api默认采用 25端口）
		if(!"-1".equals(mail.getPort())){
			// A port of "-1" leaves mail.smtp.port unset, so JavaMail uses its default port.
			props.setProperty("mail.smtp.port", mail.getPort()); // SMTP（简单邮件传送协议）端口
		}
		// 设置邮箱服务器是否需要用户验证
		props.setProperty("mail.smtp.auth", String.valueOf(mail.isSmptAuth())); 
		// 设置调试状态
		props.setProperty("mail.debug",JesConfig.getConfigValue("JES_EMAIL_DEBUG","true")); 
		
		// With JES_EMAIL_SSL=Y, connections go through SSLSocketFactory on the same port, with no
		// fallback to a plain socket.
		if (StringUtil.isY(JesConfig.getConfigValue("JES_EMAIL_SSL",
                "N"))) {
			props.setProperty("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.fallback", "false");
			props.setProperty("mail.smtp.socketFactory.port", mail.getPort());
		}
        // The authenticator is only handed to the Session when SMTP auth is enabled; otherwise the
        // session gets null.
        JesAuthenticator authenticator = new JesAuthenticator(mail);
		try {
			// 构建授权信息
			Session session = Session.getInstance(props,
					mail.isSmptAuth() ? authenticator : null); 
			// 创建邮件消息
			Message message = new MimeMessage(session); 
			// 设置发件人
			InternetAddress form = new InternetAddress(mail.getJesEmailFrom());
			message.setFrom(form);
			// 设置收件人
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(mail.getEmailTo())); 
			try {
				// MiniMultipart类是一个容器类 创建一个正文和附件的MimeMessage
				Multipart content = null;
				// With no HTML content, a prebuilt multipart from the Mail is used as is;
				// otherwise the HTML string becomes the single UTF-8 body part.
				if (mail.getContent() == null) {
					content = mail.getMainPart();
				} else {
					content = new MimeMultipart();
					BodyPart html = new MimeBodyPart();
					html.setContent(mail.getContent(),
							"text/html; charset=utf-8");
					// 添加到容器
					content.addBodyPart(html);
				}
				// appendAttachment adds parts in list order and stops at the first failure, so the
				// parts already added stay in the message.
				boolean attachmentIsOK = true;
				if (null != mail.getAttachments()) {
					// 附件处理
					attachmentIsOK = appendAttachment(content,
							mail.getAttachments());
				}
				String language = JesConfig.getConfigValue("JES_LOGGER_LOCAL", "zh");
				// Any language value containing "en", such as "en_US", selects the English note;
				// the default "zh" selects the Chinese one.
				String attachmentErrorMsg = StringUtil.isNotBlank(language)
						&& language.indexOf("en") > -1 ? " (Attachment processing failed.)"
						: " （附件处理失败）";
				String title = attachmentIsOK ? mail.getTitle() : mail
						.getTitle() + attachmentErrorMsg;
				// 设置邮件标题
				message.setSubject(MimeUtility.encodeText(title, "UTF-8", "B"));
				message.setContent(content);
				// 按照邮件对象发送邮件
				Transport.send(message); 
			} catch (Exception e) {
				// This inner catch covers body assembly and Transport.send; the outer catches
				// cover session and address setup.
				logger.error("邮件发送失败;" + mail, e);
				return false;
			}
		} catch (AddressException e) {
			logger.error("邮件体配置错误", e);
			return false;
		} catch (MessagingException e) {
			logger.error("MessagingException", e);
			return false;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
		return true;
	}

	// 对多个附件进行处理
	private static boolean appendAttachment(Multipart content,
			List<ThreeValues<String,String,byte[]>> attachments) {
		// 添加附件
		for (ThreeValues<String,String,byte[]> file : attachments) {
			// Each tuple carries V1 as the file name, V2 as the MIME type and V3 as the raw bytes.
			MimeBodyPart attachment = new MimeBodyPart();
			DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(
					file.getV3(), file.getV2()));
			try {
				attachment.setDataHandler(dataHandler);
				// 解决中文乱码-MimeUtility
				attachment.setFileName(MimeUtility.encodeText(file.getV1()));
				// The file name is MIME-encoded first so non-ASCII names display correctly.
				content.addBodyPart(attachment);
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
				// 文件名编码不支持，直接返回
				return false;
			} catch (MessagingException e) {
				logger.error("", e);
				return false;
			}

		}
		return true;
	}

}
