/*
 * Plays the platform's part: puts rows into the database, runs a SnapScheduleTask on its own thread
 * and waits on the latch, then calls the permission upgrade as the upgrade step would.
 */
import java.sql.Date;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tda.mservice.snap.SnapScheduleTask;
import kd.tmc.tda.mservice.upgrade.TdaPermUpgradeService;

public class PlatformExample {

	public static void main(String[] args) throws InterruptedException {
		// The batch number links the version row inserted below, the task and the modifytime
		// lookup, so the same string has to be used in all three places.
		String batch = "SV-202611";
		insert("insert into t_bos_org (fid, fnumber, fname) values (?, ?, ?)", 71L, "ORG71", "Treasury Center");
		// The version for the batch names org 71 and org view 15. The view id 15 matches the one
		// handed to the task, and because the task gets no org or date, SnapScheduleTaskTest shows
		// those are taken from this row.
		insert("insert into t_tda_decisanlsversion (fid, fnumber, forgid, forgviewid, fquerydate) values (?, ?, ?, ?, ?)",
				1L, batch, 71L, 15L, Date.valueOf("2026-11-30"));
		// Service 13 is disabled, so of the three entries built below only 11 and 12 should reach
		// the scheduler.
		insert("insert into t_tda_dataservice (fid, fplugin, fenable) values (?, ?, ?), (?, ?, ?), (?, ?, ?)", 11L,
				"FundStockPlugin", true, 12L, "DebtPlugin", true, 13L, "RetiredPlugin", false);
		// Grants held on the old item for two forms; the upgrade at the end copies them onto new
		// items.
		insert("insert into t_perm_grant (froleid, fformid, fitemid) values (?, ?, ?), (?, ?, ?), (?, ?, ?)", 501L,
				"tda_accrualaging", "47150e89000000ac", 502L, "tda_accrualaging", "47150e89000000ac", 501L,
				"tda_param_basic", "47150e89000000ac");

		DynamicObject schedule = new DynamicObject();
		schedule.set("reporttype", "dataservice");
		// Each entry holds its id under fbasedataid_id, in a collection named after the report
		// type.
		for (long id : new long[] { 11L, 12L, 13L }) {
			DynamicObject entry = new DynamicObject();
			entry.set("fbasedataid_id", id);
			schedule.getDynamicObjectCollection("dataservice").add(entry);
		}
		// The task counts the latch down even when it throws, as SnapScheduleTaskTest checks, so
		// the await below cannot hang on a failed run.
		CountDownLatch latch = new CountDownLatch(1);
		new Thread(new SnapScheduleTask(schedule, 15L, null, batch, null, latch)).start();
		// Waiting here keeps the lookup below from reading modifytime before the task has stamped
		// it.
		latch.await();
		DynamicObject version = TmcDataServiceHelper.loadSingleFromCache("tda_decisanlsversion", "modifytime",
				new QFilter("number", QCP.equals, batch).toArray());
		System.out.println("version " + batch + " modifytime: " + version.getDate("modifytime"));

		IUpgradeService upgrade = new TdaPermUpgradeService();
		// The upgrade returns a database failure on the result with success false instead of
		// throwing, so the fields printed below are the whole outcome.
		UpgradeResult result = upgrade.afterExecuteSqlWithResult("1.0", "1", "tmc", "tda_perm.sql");
		System.out.println("upgrade success: " + result.isSuccess() + ", level: " + result.getEl() + ", log: "
				+ result.getLog() + ", error: " + result.getErrorInfo());
	}

	private static void insert(String sql, Object... params) {
		TmcDataServiceHelper.execute(DBRouteConst.TMC, sql, params);
	}

}
