/*
 * Stand-in for the platform's upgrade hook interface, called once an upgrade's SQL has run.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

	UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);

}
