package melrarix.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * 
 * 发送和接收Email。
 * <pre>
 * Queued mails are sent by invoking send().
 * Mails received by pop3Receive() are returned as an array, 4 slots per mail:
 * from, subject, content.
 * </pre>
 *
 */
public class EMail {

	String host;
	String localDomain;

	String mailFrom;
	/**
	 * Flat queue with NM slots per mail: to or from, subject, content; the fourth slot is never
	 * set.
	 */
	Object[] mail;
	static final int NM = 4;

	String mailUser;
	String mailPassword;

	public static class MailAttachment extends MimeBodyPart{
		public MailAttachment(String fileName) throws FileNotFoundException, MessagingException{
			FileDataSource fds = new FileDataSource(fileName);
			setDataHandler(new DataHandler(fds));
			setFileName(fds.getFile().getName());
		}

		public MailAttachment(String dataName, InputStream dataStream, String contentType) throws MessagingException, IOException{
			ByteArrayDataSource bds = new ByteArrayDataSource(dataStream, contentType);
			setDataHandler(new DataHandler(bds));
			bds.setName(dataName);
			// The file name is re-encoded as ISO 8859-1 bytes; if that fails, the file name is
			// left unset.
			try{ setFileName(new String(dataName.getBytes(), "8859_1"));}catch(Exception e){}
		}

		public MailAttachment(String dataName, InputStream dataStream) throws MessagingException, IOException{
			this(dataName, dataStream, "application/octet-stream");
		}

		public MailAttachment(String dataName, byte[] bytes, String contentType) throws MessagingException{
			ByteArrayDataSource bds = new ByteArrayDataSource(bytes, contentType);
			setDataHandler(new DataHandler(bds));
			bds.setName(dataName);
			try{ setFileName(new String(dataName.getBytes(), "8859_1"));}catch(Exception e){}
		}

		public MailAttachment(String dataName, byte[] bytes) throws MessagingException{
			this(dataName, bytes, "application/octet-stream");
		}
	}

	/**
	 * Sets hostname of the mail server, later used when getting or sending mail.
	 * 正常情况应设置发件服务器。
	 * <pre>
	 *    Service Host address is smtp.sina.com , to get mail use pop3.sina.com.
	 * </pre>
	 */
	public void setHost(String host){
		this.host = host;
	}

	/**
	 * 指定本地域名.
	 */
	public void setLocalDomain(String localDomain){
		this.localDomain = localDomain;
	}

	/**
	 * Sets From address of the sending mail.
	 */
	public void setMailFrom(String mailFrom){
		this.mailFrom = mailFrom;
	}

	/**
	 *
	 * 在邮件队列中增加一封邮件。to以分号(;)作为分隔符指定多个接收邮件地址.
	 * 只有执行send()后邮件方实际发送.
	 * Object可以是一个复杂的数组,例如:
	 *        String mailText; //邮件正文
	 *        Object[] attatchments;  //附件列表
	 *
	 *        Object any = new Object[]{mailText, attatchments[0]}; //MIME
	 *        Object any = new Object[]{new Object[]{mailText, attatchments[0],}};  //MIME
	 *
	 * @param to to which the new mail is addressed, several addresses separated by ';'
	 * @param subject Subject of mail
	 * @param any Object can be String, MimeBodyPart or array of them.
	 * @catalog
	 */
	public void addMail(String to, String subject, Object any){
		// Each call grows the array by NM slots and copies it, so adding many mails costs
		// quadratic time.
		int nm = mail==null? 0 : mail.length;
		Object[] tmp = mail;
		mail = new Object[nm + NM];
		if(nm>0) System.arraycopy(tmp, 0, mail, 0, nm);

		mail[nm+0]=to;
		mail[nm+1]=subject;
		mail[nm+2]=any;
	}

	/**
	 *
	 * Add a part to result of Javamail.
	 */
	public static final void addMimeBodyPart(Multipart result, Object any) throws MessagingException{
		// Nested arrays are flattened recursively into parts; any other type aborts with a
		// RuntimeException.
		if(any == null)return;	//skip null part objects.

		if(any instanceof String){
			MimeBodyPart mbp = new MimeBodyPart();
			mbp.setText((String)any);
			result.addBodyPart(mbp);
		}else if(any instanceof MimeBodyPart){
			result.addBodyPart((MimeBodyPart)any);
		}else if(any instanceof Object[]){
			Object[] objs=(Object[])any;
			for(int i=0; i<objs.length; i++){
				addMimeBodyPart(result, objs[i]);
			}
		}else{
			throw new RuntimeException(new StringBuffer().append(any.getClass()).append(": can not as MimeBodyPart.").toString());
		}
		return;
	}

