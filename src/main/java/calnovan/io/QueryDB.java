package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p><b>Class Name</b>      : QueryDB</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 쿼리 실행 객체 (JDBC): 문장을 준비하고, XColumn 형식대로 값을 바인드하고,
 * 결과 행을 DataOutput으로 쓴다 (형식 15는 WKB를 GMX로 바꾸어 쓴다).
 * </div>
 *
 */
public class QueryDB {

	protected Connection con = null;
	protected PreparedStatement stmt = null;

	public QueryDB() {
	}

	public QueryDB(Connection con) {
		this.con = con;
	}

	public QueryDB(Connection con, String query) throws SQLException {
		this(con);
		prepare(query);
	}

	public void prepare(String query) throws SQLException {
		close();
		stmt = con.prepareStatement(query);
	}

	/**
	 * Binds a value by its XColumn type (21-24 integer, 25-26 decimal, else text).
	 *
	 * @param idx 1-based parameter index
	 * @param col type and value (a null value binds NULL)
	 */
	public void setParam(int idx, XColumn col) throws SQLException {
		String v = col.getValue();
		switch (col.getType()) {
			case 21:
			case 22:
			case 23:
			case 24:
				if (v == null) stmt.setNull(idx, Types.BIGINT);
				else stmt.setLong(idx, Long.parseLong(v.trim()));
				break;
			case 25:
			case 26:
				if (v == null) stmt.setNull(idx, Types.DOUBLE);
				else stmt.setDouble(idx, Double.parseDouble(v.trim()));
				break;
			default:
				stmt.setString(idx, v);
		}
	}

	public ResultSet executeQuery() throws SQLException {
		return stmt.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return stmt.executeUpdate();
	}

	/**
	 * Runs the query and writes each row as a record, the values in column order by type.
	 *
	 * @return the number of rows written
	 */
	public int writeRows(DataOutput out, XColumn[] cols) throws Exception {
		int rows = 0;
		try (ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				for (int i = 0; i < cols.length; i++) {
					int c = i + 1;
					switch (cols[i].getType()) {
						case 21: out.setByte(c, rs.getByte(c)); break;
						case 22: out.setShort(c, rs.getShort(c)); break;
						case 23: out.setInt(c, rs.getInt(c)); break;
						case 24: out.setLong(c, rs.getLong(c)); break;
						case 25: out.setFloat(c, rs.getFloat(c)); break;
						case 26: out.setDouble(c, rs.getDouble(c)); break;
						case 15: {
							// The database gives WKB; the reply carries GMX.
							byte[] b = rs.getBytes(c);
							out.setBytes(c, b == null ? new byte[0] : gmx(b));
							break;
						}
						case 13:
						case 28:
						case 40: {
							byte[] b = rs.getBytes(c);
							out.setBytes(c, b == null ? new byte[0] : b);
							break;
						}
						default: out.setString(c, rs.getString(c));
					}
				}
				out.writeRecord();
				rows++;
			}
		}
		return rows;
	}

	private static byte[] gmx(byte[] wkb) throws Exception {
		ExByteBuffer in = ExByteBuffer.allocateDirect(wkb.length);
		in.put(wkb);
		in.flip();
		ExByteBuffer out = ExByteBuffer.allocateDirect(wkb.length);
		WKB2GMX.convert(in, out);
		out.flip();
		byte[] b = new byte[out.buffer().remaining()];
		out.get(b);
		return b;
	}

	public void close() {
		if (stmt != null) {
			try { stmt.close(); } catch (Exception e) { }
			stmt = null;
		}
	}
}
