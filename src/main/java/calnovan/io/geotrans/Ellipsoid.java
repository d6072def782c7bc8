/*
 * Stores semi-major axis A, flattening F and the given inverse flattening OF; the constructor
 * folds WGS84 into GRS80 by name and maps an inverse flattening rounding to 298.257224 onto
 * 298.257222101, and equals compares names only.
 */
package calnovan.io.geotrans;

public class Ellipsoid {
	public String name;
	public double A,F,OF;
	public Ellipsoid(String n,double a,double f) {
		this.name = n.toUpperCase();
		if(name.equalsIgnoreCase("wgs84")) name = "GRS80";
		if(Double.parseDouble(String.format("%.6f", f))==298.257224){
			f=298.257222101;
		}
		this.A=a; this.F=1/f; this.OF= f;
	}	
    public boolean equals(Ellipsoid o){
        if(name.equalsIgnoreCase(o.name)) return true;
        return false;
    }	
    public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("name=").append(name);
		buf.append(",a=").append(A);
		buf.append(",f=").append(F);
		return buf.toString();
    }
}
