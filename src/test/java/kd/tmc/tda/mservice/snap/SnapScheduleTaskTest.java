/*
 * Runs SnapScheduleTask on the test thread against rows put into the database, with every
 * SnapScheduleService built during the run replaced by a Mockito construction mock so the jobs and
 * filters it receives can be captured. Each test builds a schedule whose entry collection is named
 * after its report type, calls run, and then checks that the version row was stamped with a modify
 * time and that the latch reached zero. The cases cover the data service path, another report
 * type, a schedule with no enabled job, and a batch that has no version row.
 */
package kd.tmc.tda.mservice.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;

import java.sql.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.service.snap.SnapScheduleService;

class SnapScheduleTaskTest {

	private static final Date VERSION_DATE = Date.valueOf("2026-11-30");

	private final CountDownLatch latch = new CountDownLatch(1);

	private final ArgumentCaptor<List<DynamicObject>> jobs = ArgumentCaptor.captor();

	private final ArgumentCaptor<QFilter[]> filters = ArgumentCaptor.captor();

	@BeforeEach
	void putRows() {
		// The database connection is shared across tests, so the tables are emptied first to stop
		// rows from one test leaking into the next.
		DB.execute("delete from t_tda_decisanlsversion; delete from t_tda_dataservice; delete from t_fcs_snapschedule; delete from t_bos_org");
		DB.execute("insert into t_bos_org (fid, fname) values (?, ?), (?, ?)", 71L, "Treasury Center", 72L, "Branch");
		// fmodifytime is left null here, so assertStamped only passes if the task itself writes
		// it.
		DB.execute("insert into t_tda_decisanlsversion (fid, fnumber, forgid, forgviewid, fquerydate) values (?, ?, ?, ?, ?)",
				1L, "SV-1", 71L, 15L, VERSION_DATE);
		// Service 13 is disabled; snap schedule 22 below is disabled too.
		DB.execute("insert into t_tda_dataservice (fid, fenable) values (?, ?), (?, ?), (?, ?)", 11L, true, 12L, true, 13L, false);
		DB.execute("insert into t_fcs_snapschedule (fid, freportform, fenable) values (?, ?, ?), (?, ?, ?)", 21L, "tda_fundstock",
				true, 22L, "tda_debtstock", false);
	}

	@Test
	void dataServiceJobsGoOnceEachWithTheVersionFilters() {
		// The verify has to run inside the try, because the construction mock stops intercepting
		// once it is closed; get(0) is the first service built during the run.
		try (MockedConstruction<SnapScheduleService> services = mockConstruction(SnapScheduleService.class)) {
			// The ids include 11 twice and the disabled 13, and the expected jobs are 11 and 12
			// once each. Org and date are passed as null, so they must come from version SV-1: org
			// 71 and 2026-11-30.
			new SnapScheduleTask(schedule("dataservice", 11L, 11L, 13L, 12L), 15L, null, "SV-1", null, latch).run();
			verify(services.constructed().get(0)).scheduleDataService(jobs.capture(), filters.capture(), eq("SV-1"));
		}
		// The ids are sorted because only the set of jobs is checked, not their order.
		assertEquals(List.of(11L, 12L), jobs.getValue().stream().map(job -> job.getLong("id")).sorted().toList());
		// The filters are expected in the order org view, org, query date. The org object carries
		// its name from t_bos_org, and its number is null because no number was inserted.
		assertEquals("[orgview = {id=15}, org = {id=71, number=null, name=Treasury Center}, querydate = 2026-11-30]",
				List.of(filters.getValue()).toString());
		assertStamped();
	}

	@Test
	void otherReportTypeSchedulesSnapSchedulesWithTheGivenOrgAndDate() {
		java.util.Date queryDate = new java.util.Date(0);
		try (MockedConstruction<SnapScheduleService> services = mockConstruction(SnapScheduleService.class)) {
			// Org 72 and the epoch date are passed in, so they should replace the version's org 71
			// and its date.
			new SnapScheduleTask(schedule("snapschedule", 21L, 22L), 15L, 72L, "SV-1", queryDate, latch).run();
			verify(services.constructed().get(0)).schedule(jobs.capture(), filters.capture(), eq("SV-1"));
		}
		// Concatenating the report forms yields only tda_fundstock, so 21 was sent once and the
		// disabled 22 was left out.
		assertEquals("tda_fundstock", jobs.getValue().stream().map(job -> job.getString("reportform")).reduce("", String::concat));
		// Index 1 is the org filter; it holds org 72's name, not the version's org.
		assertEquals("Branch", ((DynamicObject) filters.getValue()[1].getValue()).getString("name"));
		assertEquals(queryDate, filters.getValue()[2].getValue());
		assertStamped();
	}

	@Test
	void noEnabledJobSchedulesNothingAndStillStamps() {
		try (MockedConstruction<SnapScheduleService> services = mockConstruction(SnapScheduleService.class)) {
			new SnapScheduleTask(schedule("dataservice", 13L), 15L, null, "SV-1", null, latch).run();
			// With only disabled service 13, no scheduler is built at all, yet the version is
			// still stamped below.
			assertTrue(services.constructed().isEmpty());
		}
		assertStamped();
	}

	@Test
	void missingVersionThrowsAndStillCountsDown() {
		// SV-none matches no version row, so run throws; the latch must still reach zero so that a
		// waiting thread is released.
		SnapScheduleTask task = new SnapScheduleTask(schedule("dataservice", 11L), 15L, null, "SV-none", null, latch);
		assertThrows(RuntimeException.class, task::run);
		assertEquals(0, latch.getCount());
	}

	/**
	 * Each id becomes an entry under fbasedataid_id, in the collection named after the report
	 * type, which is where the task reads its entries.
	 */
	private static DynamicObject schedule(String reportType, Long... ids) {
		DynamicObject schedule = new DynamicObject();
		schedule.set("reporttype", reportType);
		for (Long id : ids) {
			DynamicObject entry = new DynamicObject();
			entry.set("fbasedataid_id", id);
			schedule.getDynamicObjectCollection(reportType).add(entry);
		}
		return schedule;
	}

	private void assertStamped() {
		assertNotNull(DB.query("select fmodifytime from t_tda_decisanlsversion").get(0).get("fmodifytime"));
		assertEquals(0, latch.getCount());
	}

}
