/* Stand-in for the host platform's API: which tree node has the focus (set host side). */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class TreeState {
    private Map<String, Object> focusNode = new HashMap<>();

    public TreeState() {
        focusNode.put("id", "0");
        focusNode.put("isParent", Boolean.TRUE);
    }

    public Map<String, Object> getFocusNode() {
        return focusNode;
    }

    public String getFocusNodeId() {
        return (String) focusNode.get("id");
    }

    /** Host side: the user focuses a node. */
    public void setFocusNode(String id, boolean isParent) {
        focusNode = new HashMap<>();
        focusNode.put("id", id);
        focusNode.put("isParent", isParent);
    }
}
