package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.io.IOException;

/**
 * <p><b>Class Name</b>      : Connector</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 데이터 서버 접속 객체
 * </div>
 *
 */
public interface Connector {

	void open() throws IOException;

	/**
	 * Sends the request and registers the reply with result, reading through buf.
	 */
	void execute(Request request, DataInput result, ExByteBuffer buf) throws IOException;

	String getName();

	void close();

	void destroy();

	/**
	 * @return a new connector to the same server
	 */
	Connector createNew();
}
