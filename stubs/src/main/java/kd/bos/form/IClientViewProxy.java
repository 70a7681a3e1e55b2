/* Stand-in for the host platform's API: actions sent to the client. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String name, Object data);
}
