/*
 * Task bill form that uses the inherited elapsed-time descriptions unchanged.
 */
package kd.fi.aef.formplugin;

public class AefTaskFormPlugin extends AefTaskBaseFormPlugin {


}
