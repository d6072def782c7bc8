/*
 * Converts angles between decimal degrees and a packed D.MMSS text, whose fraction holds two
 * minute digits, two second digits and then fractional seconds; valueOf parses it, DEG2DMS
 * produces it, and toString renders D-MM-SS.s.
 */
package calnovan.io.geotrans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DMS {
	public int d,m;
	public double s;
	public DMS(int d,int m,double s) {
		this.d=d;this.m=m;this.s=s;
	}
	public static DMS valueOf(String dms) {
		// Needs a dot followed by at least four digits, or substring throws; "127.30252" gives
		// d=127, m=30, s=25.2.
		int idx = dms.indexOf(".");
		String dd = dms.substring(0,idx);
		String mm = dms.substring(idx+1,idx+3);
		String ss = dms.substring(idx+3,idx+5)+"."+dms.substring(idx+5);
		int d = Integer.parseInt(dd);
		int m = Integer.parseInt(mm);
		double s = Double.parseDouble(ss);
		return new DMS(d,m,s);
	}
	public static double DMS2DEG(String dms) {
		DMS dd = valueOf(dms);
		// The sign comes from the text, so "-0.3000" keeps it although its degrees are 0.
		int sign = dms.startsWith("-") ? -1 : 1;
		double deg = (Math.abs(dd.d)+(dd.m /60.0)+(dd.s/3600.0));
		return deg*sign;
	}
	public static String formatDMS(String dms) {
		return valueOf(dms).toString();
	}
	public static String formatDEG(double deg) {
		return formatDMS(DEG2DMS(deg));
	}
	/**
	 * Reads DDMM.mmm values: 3730.5 gives d=37 and m=30.5, so 37.50833, with the sign restored
	 * afterwards.
	 */
	public static double GPS2DEG(double deg) {
		int sign = (int)Math.signum(deg);
		double tdeg = Math.abs(deg);
		int d = (int)(tdeg / 100.0);
		double m = (tdeg - d * 100.0);
		return sign * (d + m / 60);
	}
	public static double DMS2DEG(int d,int m,double s) { 
		// The sign comes from d, so an angle between 0 and -1 degree passed with d=0 comes out
		// positive.
		int sign = d < 0 ? -1 : 1;
		double deg = (Math.abs(d)+(m /60.0)+(s/3600.0));
		return deg*sign;
	}
	/**
	 * Produces the packed D.MMSS string read by valueOf, with at least four fraction digits:
	 * 127.507 gives 127° 30' 25.2", which becomes "127.30252", and 0.5 gives "0.3000".
	 */
	public static String DEG2DMS(double deg) {
		int sign = (int)Math.signum(deg);
		double tdeg = Math.abs(deg);
		int d = (int)tdeg;
		int m = (int)((tdeg-d)*60.0);
		double s = (tdeg-d-m/60.0)*3600;
		// Rounding can push s just outside 0..60; these steps carry the excess into minutes and
		// then degrees.
		if(s < 0 ) { m--; s+=60;}
		if(s > 59.99999){ s=0; m++; }
		if(m >= 60) { m=0; d++; }
		d = d * sign;
		// Rebuilds degrees from the parts and only prints a warning when they differ by more than
		// 1e-8; the result is still returned.
		if(Math.abs(tdeg - (Math.abs(d)+(m /60.0)+(s/3600.0)))>0.00000001) {
			System.out.println("각도: "+deg+" > 도분초: "+" 허용오차 초과");
		}
		double dms = Math.abs(d) + m/100.0 + s/10000.0;
		// Locale.ROOT keeps the dot as the separator that valueOf searches for.
		return new DecimalFormat("0.0000######", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(dms*sign);
	}
	public String toString() {
		StringBuilder buf = new StringBuilder(40);
		buf.append(d).append("-");
		buf.append(numFormat(m,"00")).append("-");
		buf.append(numFormat(s,"00.########"));
		return buf.toString();
	}
	private String numFormat(int v,String format) {
        NumberFormat formatter = new DecimalFormat(format);
        return formatter.format(v); 
	}
	private String numFormat(double v,String format) {
        NumberFormat formatter = new DecimalFormat(format);
        return formatter.format(v); 
	}
}
