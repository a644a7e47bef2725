/*
 * JavaMail Authenticator that answers each password request with the username and password read
 * from the given Mail entity.
 */
package jes.pub.runtime;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import jes.pub.entity.Mail;

public class JesAuthenticator extends Authenticator  {

	private Mail mail;

	public JesAuthenticator(Mail mail)  {
		this.mail = mail;
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication()  {
		return new PasswordAuthentication(mail.getJesEmailUsername(), mail.getJesEmailPassword());
	}
}
