package calnovan.io;

/**
 * <p><b>Class Name</b>      : Request</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 요청 객체의 부모. toXML()은 RequestParser가 읽는 문서를 만든다:
 * &lt;req node user crs&gt; 요청 요소 &lt;/req&gt;
 * </div>
 *
 */
public abstract class Request {

	protected String node;
	protected String crs;
	protected String user;

	public Request(String node) {
		this.node = node;
	}

	public void setCRS(String crs) {
		this.crs = crs;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<req").append(attr("node", node)).append(attr("user", user)).append(attr("crs", crs)).append(">");
		element(sb);
		sb.append("</req>");
		return sb.toString();
	}

	/**
	 * Appends this request's element (also used inside a transaction).
	 */
	protected abstract void element(StringBuilder sb);

	public void cleanUp() {
		node = null;
		crs = null;
		user = null;
	}

	/**
	 * @return ' name="value"', or "" for a null value
	 */
	protected static String attr(String name, Object value) {
		if (value == null) return "";
		return " " + name + "=\"" + esc(value.toString()).replace("\"", "&quot;") + "\"";
	}

	/**
	 * @return &lt;tag&gt;text&lt;/tag&gt;, or "" for a null text
	 */
	protected static String text(String tag, String value) {
		if (value == null) return "";
		return "<" + tag + ">" + esc(value) + "</" + tag + ">";
	}

	protected static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Appends &lt;item name type/&gt; for a column.
	 */
	protected static void item(StringBuilder sb, XColumn c) {
		sb.append("<item").append(attr("name", c.getName())).append(attr("type", c.getType())).append("/>");
	}

	/**
	 * Appends &lt;setter type value/&gt; for a bind value.
	 */
	protected static void setter(StringBuilder sb, XColumn c) {
		sb.append("<setter").append(attr("type", c.getType())).append(attr("value", c.getValue())).append("/>");
	}
}
