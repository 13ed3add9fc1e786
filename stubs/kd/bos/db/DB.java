/*
 * Stand-in for the platform's database access: one shared JDBC connection to the URL in the system
 * property db.url, by default an in-memory H2 database that runs schema.sql when it opens.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DB {

	private static Connection connection;

	private static Connection connection() throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(System.getProperty("db.url",
					"jdbc:h2:mem:tda;INIT=RUNSCRIPT FROM 'classpath:schema.sql'"));
		}
		return connection;
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement statement = connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public static synchronized int execute(String sql, Object... params) {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// Each row maps its lower-case column names to their values.
	public static synchronized List<Map<String, Object>> query(String sql, Object... params) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData columns = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= columns.getColumnCount(); i++) {
					row.put(columns.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return rows;
	}

}
