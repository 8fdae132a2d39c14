/*
 * Named ArrayList of property responses, returned by executeRequest when its submission fails.
 */
package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;

import java.util.ArrayList;

public final class PropertyResponseList extends ArrayList<PropertyGetResponse>
{
}
