/* Stand-in for the host platform's API: a DataSet being grouped; finish keeps one row per distinct key. */
package kd.bos.algo;

public interface GroupbyDataSet {
    DataSet finish();
}
