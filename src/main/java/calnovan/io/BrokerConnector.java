/*
 * Sends a request to a broker over HTTP and hands the response stream to a DataInput for reading.
 * execute turns the request into XML, zips its UTF-8 bytes and POSTs them to the broker URL with
 * the service and node as query parameters. The response stream is kept in a field, wrapped as a
 * channel and registered on the result together with a cleared big-endian buffer. close releases
 * that stream and the connection, destroy also drops the configuration, and createNew builds a
 * connector with the same name, URL and node.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.channels.Channels;

/**
 * <p><b>Class Name</b>      : BrokerConnector</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * Broker와 Oracle 환경하에서 접속 객체
 * </div>
 *
 */
public class BrokerConnector implements Connector {

	protected URL url = null; 
	protected String brokerNode = ""; 
	protected String name = ""; 
	protected HttpURLConnection http = null;
	protected BufferedInputStream in = null;
	protected StringBuilder query = new StringBuilder(4000);
	

	public BrokerConnector(String name, URL u, String brokerNode) { 
		this.url = u; 
		this.brokerNode = brokerNode; 
		this.name = name;
	} 
	
	public BrokerConnector(URL u, String brokerNode) {
		this("BROKER", u, brokerNode); 
	} 
	
	@Override 
	public void open() throws IOException {
		//NOT_USED
	} 
	
	private void execute(String svc, String node, String body, DataInput result, ExByteBuffer buf) throws IOException {
		// Post Body Send //$NON-NLS-1$ 
		URL httpURL = new URL(url+"?SVC="+svc+"&NODE=" + node); //$NON-NLS-1$ //$NON-NLS-2$ 
		http = (HttpURLConnection) httpURL.openConnection(); 
		http.setRequestMethod("POST"); //$NON-NLS-1$ 
		http.setRequestProperty("Content-Type", "application/octet-stream"); //$NON-NLS-1$ //$NON-NLS-2$ 
		http.setDoInput(true); 
		http.setDoOutput(true); 
		http.setUseCaches(false); 
		http.setDefaultUseCaches(false); 
		http.setAllowUserInteraction(false); 
		
		BufferedOutputStream out = null; 
		try { 
			out = new BufferedOutputStream(http.getOutputStream(), 
					8192);

			// The whole body is compressed in memory before sending; any failure while writing is
			// rethrown as an IOException whose message is the text from IOUtil.getStackTrace.
			byte[] zip = Zip.zip(body.getBytes("UTF-8"));
			out.write(zip);
			out.flush(); 
		} catch (Exception e) { 
			throw new IOException(IOUtil.getStackTrace(e)); 
		}finally { 
			// Closing the output stream finishes the request body before getInputStream is called.
			IOUtil.close(out);
		} 
		
		in = new BufferedInputStream(http.getInputStream());
		// The buffer is cleared and set big-endian so the result reads the response from its start
		// in network byte order. The reading happens later through result, so the stream must stay
		// open until close().
		buf.clear(); 
		buf.order(ByteOrder.BIG_ENDIAN);
		result.setBuffer(buf); 
		result.registerChannel(Channels.newChannel(in)); 
	} 
	
	@Override 
	public void execute(Request request, DataInput result, ExByteBuffer buf) throws IOException { 
		// Every request goes to the GetGmxMap service on the configured broker node.
		execute("GetGmxMap", brokerNode, request.toXML(),result,buf); //$NON-NLS-1$
	} 
	
	public String getURL() {
		return this.url.toString();
	} 
	
	public String getBrokerNode() { 
		return this.brokerNode; 
	} 
	
	@Override 
	public String getName() { 
		return this.name; 
	} 
	
	@Override 
	public void close() { 
		if (in != null) { 
			try { in.close(); } catch (Exception e) { } ; 
			in = null; 
		} 
		if (http != null) { 
			try { http.disconnect(); } catch (Exception e) { } ; 
			http = null; 
		} 
	} 
	
	@Override 
	public void destroy() { 
		this.close(); 
		this.url = null; 
		this.brokerNode = null; 
		this.name = null;
		this.http = null;
		this.query = null;
	} 
	
	@Override 
	public Connector createNew() { 
		// Only the configuration is copied; the new connector starts with no connection or stream.
		return new BrokerConnector(this.name, this.url, this.brokerNode); 
	} 
}
