/* Stand-in for the host platform's API: the buttons of a confirmation. */
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
