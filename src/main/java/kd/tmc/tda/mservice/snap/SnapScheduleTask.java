/*
 * Runs one snapshot-version batch of report scheduling jobs on a worker thread. run collects job
 * ids from the schedule's dataservice or snapschedule entries, chosen by its report type, and
 * loads only the enabled job definitions. It then builds org-view, org and query-date filters
 * through getFilter and hands them to SnapScheduleService. Afterwards it stamps the version
 * record's modify time, and the finally block always counts down the shared latch, so a thread
 * waiting on it is released even when a step throws.
 */
package kd.tmc.tda.mservice.snap;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.snap.SnapScheduleService;

public class SnapScheduleTask implements Runnable {

	/**
	 * May be null; getFilter then takes the org from the version record.
	 */
	private Long orgId;

	private String batch;

	private DynamicObject schedule;

	/**
	 * Shared by the tasks of a run; each task counts it down exactly once, in run's finally block.
	 */
	private CountDownLatch latch;

	private Long orgViewId;// 快照版本的组织视图ID

	/**
	 * May be null; getFilter then takes the query date from the version record.
	 */
	private Date queryDate;

	private static final Log logger = LogFactory.getLog(SnapScheduleTask.class);

	public SnapScheduleTask(DynamicObject schedule, Long orgViewId, Long orgId, String batch, Date queryDate,
			CountDownLatch latch) {
		this.schedule = schedule;
		this.orgViewId = orgViewId;
		this.orgId = orgId;
		this.batch = batch;
		this.latch = latch;
		this.queryDate = queryDate;
	}

	@Override
	public void run() {
		try {
			// A set, so entries that repeat the same base data id schedule that job only once.
			Set<Long> idSet = new HashSet<Long>();
			if (EmptyUtil.isNoEmpty(schedule)) {
				logger.info(batch + "线程任务开始执行，报表类型：" + schedule.getString("reporttype"));
				// A report type of "dataservice" reads the dataservice entries; any other value,
				// including null, reads the snapschedule entries.
				DynamicObjectCollection scheduleJobs = "dataservice".equals(schedule.getString("reporttype"))
						? schedule.getDynamicObjectCollection("dataservice")
						: schedule.getDynamicObjectCollection("snapschedule");
				for (DynamicObject scheduleJob : scheduleJobs) {
					idSet.add(scheduleJob.getLong("fbasedataid_id"));
				}
			}
			logger.info(String.format("快照版本%s报表调度任务数量：%d,报表类型：%s", batch, idSet.size(), schedule.getString("reporttype")));
			// With no ids, nothing is scheduled, but the version's modify time below is still
			// updated.
			if (idSet.size() > 0) {
				if ("dataservice".equals(schedule.getString("reporttype"))) {
					QFilter qf = new QFilter("id", QCP.in, idSet);
					qf.and(new QFilter("enable", QCP.equals, true));
					Map<Object, DynamicObject> dataServices = TmcDataServiceHelper.loadFromCache("tda_dataservice",
							"id,plugin", qf.toArray());
					logger.info(String.format("快照版本%s报表调度实际任务数量：%d,报表类型：%s", batch, dataServices.size(),
							schedule.getString("reporttype")));
					// Ids whose definitions are disabled or not found are dropped by the filter
					// above, so this can be zero even when idSet is not.
					if (dataServices.size() > 0) {
						QFilter[] filters = getFilter(orgId, batch, queryDate);
						new SnapScheduleService().scheduleDataService(
								dataServices.values().stream().collect(Collectors.toList()), filters, batch);
					}
				} else {
					QFilter qf = new QFilter("id", QCP.in, idSet);
					qf.and(new QFilter("enable", QCP.equals, true));
					Map<Object, DynamicObject> snapSchedules = TmcDataServiceHelper.loadFromCache("fcs_snapschedule",
							"reportform,queryitem,queryparam,queryplugin", qf.toArray());
					logger.info(String.format("快照版本%s报表调度实际任务数量：%d,报表类型：%s", batch, snapSchedules.size(),
							schedule.getString("reporttype")));
					if (snapSchedules.size() > 0) {
						QFilter[] filters = getFilter(orgId, batch, queryDate);
						new SnapScheduleService().schedule(snapSchedules.values().stream().collect(Collectors.toList()),
								filters, batch);
					}
				}
			}

			// Runs whether or not any job was scheduled, touching the version row whose number
			// equals batch.
			String sSQL = "Update T_Tda_DecisAnlsVersion Set FModifyTime = ? Where Fnumber = ?";

			TmcDataServiceHelper.execute(DBRouteConst.TMC, sSQL, new Object[] { new Date(), batch });
		} finally {
			// Counting down in finally keeps a waiting coordinator from blocking forever when
			// loading or scheduling throws.
			latch.countDown();
		}

	}

	/**
	 * Loads the version record numbered batch and returns three equality filters; an orgId or
	 * queryDate passed in wins over the record's own. Example: orgId null and queryDate given
	 * gives the record's org with the given date.
	 */
	private QFilter[] getFilter(Long orgId, String batch, Date queryDate) {
		QFilter qf = new QFilter("number", QCP.equals, batch);
		DynamicObject version = TmcDataServiceHelper.loadSingleFromCache("tda_decisanlsversion",
				"org,orgview,querydate", qf.toArray());
		Object orgView = version.getDynamicObject("orgview");
		if (EmptyUtil.isEmpty(orgId)) {
			orgId = version.getDynamicObject("org").getLong("id");
		}
		if (queryDate == null) {
			queryDate = version.getDate("querydate");
		}
		QFilter orgView_Filter = new QFilter("orgview", QCP.equals, orgView);
		DynamicObject org = null;
		// If orgId is still empty, org stays null and the org filter compares against null.
		if (EmptyUtil.isNoEmpty(orgId)) {
			org = TmcDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		}
		QFilter org_Filter = new QFilter("org", QCP.equals, org);
		QFilter queryDate_Filter = new QFilter("querydate", QCP.equals, queryDate);
		return new QFilter[] { orgView_Filter, org_Filter, queryDate_Filter };
	}

}
