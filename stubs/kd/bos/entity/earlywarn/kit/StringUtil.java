// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.entity.earlywarn.kit;

public class StringUtil {
	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
