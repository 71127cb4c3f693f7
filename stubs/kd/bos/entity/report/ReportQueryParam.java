// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.entity.report;

public class ReportQueryParam {
	private FilterInfo filter;

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}
}
