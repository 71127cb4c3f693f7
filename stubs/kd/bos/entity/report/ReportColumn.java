// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {
	private LocaleString caption;
	private LocaleString width;
	private String fieldKey;
	private String fieldType;
	private int scale;

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
