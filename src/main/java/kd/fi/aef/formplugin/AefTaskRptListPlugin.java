/*
 * Report task list that relies entirely on the inherited list behavior.
 */
package kd.fi.aef.formplugin;

public class AefTaskRptListPlugin extends AefTaskBaseListPlugin {


}
