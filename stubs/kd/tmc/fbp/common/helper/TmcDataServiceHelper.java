/*
 * Stand-in for the shared treasury module's data helper, on DB. Entity x is table t_x, property p is
 * column fp and the id is fid; a reference property p is column fpid and reads back as a
 * DynamicObject holding just its id.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {

	// The rows that meet every filter, keyed by id, with the id and the given properties.
	public static Map<Object, DynamicObject> loadFromCache(String entity, String properties, QFilter[] filters) {
		StringBuilder sql = new StringBuilder("select * from t_" + entity);
		List<Object> params = new ArrayList<Object>();
		for (QFilter filter : filters) {
			sql.append(filter == filters[0] ? " where f" : " and f").append(filter.getProperty());
			if (QCP.in.equals(filter.getCP())) {
				Collection<?> values = (Collection<?>) filter.getValue();
				sql.append(" in (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(")");
				params.addAll(values);
			} else {
				sql.append(" = ?");
				params.add(filter.getValue());
			}
		}
		Map<Object, DynamicObject> rows = new LinkedHashMap<Object, DynamicObject>();
		for (Map<String, Object> row : DB.query(sql.toString(), params.toArray())) {
			DynamicObject object = new DynamicObject();
			object.set("id", row.get("fid"));
			for (String property : properties.split(",")) {
				object.set(property, row.containsKey("f" + property) ? row.get("f" + property)
						: reference(row.get("f" + property + "id")));
			}
			rows.put(object.get("id"), object);
		}
		return rows;
	}

	private static DynamicObject reference(Object id) {
		if (id == null) {
			return null;
		}
		DynamicObject object = new DynamicObject();
		object.set("id", id);
		return object;
	}

	public static DynamicObject loadSingleFromCache(String entity, String properties, QFilter[] filters) {
		return loadFromCache(entity, properties, filters).values().stream().findFirst().orElse(null);
	}

	// The row with that id, with all of its columns.
	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		List<Map<String, Object>> rows = DB.query("select * from t_" + entity + " where fid = ?", pk);
		if (rows.isEmpty()) {
			return null;
		}
		DynamicObject object = new DynamicObject();
		rows.get(0).forEach((column, value) -> object.set(column.substring(1), value));
		return object;
	}

	public static void execute(String route, String sql, Object[] params) {
		DB.execute(sql, params);
	}

}
