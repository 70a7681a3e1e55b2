/* Stand-in for the host platform's API: the answer to a confirmation. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
