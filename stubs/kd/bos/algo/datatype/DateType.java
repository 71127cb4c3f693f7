// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

/** Only its inherited constants are used, as DateType.StringType. */
public class DateType extends DataType {
	private DateType() {
	}
}
