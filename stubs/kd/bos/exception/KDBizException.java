// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.exception;

/** A business error whose message the host shows to the user. */
public class KDBizException extends RuntimeException {
	public KDBizException(String message) {
		super(message);
	}
}
