package calnovan.geom.shp;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p><b>Class Name</b>      : ShapeFileReader</p>
 * <p><b>Package Name</b>    : calnovan.geom.shp</p>
 * <p><b>Description</b></p>
 * <div>
 * SHP, SHX, DBF를 함께 순차로 읽는 객체 (필드 번호는 0부터)
 * </div>
 *
 */
public class ShapeFileReader {

	private ShpReader shpReader;
	private DBaseReader dbfReader;

	/**
	 * @param fname file name without extension
	 * @throws IOException
	 */
	public ShapeFileReader(String fname) throws IOException {
		this.shpReader = new ShpReader(new RandomAccessFile(fname + ".shp", "r").getChannel(),
				new RandomAccessFile(fname + ".shx", "r").getChannel());
		this.dbfReader = new DBaseReader(new RandomAccessFile(fname + ".dbf", "r").getChannel());
	}

	/**
	 * Moves the shape and the attribute record to the next record.
	 */
	public boolean next() throws ShpException, IOException {
		return shpReader.next() && dbfReader.next();
	}

	public long getLong(int i) throws ShpException {
		return dbfReader.getLong(i);
	}

	public float getFloat(int i) throws ShpException {
		return dbfReader.getFloat(i);
	}

	public double getDouble(int i) throws ShpException {
		return dbfReader.getDouble(i);
	}

	public String getString(int i) throws ShpException {
		return dbfReader.getString(i);
	}

	public ShpShape getShape() {
		return shpReader.getShape();
	}

	public ShpReader getShpReader() {
		return shpReader;
	}

	public void close() {
		shpReader.close();
		dbfReader.close();
	}
}
