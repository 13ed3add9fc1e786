/*
 * Stand-in for the shared treasury module's snapshot scheduler: it runs no report, it logs the batch,
 * every job it is handed and the filters.
 */
package kd.tmc.fbp.service.snap;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class SnapScheduleService {

	private static final Log logger = LogFactory.getLog(SnapScheduleService.class);

	public void scheduleDataService(List<DynamicObject> jobs, QFilter[] filters, String batch) {
		schedule(jobs, filters, batch);
	}

	public void schedule(List<DynamicObject> jobs, QFilter[] filters, String batch) {
		logger.info("batch {}: {} job(s), filters {}", batch, jobs.size(), Arrays.toString(filters));
		for (DynamicObject job : jobs) {
			logger.info("batch {}: job {}", batch, job);
		}
	}

}
