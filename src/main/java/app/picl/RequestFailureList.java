/*
 * A final ArrayList of PropertyGetResponse with no added members, kept as its own type apart from
 * ExecutionFailureList.
 */
package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;

import java.util.ArrayList;

public final class RequestFailureList extends ArrayList<PropertyGetResponse> {}
