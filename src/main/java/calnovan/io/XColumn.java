package calnovan.io;

/**
 * Column descriptor whose name may carry a "prefix." qualifier. size defaults to "26,6" and is
 * inserted into the SQL type by sql(); VARCHAR takes only its part before the comma.
 */
public class XColumn {
	private String name=null;
	private int type=-1;
	private String value=null;
	private String alias=null;
	private boolean visible=false;
	private String size = "26,6";
	public XColumn() {}
	public XColumn(String name,int type) { 
		this.name = name; 
		this.type = type; 
	}	
	public XColumn(String name,int type,String value) { 
		this.name = name; 
		this.type = type; 
		this.value = value;
	}
	public XColumn(String name,int type,String value,String alias) { 
		this.name = name; 
		this.type = type; 
		this.value = value;
		this.alias = alias;
	}
	public XColumn(String name,int type,String value,String alias,boolean visible) { 
		this.name = name; 
		this.type = type; 
		this.value = value;
		this.alias = alias;
		this.visible = visible;
	}	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public String getName() {
		return name;
	}	
	
	// prefix 제거..
	public String getColName() {
		if(name==null) return null;
		
		// Only the first dot splits the name: "a.b.c" gives "b.c" here and "a" from getPrefix. A
		// name without a dot has no prefix, so getPrefix returns null.
		if(name.contains(".")) {
			return name.substring(name.indexOf(".")+1);
		} else {
			return name;
		}
	}	
	// prefix 추출.. 
	public String getPrefix() {
		if(name==null) return null;
		
		if(name.contains(".")) {
			return name.substring(0,name.indexOf("."));
		} else {
			return null;
		}
	}	
	public int getType() {
		return type;
	}
	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValue(String v) {
		this.value = v;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * Returns the alias, which stays null unless a constructor or setAlias supplied one.
	 */
	public String toString() { return this.alias; }
	
	public String sql() {
		StringBuilder sb = new StringBuilder(50);
		// The name is lower-cased and double-quoted. A null name throws NullPointerException here.
		sb.append(" \"").append(name.toLowerCase()).append("\" ");
		switch(this.type) {
			// integral types
			case 21:
			case 22:
			case 23:
			case 24:
				sb.append(" NUMERIC(").append(size).append(") default 0");
				break;
			// floating point types
			case 25:
			case 26:
				sb.append(" NUMERIC(").append(size).append(") default 0.0");
				break;
			// string type
			case 27:
				// Only the length before any comma is used, so the default reads "VARCHAR(26)".
				// Types not listed in this switch get only the quoted name.
				sb.append("VARCHAR(").append(size.split(",")[0]).append(") default null ");
				break;
			default:
		}
		return sb.toString();
	}
	public boolean isGeom() {
		if(type == 15 || type == 13) return true;
		else return false;
	}
	/**
	 * Returns the first geometry column in array order, or null if col is null or has none. A null
	 * element throws.
	 */
	public static XColumn getGeom(XColumn[] col) {
		if(col==null) return null;
		for(XColumn c: col) {
			if(c.isGeom()) return c;
		}
		return null;
	}
	/**
	 * Copies every field into a new instance without using Object.clone.
	 */
	public XColumn clone() {
		XColumn col = new XColumn();
		col.name = this.name;
		col.type = this.type;
		col.value = this.value;
		col.alias = this.alias;
		col.visible = this.visible;
		col.size = this.size;
		return col;
	}
	
}
