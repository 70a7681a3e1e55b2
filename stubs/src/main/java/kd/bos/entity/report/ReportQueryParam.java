/* Stand-in for the host platform's API: the query a report opens with. */
package kd.bos.entity.report;

public class ReportQueryParam {
    private FilterInfo filter;

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getFilter() {
        return filter;
    }
}
