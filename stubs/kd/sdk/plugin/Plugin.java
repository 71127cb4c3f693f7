// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.sdk.plugin;

public interface Plugin {
}
