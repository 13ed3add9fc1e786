/*
 * Runs TdaPermUpgradeService.afterExecuteSqlWithResult against the grant rows in t_perm_grant. One
 * test checks that roles holding the old item on each listed form are granted the matching new
 * form and item pair. The other checks that a database failure comes back on the result, with
 * success false and level warning, rather than being thrown.
 */
package kd.tmc.tda.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

class TdaPermUpgradeServiceTest {

	private static final String ITEM = "47150e89000000ac";

	private final IUpgradeService upgrade = new TdaPermUpgradeService();

	@BeforeEach
	void putGrants() {
		DB.execute("delete from t_perm_grant");
		// Roles 501 and 502 hold ITEM on tda_accrualaging, and 502 already holds the new item
		// 4715a0df000000ac as well. Roles 503 to 505 each hold ITEM on a different form.
		DB.execute("insert into t_perm_grant values (501, 'tda_accrualaging', ?), (502, 'tda_accrualaging', ?),"
				+ " (502, 'tda_accrualaging', '4715a0df000000ac'), (503, 'tda_decisanlssnapset', ?),"
				+ " (504, 'tda_synthesissumdata', ?), (505, 'tda_param_basic', ?)", ITEM, ITEM, ITEM, ITEM, ITEM);
	}

	@Test
	void grantsAreCarriedOntoTheNewItems() {
		UpgradeResult result = upgrade.afterExecuteSqlWithResult("1.0", "1", "tmc", "tda.sql");
		assertTrue(result.isSuccess());
		assertEquals("warning", result.getEl());
		assertEquals("kd.tmc.tda.mservice.upgrade.TdaPermUpgradeService.afterExecuteSqlWithResult end", result.getLog());
		// Role 502 appears once on the new item, so a grant that already exists is not duplicated.
		assertEquals("[{froleid=501, fitemid=4715a0df000000ac}, {froleid=502, fitemid=4715a0df000000ac}]", grants("tda_accrualaging"));
		assertEquals("[{froleid=503, fitemid=4XBX6H90BAJL}]", grants("tda_decisanlssnapset"));
		assertEquals("[{froleid=504, fitemid=4XC10=XKC02V}]", grants("tda_synthesissumdata"));
		// tda_param_setting is expected to get both ITEM and 4715a0df000000ac for role 505, copied
		// from tda_param_basic.
		assertEquals("[{froleid=505, fitemid=47150e89000000ac}, {froleid=505, fitemid=4715a0df000000ac}]", grants("tda_param_setting"));
	}

	@Test
	void databaseErrorIsReportedOnTheResult() {
		// Renaming the table makes every statement on t_perm_grant fail. The finally block
		// restores the name because later tests share the same database.
		DB.execute("alter table t_perm_grant rename to t_perm_grant_kept");
		UpgradeResult result;
		try {
			result = upgrade.afterExecuteSqlWithResult("1.0", "1", "tmc", "tda.sql");
		} finally {
			DB.execute("alter table t_perm_grant_kept rename to t_perm_grant");
		}
		assertFalse(result.isSuccess());
		// The message names T_PERM_GRANT in upper case, as H2 reports unquoted table names. The
		// error info is also passed as the assertion message.
		assertTrue(result.getErrorInfo().contains("T_PERM_GRANT"), result.getErrorInfo());
		assertEquals("warning", result.getEl());
	}

	/**
	 * Rows still on ITEM are left out so that only the copied grants show, except for
	 * tda_param_setting, where both of its items are listed.
	 */
	private static String grants(String form) {
		return DB.query("select froleid, fitemid from t_perm_grant where fformid = ? and fitemid <> ? order by froleid, fitemid",
				form, form.equals("tda_param_setting") ? "" : ITEM).toString();
	}

}
