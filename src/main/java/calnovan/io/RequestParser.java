/*
 * Turns a request XML document into a Request object through SAX events. startElement picks the
 * request kind from the element name and records it in status. Later elements then fill that
 * request according to status, and endElement uses the text gathered since the most recent start
 * tag. Insert, update and delete requests inside a transaction element are appended to a
 * transaction request when their element ends. parse feeds a UTF-8 string through XMLUtil and
 * returns getRequest, which prefers the transaction over a single request.
 */
package calnovan.io;

import calnovan.geom.Envelope;
import calnovan.utils.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>Class Name</b>      : RequestParser</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * Request 처리 문서를 파싱
 * </div>
 *
 */
public class RequestParser extends DefaultHandler {

	/**
	 * Codes for status. Only their distinctness matters, since the switch statements compare
	 * status with them.
	 */
	private final int EXTENT_TAG = 10;
	private final int INSERT_TAG = 11;
	private final int UPDATE_TAG = 12;
	private final int DELETE_TAG = 13; 
	private final int SELECT_TAG = 14;
	private final int EXECUTE_TAG = 16;
	private final int TRANSACTION_TAG = 100;
	
	
    /**
     * Text of the current element. It is cleared at every start tag, so at an end tag it holds
     * only the text after the last start tag, which for a leaf element is that element's own text.
     */
    private StringBuilder buffer = null;
    private Request request = null;
	private String node = "";
	/**
	 * Defaults used when the req element omits crs or user. startDocument does not reset these, so
	 * a reused parser keeps the values from an earlier document.
	 */
	private String crs = "-1";
	private String user = "calnovan";

	private Request transaction = null;
	private boolean isTransaction = false;
	
	private int status = -1;
	/**
	 * Column of an update item: created at its start tag and given its value at its end tag.
	 */
	private XColumn upColumn = null;


