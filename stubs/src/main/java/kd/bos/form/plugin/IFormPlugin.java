/* Stand-in for the host platform's API: a form plug-in. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
