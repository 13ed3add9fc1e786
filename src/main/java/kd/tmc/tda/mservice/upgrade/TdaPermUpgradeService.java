/*
 * Upgrade hook that, after the SQL upgrade step, carries existing permission-item grants over onto
 * other items for several tda forms. afterExecuteSqlWithResult calls four static upgrade methods
 * in a fixed order. Each builds mapping rows naming a form and permission item, a target form and
 * item, and PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID. It passes them to
 * PermissionServiceHelper.appendPermItemAuthUpgrade and logs the text that call appends to a
 * StringBuilder.
 */
package kd.tmc.tda.mservice.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.constant.PermApiConst;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TdaPermUpgradeService extends PermUpgradeService implements IUpgradeService{
	private static final Log logger = LogFactory.getLog(TdaPermUpgradeService.class);

    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The level is set to warning up front and is left unchanged whether the steps succeed or
        // fail.
        result.setEl("warning");
        try {
        	result.setLog("kd.tmc.tda.mservice.upgrade.TdaPermUpgradeService.afterExecuteSqlWithResult strat");
        	// The steps run in sequence, so an exception in one skips every later step; steps
        	// already called are not undone by this method.
        	upgradeAccrualaging();
        	upgradeSchedulePerm();
        	upgradeSynthesisPerm();
        	upgradeBasicSettingPerm();
            result.setLog("kd.tmc.tda.mservice.upgrade.TdaPermUpgradeService.afterExecuteSqlWithResult end");
        }catch(Exception e) {
            // Failure is reported on the returned result rather than rethrown, so the caller sees
            // success false and the message.
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error("kd.tmc.tda.mservice.upgrade.TdaPermUpgradeService.afterExecuteSqlWithResult error",e);
        }
        return result;
    }
    
    /**
	 * 应收应付账龄表单权限项单行-页面字段策略升级
	 */
	public static void upgradeAccrualaging() {
		// The first row maps a permission item of tda_accrualaging to another item on the same
		// form.
		List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
				new Object[] { "tda_accrualaging", "47150e89000000ac", "tda_accrualaging",
						"4715a0df000000ac", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } },
				new Object[] {});
		StringBuilder pProcessInfo = new StringBuilder();
		// The helper receives the rows and writes its progress text into pProcessInfo, which is
		// logged next.
		PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
		logger.info("应收应付账龄权限升级表单formId={}手工匹配权限升级完成，日志：{}", "tda_accrualaging", pProcessInfo.toString());
	}
	
	/**
	 * 调度视图设置表单权限项单行-页面字段策略升级
	 */
	public static void upgradeSchedulePerm() {
		// Same form on both sides; only the permission item changes.
		List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
				new Object[] { "tda_decisanlssnapset", "47150e89000000ac", "tda_decisanlssnapset",
						"4XBX6H90BAJL", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } },
				new Object[] {});
		StringBuilder pProcessInfo = new StringBuilder();
		PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
		logger.info("调度视图设置权限升级表单formId={}手工匹配权限升级完成，日志：{}", "tda_decisanlssnapset", pProcessInfo.toString());
	}
	
	/**
	 * 综合分析数据表单权限项单行-屏蔽字段策略升级
	 */
	public static void upgradeSynthesisPerm() {
		// Same pattern for tda_synthesissumdata, again moving one item to another on the same
		// form.
		List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
				new Object[] { "tda_synthesissumdata", "47150e89000000ac", "tda_synthesissumdata",
						"4XC10=XKC02V", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } },
				new Object[] {});
		StringBuilder pProcessInfo = new StringBuilder();
		PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
		logger.info("综合分析数据权限升级表单formId={}手工匹配权限升级完成，日志：{}", "tda_synthesissumdata", pProcessInfo.toString());
	}
	
	/**
	 * 基础数据配置表单,基础配置权限项单行-页面字段策略升级
	 * 基础数据配置表单,设置视角权限项单行-页面字段策略升级
	 */
	public static void upgradeBasicSettingPerm() {
		// Source is tda_param_basic and target is tda_param_setting, keeping the same item id.
		List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
				new Object[] { "tda_param_basic", "47150e89000000ac", "tda_param_setting",
						"47150e89000000ac", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } },
				new Object[] {});
		StringBuilder pProcessInfo = new StringBuilder();
		PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
		logger.info("基础数据配置权限查询升级表单formId={}手工匹配权限升级完成，日志：{}", "tda_param_basic", pProcessInfo.toString());
		
		// A second pass maps the same source item onto a different target item of
		// tda_param_setting.
		List<Object[]> oldEntPerItem2NewMapList2 = Arrays.asList(
				new Object[] { "tda_param_basic", "47150e89000000ac", "tda_param_setting",
						"4715a0df000000ac", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } },
				new Object[] {});
		// A fresh builder keeps this pass's log separate from the first pass's.
		StringBuilder pProcessInfo2 = new StringBuilder();
		PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList2, pProcessInfo2);
		logger.info("基础数据配置权限修改升级表单formId={}手工匹配权限升级完成，日志：{}", "tda_param_basic", pProcessInfo2.toString());
	}
   
}