	/**
	 * Parse Request XML
	 * 
	 * @param xml
	 * @param parser
	 * @return
	 * @throws Exception
	 */
	public static Request parse(String xml, RequestParser parser) throws Exception{
		InputStream is = null;
		
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// The caller's parser instance receives the events, so its state after parsing is what
			// getRequest returns. startDocument clears the request state first, which lets one
			// parser be reused for several documents.
			XMLUtil.parseSAX(is, parser);
		} catch (Exception e) {
			throw e;
		} finally {
			try { is.close(); } catch (Exception e) { }
		}
		return parser.getRequest();
	}

	/* ----------------------------------------
	 * Events 
	 * ----------------------------------------
	 */
	@Override
	public void startDocument() throws SAXException {
		// Runs at the start of each parse so a reused parser begins with no request, no
		// transaction and status -1.
		this.buffer = new StringBuilder(8192);
		this.isTransaction = false;

		this.request = null;
		this.transaction = null;
		this.upColumn = null;
		
		status = -1;
		node = "";
		
	}
	@Override
	public void endDocument() throws SAXException { }
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	    this.buffer.setLength(0);
	    
	    if(qName.equalsIgnoreCase("req")){
	    	// node becomes null when the attribute is missing; requests created later take
	    	// whatever node holds.
	    	node = attributes.getValue("node");
	    	// an omitted user or crs keeps the default
	    	if (attributes.getValue("user") != null) user = attributes.getValue("user");
	    	if (attributes.getValue("crs") != null) crs = attributes.getValue("crs");
	    }

	    // Request-kind elements replace the current request and switch status. The switch below
	    // still runs for this same tag, but no case there matches these names.
	    if(qName.equalsIgnoreCase("extent")){
			request = new ReqExtent(node);
			request.setCRS(crs);
			request.setUser(user);
			status = EXTENT_TAG;
	    }else if(qName.equalsIgnoreCase("insert")){
			request = new ReqInsert(node);
			request.setCRS(crs);
			request.setUser(user);
			status = INSERT_TAG;
	    }else if(qName.equalsIgnoreCase("update")){
			request = new ReqUpdate(node);
			request.setCRS(crs);
			request.setUser(user);
			status = UPDATE_TAG;
	    }else if(qName.equalsIgnoreCase("delete")){
	    	request = new ReqDelete(node);
	    	request.setCRS(crs);
	    	request.setUser(user);
	    	status = DELETE_TAG;
	    }else if(qName.equalsIgnoreCase("select")){
	    	request = new ReqSelect(node);
	    	request.setCRS(crs);
	    	request.setUser(user);
			status = SELECT_TAG;
	    }else  if(qName.equalsIgnoreCase("execute")){
	    	request = new ReqExecute(node);
	    	request.setCRS(crs);
	    	request.setUser(user);
			status = EXECUTE_TAG;
	    }else  if(qName.equalsIgnoreCase("transaction")){
	    	// isTransaction stays true for the rest of the document, so each following insert,
	    	// update or delete is collected into the transaction.
	    	transaction = new ReqTransaction(node);
	    	transaction.setCRS(crs);
	    	transaction.setUser(user);
	    	status = TRANSACTION_TAG;
	    	isTransaction = true;
	    }
	    
	    
	    // Child elements are handled by the status of the request started last; TRANSACTION_TAG
	    // and EXECUTE_TAG get no start-tag handling here.
	    switch(status){
	    	case EXTENT_TAG: 
	    	    // Integer.parseInt throws NumberFormatException when type is missing or not a
	    	    // number, and Double.parseDouble throws on a missing or bad bound value; either
	    	    // ends the parse.
	    	    if(qName.equalsIgnoreCase("item")){
	    	    	((ReqExtent)request).addColumn(new XColumn(
	    	    			attributes.getValue("name"), 
	    	    			Integer.parseInt(attributes.getValue("type"))));
	    	    }else if(qName.equalsIgnoreCase("bound")){
	    	    	((ReqExtent)request).setBound(
	    	    			Double.parseDouble(attributes.getValue("minx")),
	    	    			Double.parseDouble(attributes.getValue("miny")),
	    	    			Double.parseDouble(attributes.getValue("maxx")),
	    	    			Double.parseDouble(attributes.getValue("maxy")));
	    	    }else if(qName.equalsIgnoreCase("disjoint")){
	    	    	((ReqExtent)request).setDisjoint(
	    	    			new Envelope(
		    	    		Double.parseDouble(attributes.getValue("minx")),
		    	    		Double.parseDouble(attributes.getValue("miny")),
		    	    		Double.parseDouble(attributes.getValue("maxx")),
		    	    		Double.parseDouble(attributes.getValue("maxy"))));
	    	    }
	    		break; 
	    	case INSERT_TAG:
	    	  	if(qName.equalsIgnoreCase("item")){
	    	  		((ReqInsert)request).addColumn(new XColumn(
	    	    			attributes.getValue("name"), 
	    	    			Integer.parseInt(attributes.getValue("type"))));
	    	  	}
	    		break;
	    	case UPDATE_TAG:
	    	  	if(qName.equalsIgnoreCase("item")){
	    	  		// Only the name and type are known here; the value arrives as the item's text
	    	  		// and is set in endElement.
	    	  		upColumn = new XColumn(
	    	    			attributes.getValue("name"), 
	    	    			Integer.parseInt(attributes.getValue("type")));
	    	  	}else if(qName.equalsIgnoreCase("setter")){
	    	  		((ReqUpdate)request).addSetter(new XColumn(
	    	  				"",
	    	    			Integer.parseInt(attributes.getValue("type")),
	    	    			attributes.getValue("value")));
	    	  	}
	    		break;
	    	case DELETE_TAG:
		    	  // Setters carry an empty name and take their value from the value attribute
		    	  // rather than from element text.
		    	  if(qName.equalsIgnoreCase("setter")){
		    	  		((ReqDelete)request).addSetter(new XColumn(
		    	  				"",
		    	    			Integer.parseInt(attributes.getValue("type")),
		    	    			attributes.getValue("value")));
		    	  }
		    	break;
	    	case SELECT_TAG:
		    	  if(qName.equalsIgnoreCase("item")){
		    	  		((ReqSelect)request).addColumn(new XColumn(
		    	    			attributes.getValue("name"), 
		    	    			Integer.parseInt(attributes.getValue("type"))));
		    	  }else if(qName.equalsIgnoreCase("setter")){
		    	  		((ReqSelect)request).addSetter(new XColumn(
		    	  				"",
		    	    			Integer.parseInt(attributes.getValue("type")),
		    	    			attributes.getValue("value")));
		    	  }
		    	break;
	    }
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	    // Text-bearing elements are read at their end tag because only then is their text
	    // complete; values are trimmed.
	    switch(status){
	    	case EXTENT_TAG: 
	    		if(qName.equalsIgnoreCase("target")){
	    			((ReqExtent)request).setTargetName(this.buffer.toString().trim());
	    		}else if(qName.equalsIgnoreCase("columns")){
	    			//do nothing.
	    		}else if(qName.equalsIgnoreCase("bound")){
	    			//do nothing.
	    		}else if(qName.equalsIgnoreCase("clause")){
	    			((ReqExtent)request).setClause(this.buffer.toString().trim());
	    		}else if(qName.equalsIgnoreCase("excepted")){
	    		    ((ReqExtent)request).setExceptedKey(this.buffer.toString().trim());
	    		}
	    		break; 
	    	case INSERT_TAG:
	  		    if(qName.equalsIgnoreCase("target")){
	  		    	((ReqInsert)request).setTargetName(this.buffer.toString().trim());
	  		    }else if(qName.equalsIgnoreCase("value")){
	  		    	((ReqInsert)request).addValue(this.buffer.toString().trim());
	  		    }else if(qName.equalsIgnoreCase("insert")){
	  		    	//끝나는 시점으로 하나의 Request 가 완료됨을 의미
	  		    	if(isTransaction){
	  		    		((ReqTransaction)transaction).addRequest(request);
	  		    		// Nulling the request leaves the finished request held only by the
	  		    		// transaction.
	  		    		this.request = null;
	  		    	}
	  		    }
	    		break;
	    	case UPDATE_TAG:
	    	    if(qName.equalsIgnoreCase("target")){
	  		    	((ReqUpdate)request).setTargetName(this.buffer.toString().trim());
	  		    }else if(qName.equalsIgnoreCase("item")){
	    	    	// Relies on the item start tag having set upColumn; the filled column is then
	    	    	// added as one update value.
	    	    	this.upColumn.setValue(this.buffer.toString().trim());
	  		    	((ReqUpdate)request).addValue(upColumn);
	    	    }else if(qName.equalsIgnoreCase("values")){
	    	    	//do nothing.
	    	    }else if(qName.equalsIgnoreCase("clause")){
	    		    ((ReqUpdate)request).setClause(this.buffer.toString().trim());
	    		}else if(qName.equalsIgnoreCase("setter")){
	    			//do nothing.
	    		}else if(qName.equalsIgnoreCase("update")){
	    		  	//끝나는 시점으로 하나의 Request 가 완료됨을 의미
	  		    	if(isTransaction){
	  		    		((ReqTransaction)transaction).addRequest(request);
	  		    		this.request = null;
	  		    	}
	    		} 
	    		break;
	    	case DELETE_TAG:
	    	    if(qName.equalsIgnoreCase("target")){
	  		    	((ReqDelete)request).setTargetName(this.buffer.toString().trim());
	    	    }else if(qName.equalsIgnoreCase("clause")){
	    		    ((ReqDelete)request).setClause(this.buffer.toString().trim());
	    		}else if(qName.equalsIgnoreCase("setter")){
	    			//do nothing.
	    		}else if(qName.equalsIgnoreCase("delete")){
	    		  	//끝나는 시점으로 하나의 Request 가 완료됨을 의미
	  		    	if(isTransaction){
	  		    		((ReqTransaction)transaction).addRequest(request);
	  		    		this.request = null;
	  		    	}
	    		}
	    		break;
	    	// Select, extent and execute requests are never moved into a transaction.
	    	case SELECT_TAG:
	    	    if(qName.equalsIgnoreCase("columns")){
	    			//do nothing.
	    		}else if(qName.equalsIgnoreCase("target")){
	  		    	((ReqSelect)request).setTargetName(this.buffer.toString().trim());
	    	    }else if(qName.equalsIgnoreCase("clause")){
	    		    ((ReqSelect)request).setClause(this.buffer.toString().trim());
	    		}else if(qName.equalsIgnoreCase("setter")){
	    			//do nothing.
	    		}
	    		break;
	    	case EXECUTE_TAG:
		  		// The SQL is stored trimmed, as written in the document.
		  		if(qName.equalsIgnoreCase("sql")){
		  			((ReqExecute)request).setSQL(this.buffer.toString().trim());
		  		}
	    }
	}

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so text is appended rather than
        // replaced.
        this.buffer.append(ch, start, length);
    }	
	
    @Override
    public void error(SAXParseException e) throws SAXException {
        // DefaultHandler ignores recoverable errors, so parsing continues.
        super.error(e);
    }    
	
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		// DefaultHandler rethrows fatal errors, which stops the parse and reaches the caller of
		// parse.
		super.fatalError(e);
	}
	
	
	/* ----------------------------------------
	 * Result 
	 * ----------------------------------------
	 */
	public Request getRequest() {
		// The transaction takes priority because, inside a transaction, the request field has
		// either been nulled or holds a kind that is not collected.
		if(this.transaction != null){
			return this.transaction;
		}
		return this.request;
	}
	public void reset() {
		this.transaction = null;
		this.request = null;
		// node is nulled here, but startDocument sets it back to an empty string on the next
		// parse; user and crs are kept.
		node = null;
		this.upColumn = null;

		if(this.buffer != null) this.buffer.setLength(0);
	}
}
