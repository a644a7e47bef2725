package jes.tools;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.log4j.Logger;

/**
 * 显式FTPS客户端: 数据连接复用控制连接的TLS会话.
 * 
 * 许多FTPS服务器(如 vsftpd require_ssl_reuse=YES)要求数据连接复用控制连接的TLS会话,
 * 否则拒绝传输. JDK 不提供公开API, 这里把控制连接的会话登记到 JSSE 的会话缓存(按 host:port),
 * 让数据连接握手时恢复该会话. 做不到时(如高版本JDK未开放 sun.security.ssl)只记debug日志,
 * 数据连接照常新建会话.
 */
public class JesFtpsClient extends FTPSClient {
	private static final Logger logger = Logger.getLogger(JesFtpsClient.class);

	public JesFtpsClient(String protocol, boolean isImplicit) {
		super(protocol, isImplicit);
	}

	@Override
	protected void _prepareDataSocket_(Socket socket) throws IOException {
		if (!(socket instanceof SSLSocket) || !(_socket_ instanceof SSLSocket)) {
			return;
		}
		SSLSession session = ((SSLSocket) _socket_).getSession();
		if (session == null || !session.isValid()) {
			return;
		}
		SSLSessionContext context = session.getSessionContext();
		if (context == null) {
			return;
		}
		try {
			Field cacheField = context.getClass().getDeclaredField("sessionHostPortCache");
			cacheField.setAccessible(true);
			Object cache = cacheField.get(context);
			Method put = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
			put.setAccessible(true);
			String port = String.valueOf(socket.getPort());
			put.invoke(cache, (socket.getInetAddress().getHostName() + ":" + port).toLowerCase(Locale.ENGLISH), session);
			put.invoke(cache, (socket.getInetAddress().getHostAddress() + ":" + port).toLowerCase(Locale.ENGLISH), session);
		} catch (Exception e) {
			logger.debug("ftps数据连接不能复用控制连接的TLS会话", e);
		}
	}
}
