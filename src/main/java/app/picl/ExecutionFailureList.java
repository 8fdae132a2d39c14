/*
 * A final ArrayList of PropertyGetResponse with no added members, kept as its own type apart from
 * RequestFailureList.
 */
package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;

import java.util.ArrayList;

public final class ExecutionFailureList extends ArrayList<PropertyGetResponse>{}
