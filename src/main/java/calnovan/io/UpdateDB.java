package calnovan.io;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p><b>Class Name</b>      : UpdateDB</p>
 * <p><b>Package Name</b>    : calnovan.io</p>
 * <p><b>Description</b></p>
 * <div>
 * 쿼리 결과 객체
 * </div>
 *
 */
public class UpdateDB extends QueryDB {

	public UpdateDB(){
	}
	
	public UpdateDB(Connection con) {
		super(con);
	}
	
	public UpdateDB(Connection con, String query) throws SQLException {
		super(con, query);
	}
}
