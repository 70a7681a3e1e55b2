/* Stand-in for the host platform's API: listens to the set-up of a list's filter container. */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent e);
}
