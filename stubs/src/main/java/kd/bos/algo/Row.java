/* Stand-in for the host platform's API: a row of a DataSet. */
package kd.bos.algo;

public interface Row {
    Object get(String field);

    String getString(String field);

    Long getLong(String field);
}
