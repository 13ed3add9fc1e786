/*
 * Stand-in for the platform's base class of permission upgrades; nothing of it is called.
 */
package kd.bos.permission.servicehelper;

public class PermUpgradeService {

}
