/*
 * Tax task bill form that uses the inherited elapsed-time descriptions unchanged.
 */
package kd.fi.aef.formplugin;

public class AefTaskTaxFormPlugin extends AefTaskBaseFormPlugin {


}