	private void sendEmail(Session session, int mailNdex) throws MessagingException{
		MimeMessage msg = new MimeMessage(session);

		//subject.
		msg.setSubject((String)mail[mailNdex+1]);

		//sent date.
		msg.setSentDate(new java.util.Date());

		// Without an explicit sender, setFrom() takes the address from the session properties.
		if(mailFrom != null)
			msg.setFrom(new InternetAddress(mailFrom));
		else
			msg.setFrom();

		//recepients.
		String[] toAddrs = Utilities.splitString((String)mail[mailNdex+0], ';');
		if(toAddrs==null)throw new RuntimeException("EMail地址未设置");
		for(int i=0; i<toAddrs.length; i++){
			// Each call adds to the TO list, so every ';'-separated entry is kept as a
			// recipient.
			msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddrs[i], false));
		}

		//content.
		MimeMultipart mmp = new MimeMultipart();
		if(mail[mailNdex+2] != null)
			addMimeBodyPart(mmp, mail[mailNdex+2]);

		//set as content.
		msg.setContent(mmp);

		// The auth flag is written again because getDefaultInstance can return a session created
		// earlier with other properties.
		session.getProperties().put("mail.smtp.auth", mailUser==null? "false": "true");

		// Without a user, Transport.send uses the session host and does no login; with a user, the
		// connection is made explicitly with credentials.
		if(mailUser==null){
			Transport.send(msg);
		}else{
			msg.saveChanges();

			System.out.println(new StringBuffer("connect ").append(host).append(",").append(mailUser).toString());
			Transport transport = session.getTransport("smtp");
			// A null password is sent as an empty string.
			transport.connect(host, mailUser, mailPassword==null? "" : mailPassword);
			transport.sendMessage(msg, msg.getAllRecipients());
			transport.close();
		}
	}

	/**
	 * 发送EMail.
	 * @catalog
	 */
	public void send() throws MessagingException{
		send(null);
	}

	public void send(ProgressBar progress) throws MessagingException{
		// An empty queue sends nothing. The queue is not cleared afterwards, so calling send again
		// resends every mail.
		if(mail==null)return;

		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", mailUser==null? "false": "true");

		Session session = Session.getDefaultInstance(props, null);
		// getDefaultInstance can return a session created earlier with other properties.
		session.getProperties().put("mail.smtp.host", host);
		session.setDebug(MainApp.isDebug);

		// A progress bar created here is disposed here; one passed in by the caller is left open.
		boolean ownProgress=progress==null;
		if(progress==null)progress=new ProgressBar("发送邮件");
		try{
			for(int i=0; i<mail.length; i+=NM){
				progress.setProgressText(new StringBuffer("发送第 ").append(i/NM+1).append(" 封邮件").toString());
				// The progress value is the zero-based mail index.
				progress.setProgressValue(i/NM);
				sendEmail(session, i);
			}
		}finally{
			if(ownProgress)progress.dispose();
		}
	}

	/**
	 * Sets account name and password for mail server.
	 */
	public void setMailUser(String mailUser, String mailPassword){
		this.mailUser = mailUser;
		this.mailPassword = mailPassword;
	}

	/**
	 * Plain text becomes a String, multipart becomes an Object[] of parsed parts, an embedded
	 * message is unwrapped, and anything else is returned as the raw Part.
	 */
	static Object parsePart(Part part) throws MessagingException, IOException{
		if(part.isMimeType("text/plain")){
			return part.getContent();
		}else if(part.isMimeType("multipart/*")){	//multi-part
			Multipart mp = (Multipart)part.getContent();
			Object[] objs = new Object[mp.getCount()];
			for(int i=0; i<objs.length; i++)
				objs[i]=parsePart(mp.getBodyPart(i));
			return objs;
		}else if(part.isMimeType("message/rfc822")){
			return parsePart((Part)part.getContent());
		}else{
			return part;
		}
	}

	/**
	 * 接收邮件，server_delete为true时删除服务器上的邮件。
	 * @catalog
	 */
	public Object[] pop3Receive(ProgressBar progress, boolean server_delete) throws MessagingException, NoSuchProviderException, IOException{
		return pop3Receive(progress, null, server_delete);
	}

	/**
	 * 接收指定标题的邮件。
	 * @catalog
	 */
	public Object[] pop3Receive(ProgressBar progress, String[] subjectFilter, boolean server_delete) throws MessagingException, NoSuchProviderException, IOException{
		// Received mails replace the send queue, so mails queued earlier are lost.
		mail=null;
		boolean ownProgress = progress==null;
		if(progress==null)progress=new ProgressBar("接受邮件");
		Store store = null;
		try{
			Properties props = new Properties();

			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(MainApp.isDebug);

			store = session.getStore("pop3");
			store.connect(host, mailUser, mailPassword);

			Folder fd = store.getFolder("INBOX");
			if(fd == null){
				throw new RuntimeException("Invalid folder");
			}

			fd.open(server_delete? Folder.READ_WRITE : Folder.READ_ONLY);

			int iMax = fd.getMessageCount();
			// No messages gives null rather than an empty array. The store is then closed
			// without expunging.
			if(iMax <= 0)return null;

			if(MainApp.isDebug)
				System.out.println(new StringBuffer("邮件封数=").append(iMax).toString());

			mail = null;
			/*----------------- 按编号升序读取各个邮件信息 -------------------*/
			for(int i=0; i<iMax; i++){
				progress.setProgressText(new StringBuffer("接受第 ").append(i+1).append(" 封邮件").append(" , 共 ").append(iMax).append("封").toString());
				progress.setProgressValue(i);

				// POP3 message numbers start at 1.
				Message msg = fd.getMessage(i+1);
				if(msg.isSet(Flags.Flag.DELETED))continue;

				// Get From address
				Address[] addr = msg.getFrom();
				String sFrom=null;
				for(int ia=0; ia<addr.length; ia++){
					String s2 = addr[ia].toString();
					// Several From addresses are joined with ';', which matches the recipient
					// format used by addMail.
					sFrom = (ia==0)? s2 : (sFrom + ";" + s2);
				}

				//get subject.
				String subJect = msg.getSubject();
				// Messages whose subject matches no filter are skipped and are not marked for
				// deletion.
				if(subjectFilter!=null && !Utilities.likeOneOf(subJect, subjectFilter))
					continue;
				if(server_delete) msg.setFlag(Flags.Flag.DELETED, true);

				Object oContent = parsePart(msg);
				addMail(sFrom, subJect, oContent);
			}

			// Closing with expunge true is what actually removes the flagged messages from the
			// server. An exception before this point skips the expunge.
			fd.close(server_delete);
		}finally{
			if(ownProgress)progress.dispose();
			if(store!=null)store.close();
		}

		return mail;
	}
}
