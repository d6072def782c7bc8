// STAND-IN for the broker / data server's GetGmxMap service: see the class comment below.
package calnovan.broker;

import calnovan.io.DataOutput;
import calnovan.io.QueryDB;
import calnovan.io.ReqDelete;
import calnovan.io.ReqExecute;
import calnovan.io.ReqExtent;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.Request;
import calnovan.io.RequestParser;
import calnovan.io.UpdateDB;
import calnovan.io.XColumn;
import calnovan.utils.StrUtil;
import calnovan.utils.Zip;

import java.nio.channels.WritableByteChannel;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Class Name</b>      : GmxService</p>
 * <p><b>Package Name</b>    : calnovan.broker</p>
 * <p><b>Description</b></p>
 * <div>
 * Stand-in for the product's broker / data server (not available), the SVC=GetGmxMap part:
 * reads the zipped request XML with RequestParser, runs it on MariaDB through QueryDB/UpdateDB
 * (values as parameters, the client's clause as given) and writes the reply with DataOutput
 * (status 50 and one record a row; insert, update, delete, execute and transaction answer one
 * record holding the changed row count as text).
 * </div>
 *
 */
public class GmxService {

	private final String url, user, password;

	public GmxService(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection connect() throws Exception {
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Answers one zipped request. Any failure is thrown before the caller sends what was written.
	 */
	public void answer(byte[] zipped, WritableByteChannel out) throws Exception {
		Request req = RequestParser.parse(new String(Zip.unzip(zipped), "UTF-8"), new RequestParser());
		try (Connection con = connect()) {
			DataOutput res = new DataOutput();
			res.registerChannel(out);
			res.writeHeader((byte) 50);
			if (req instanceof ReqExtent) {
				extent(con, (ReqExtent) req, res);
			} else if (req instanceof ReqSelect) {
				select(con, (ReqSelect) req, res);
			} else {
				int count = 0;
				if (req instanceof ReqTransaction) {
					con.setAutoCommit(false);
					try {
						for (Request r : ((ReqTransaction) req).getRequests()) {
							count += update(con, r);
						}
						con.commit();
					} catch (Exception e) {
						con.rollback();
						throw e;
					}
				} else {
					count = update(con, req);
				}
				res.setString(1, String.valueOf(count));
				res.writeRecord();
			}
			res.writeTailer();
			res.flush();
		}
	}

	/**
	 * The columns of the bound (spatial filter on the first geometry column), less the objects
	 * inside the disjoint box and the excepted GIDs (the _gid column), and the clause.
	 */
	private void extent(Connection con, ReqExtent req, DataOutput res) throws Exception {
		XColumn[] cols = req.getColumns();
		XColumn geom = XColumn.getGeom(cols);
		List<String> where = new ArrayList<String>();
		List<XColumn> params = new ArrayList<XColumn>();
		double[] b = req.getBound();
		if (b != null && geom != null) {
			where.add("MBRIntersects(" + geom.getName() + ", ST_GeomFromText(?))");
			params.add(new XColumn("", 27, box(b[0], b[1], b[2], b[3])));
		}
		if (req.getDisjoint() != null && geom != null) {
			where.add("NOT MBRWithin(" + geom.getName() + ", ST_GeomFromText(?))");
			params.add(new XColumn("", 27, box(req.getDisjoint().minx, req.getDisjoint().miny,
					req.getDisjoint().maxx, req.getDisjoint().maxy)));
		}
		XColumn gid = null;
		for (XColumn c : cols) {
			if ("_gid".equalsIgnoreCase(c.getColName())) gid = c;
		}
		if (!StrUtil.isEmpty(req.getExceptedKey()) && gid != null) {
			StringBuilder in = new StringBuilder();
			for (String k : req.getExceptedKey().split(",")) {
				in.append(in.length() == 0 ? "?" : ",?");
				params.add(new XColumn("", 24, k));
			}
			where.add(gid.getName() + " NOT IN (" + in + ")");
		}
		if (!StrUtil.isEmpty(req.getClause())) where.add("(" + req.getClause() + ")");
		query(con, cols, req.getTargetName(), where, params, res);
	}

	private void select(Connection con, ReqSelect req, DataOutput res) throws Exception {
		List<String> where = new ArrayList<String>();
		if (!StrUtil.isEmpty(req.getClause())) where.add("(" + req.getClause() + ")");
		List<XColumn> params = new ArrayList<XColumn>();
		for (XColumn s : req.getSetters()) params.add(s);
		query(con, req.getColumns(), req.getTargetName(), where, params, res);
	}

	private void query(Connection con, XColumn[] cols, String target, List<String> where,
			List<XColumn> params, DataOutput res) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < cols.length; i++) {
			if (i > 0) sql.append(", ");
			String name = cols[i].getName();
			// geometry as WKB, unless the client already wrapped the column (MapView's search)
			sql.append(cols[i].isGeom() && !name.contains("(") ? "ST_AsBinary(" + name + ")" : name);
		}
		sql.append(" FROM ").append(target);
		for (int i = 0; i < where.size(); i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i));
		}
		QueryDB q = new QueryDB(con, sql.toString());
		try {
			for (int i = 0; i < params.size(); i++) q.setParam(i + 1, params.get(i));
			q.writeRows(res, cols);
		} finally {
			q.close();
		}
	}

	/**
	 * Runs an insert, update, delete or execute request.
	 *
	 * @return the changed row count
	 */
	private int update(Connection con, Request req) throws Exception {
		StringBuilder sql = new StringBuilder();
		List<XColumn> params = new ArrayList<XColumn>();
		String clause = null;
		if (req instanceof ReqInsert) {
			ReqInsert r = (ReqInsert) req;
			XColumn[] cols = r.getColumns();
			String[] vals = r.getValues();
			StringBuilder marks = new StringBuilder();
			sql.append("INSERT INTO ").append(r.getTargetName()).append(" (");
			for (int i = 0; i < cols.length; i++) {
				sql.append(i > 0 ? ", " : "").append(cols[i].getName());
				marks.append(i > 0 ? ", " : "").append(mark(cols[i]));
				params.add(new XColumn(cols[i].getName(), cols[i].getType(), i < vals.length ? vals[i] : null));
			}
			sql.append(") VALUES (").append(marks).append(")");
		} else if (req instanceof ReqUpdate) {
			ReqUpdate r = (ReqUpdate) req;
			XColumn[] vals = r.getValues();
			sql.append("UPDATE ").append(r.getTargetName()).append(" SET ");
			for (int i = 0; i < vals.length; i++) {
				sql.append(i > 0 ? ", " : "").append(vals[i].getName()).append(" = ").append(mark(vals[i]));
				params.add(vals[i]);
			}
			clause = r.getClause();
			for (XColumn s : r.getSetters()) params.add(s);
		} else if (req instanceof ReqDelete) {
			ReqDelete r = (ReqDelete) req;
			sql.append("DELETE FROM ").append(r.getTargetName());
			clause = r.getClause();
			for (XColumn s : r.getSetters()) params.add(s);
		} else if (req instanceof ReqExecute) {
			sql.append(((ReqExecute) req).getSQL());
		} else {
			throw new Exception("Unsupported request: " + req);
		}
		if (!StrUtil.isEmpty(clause)) sql.append(" WHERE ").append(clause);
		UpdateDB u = new UpdateDB(con, sql.toString());
		try {
			for (int i = 0; i < params.size(); i++) u.setParam(i + 1, params.get(i));
			return u.executeUpdate();
		} finally {
			u.close();
		}
	}

	/**
	 * A geometry value arrives as WKT.
	 */
	private static String mark(XColumn c) {
		return c.isGeom() ? "ST_GeomFromText(?)" : "?";
	}

	private static String box(double minx, double miny, double maxx, double maxy) {
		return "POLYGON((" + minx + " " + miny + "," + maxx + " " + miny + "," + maxx + " " + maxy + ","
				+ minx + " " + maxy + "," + minx + " " + miny + "))";
	}

	/**
	 * A named symbol or pattern image (PNG bytes), or null.
	 */
	public byte[] image(String type, String name) throws Exception {
		try (Connection con = connect()) {
			QueryDB q = new QueryDB(con, "SELECT data FROM gmx_images WHERE type = ? AND name = ?");
			try {
				q.setParam(1, new XColumn("", 27, type));
				q.setParam(2, new XColumn("", 27, name));
				try (ResultSet rs = q.executeQuery()) {
					return rs.next() ? rs.getBytes(1) : null;
				}
			} finally {
				q.close();
			}
		}
	}
}
