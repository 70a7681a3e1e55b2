/* Stand-in for the host platform's API: listens to the opening of a base data picker. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
