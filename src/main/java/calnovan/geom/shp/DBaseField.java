package calnovan.geom.shp;

/**
 * <p><b>Class Name</b>      : DBaseField</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * DBF 필드 정보 (이름, 형식, 길이, 소수 자리수)
 * </div>
 *
 */
public class DBaseField {

	private String name;
	private char type;
	private int length;
	private int decimalCount;

	public DBaseField(String name, char type, int length, int decimalCount) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimalCount = decimalCount;
	}

	public String getName() {
		return name;
	}

	public char getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getDecimalCount() {
		return decimalCount;
	}
}
