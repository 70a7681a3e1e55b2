/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.control.events;

public class ProgressEvent {
}
