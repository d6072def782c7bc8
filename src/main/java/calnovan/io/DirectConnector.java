/*
 * Connects to a data server over a plain socket and sends one compressed request per execute call.
 * The reply is not read here; execute only hands the open channel and a cleared big-endian buffer
 * to the DataInput, which reads the status and records afterwards. open must run before execute.
 * close and destroy release the socket, and createNew gives an unopened connector with the same
 * settings.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.Zip;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * <p><b>Class Name</b>      : DirectConnector</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 데이터 서버에 소켓으로 직접 접속하는 객체.
 * 요청: int 길이(big-endian) | 압축된 요청 XML(UTF-8). 응답은 BrokerConnector와 같은 형식(DataInput).
 * </div>
 *
 */
public class DirectConnector implements Connector {

	protected String name;
	protected String host;
	protected int port;
	protected SocketChannel channel = null;

	public DirectConnector(String name, String host, int port) {
		this.name = name;
		this.host = host;
		this.port = port;
	}

	@Override
	public void open() throws IOException {
		// Closing first lets open be called again without leaking the earlier socket.
		close();
		channel = SocketChannel.open(new InetSocketAddress(host, port));
	}

	@Override
	public void execute(Request request, DataInput result, ExByteBuffer buf) throws IOException {
		byte[] zip;
		try {
			zip = Zip.zip(request.toXML().getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure while building or compressing the request is reported as an IOException
			// carrying its stack trace.
			throw new IOException(IOUtil.getStackTrace(e));
		}
		ByteBuffer out = ByteBuffer.allocate(4 + zip.length).order(ByteOrder.BIG_ENDIAN);
		out.putInt(zip.length).put(zip).flip();
		// A single write may send only part of the buffer, so it repeats until the length and body
		// are fully out.
		while (out.hasRemaining()) {
			channel.write(out);
		}
		buf.clear();
		buf.order(ByteOrder.BIG_ENDIAN);
		result.setBuffer(buf);
		result.registerChannel(channel);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public void close() {
		if (channel != null) {
			try { channel.close(); } catch (Exception e) { }
			channel = null;
		}
	}

	@Override
	public void destroy() {
		close();
		name = null;
		host = null;
	}

	@Override
	public Connector createNew() {
		return new DirectConnector(name, host, port);
	}
}
