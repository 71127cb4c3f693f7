// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
