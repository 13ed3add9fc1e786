/*
 * Stand-in for the platform's permission service, on the grants in t_perm_grant.
 */
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;

import kd.bos.db.DB;

public class PermissionServiceHelper {

	private static final String COPY_GRANTS = "insert into t_perm_grant (froleid, fformid, fitemid)"
			+ " select distinct g.froleid, ?, ? from t_perm_grant g where g.fformid = ? and g.fitemid = ?"
			+ " and not exists (select 1 from t_perm_grant t where t.froleid = g.froleid and t.fformid = ? and t.fitemid = ?)";

	// Row: form, item, target form, target item, Long[] strategy entry ids; a shorter row is passed over.
	public static void appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder info) {
		for (Object[] row : rows) {
			if (row.length < 5) {
				continue;
			}
			int copied = DB.execute(COPY_GRANTS, row[2], row[3], row[0], row[1], row[2], row[3]);
			info.append(info.length() > 0 ? "; " : "").append(String.format("%s/%s -> %s/%s, entries %s: %d grant(s) copied",
					row[0], row[1], row[2], row[3], Arrays.toString((Long[]) row[4]), copied));
		}
	}

}
