/* Stand-in for the host platform's API: a bill plug-in. */
package kd.bos.bill;

import kd.bos.form.plugin.IFormPlugin;

public interface IBillPlugin extends IFormPlugin {
}
