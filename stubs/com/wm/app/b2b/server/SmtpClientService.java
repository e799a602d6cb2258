// Stand-in for the Integration Server's built-in service pub.client:smtp: sends one message over
// JavaMail. In: to (comma-separated addresses), from (default: JavaMail's local address), subject,
// body (text, the first part; an empty one when there is nothing else to send), mailhost, mailhostPort (default the setting watt.server.smtpServerPort,
// else 25), attachments
// [{contenttype, content (bytes, string or stream), charset, encoding (transfer encoding)}], each a
// part of a multipart message. Adds "status", the mail server's last reply.
package com.wm.app.b2b.server;

import com.sun.mail.smtp.SMTPTransport;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

final class SmtpClientService {

	static IData smtp(IData pipe) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", ValuesEmulator.getString(pipe, "mailhost"));
		String port = ValuesEmulator.getString(pipe, "mailhostPort");
		props.put("mail.smtp.port", port != null ? port : System.getProperty("watt.server.smtpServerPort", "25"));
		Session session = Session.getInstance(props);
		MimeMessage msg = new MimeMessage(session);
		String from = ValuesEmulator.getString(pipe, "from");
		if (from != null)
			msg.setFrom(new InternetAddress(from));
		else
			msg.setFrom();
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(ValuesEmulator.getString(pipe, "to")));
		msg.setSubject(ValuesEmulator.getString(pipe, "subject"));
		MimeMultipart multi = new MimeMultipart();
		String body = ValuesEmulator.getString(pipe, "body");
		Object[] attachments = (Object[]) ValuesEmulator.get(pipe, "attachments");
		if (body != null || attachments == null || attachments.length == 0) {
			MimeBodyPart text = new MimeBodyPart();
			text.setDataHandler(new DataHandler(new ByteArrayDataSource((body == null ? "" : body).getBytes(StandardCharsets.UTF_8),
					"text/plain; charset=UTF-8")));
			multi.addBodyPart(text);
		}
		for (int i = 0; attachments != null && i < attachments.length; i++) {
			IData a = (IData) attachments[i];
			String type = ValuesEmulator.getString(a, "contenttype");
			String charset = ValuesEmulator.getString(a, "charset");
			Object content = ValuesEmulator.get(a, "content");
			byte[] bytes = content instanceof byte[] ? (byte[]) content
					: content instanceof InputStream ? ((InputStream) content).readAllBytes()
					: String.valueOf(content).getBytes(charset == null ? StandardCharsets.UTF_8.name() : charset);
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, charset == null ? type : type + "; charset=" + charset)));
			if (ValuesEmulator.getString(a, "encoding") != null)
				part.setHeader("Content-Transfer-Encoding", ValuesEmulator.getString(a, "encoding"));
			multi.addBodyPart(part);
		}
		msg.setContent(multi);
		msg.saveChanges();
		SMTPTransport t = (SMTPTransport) session.getTransport("smtp");
		try {
			t.connect();
			t.sendMessage(msg, msg.getAllRecipients());
			ValuesEmulator.put(pipe, "status", t.getLastServerResponse());
		} finally {
			t.close();
		}
		return pipe;
	}
}
