/*
 * Stand-in for the shared treasury module's database routes; one database serves every route.
 */
package kd.tmc.fbp.common.constant;

public class DBRouteConst {

	public static final String TMC = "tmc";

}
