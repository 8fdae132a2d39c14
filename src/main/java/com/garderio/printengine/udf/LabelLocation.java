package com.garderio.printengine.udf;

import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.StartLabelPos;

import labelcontent.Point2;

public class LabelLocation {

	// converts a label number into its column (x) and row (y) on the page
	public static void setLabelPosition(Point2 point, int labelNbr, int columnQty, int rowQty,
			StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		int x, y;
		point.x = 0;
		point.y = 0;

		// With a single row or column the direction is ignored and only one component is set; with
		// one of each the point stays at (0,0). labelNbr is expected below columnQty * rowQty, or
		// the cell falls outside the grid.
		if (columnQty > 1 && rowQty > 1)
		{
			// Example, 3 columns by 2 rows from TopLeft: label 3 is at x=1, y=1 when VERTICAL and
			// at x=0, y=1 otherwise.
			if (processingDirection == LabelProcessingDirection.VERTICAL)
			{
				// row, counted from the start corner
				y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - (labelNbr % rowQty) - 1 : labelNbr % rowQty;
				// column, counted from the start corner
				x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - (labelNbr / rowQty) - 1 : labelNbr / rowQty;
			}
			else
			{
				// column, counted from the start corner
				x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - (labelNbr % columnQty) - 1 : labelNbr % columnQty;
				// row, counted from the start corner
				y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - (labelNbr / columnQty)  - 1 : labelNbr / columnQty;
			}
			point.x = x;
			point.y = y;
		}
		else if (columnQty > 1)
		{
			// single row: only the x component
			x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - labelNbr - 1 : labelNbr;
			point.x = x;
		}
		else if (rowQty > 1)
		{
			// single column: only the y component
			y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - labelNbr - 1 : labelNbr;
			point.y = y;
		}
	}

	// converts a column (x) and row (y) on the page into a label number
	public static int toLabelNumber(Point2 labelPos, int columnQty, int rowQty,
			StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		// Inverse of setLabelPosition for a full grid: 3 columns by 2 rows, row by row, cell (0,1)
		// gives 1 * 3 + 0 = 3.
		int x, y;

		int labelNbr = 0;
		x = labelPos.x;
		y = labelPos.y;
		if (processingDirection == LabelProcessingDirection.VERTICAL)	{
			// row, counted from the start corner
			y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - y - 1 : y;
			// column, counted from the start corner
			x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - x - 1 : x;

			// labels are numbered column by column
			labelNbr = (x * rowQty) + y;
		} else {
			// row, counted from the start corner
			y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - y - 1 : y;
			// column, counted from the start corner
			x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - x - 1 : x;

			// labels are numbered row by row
			labelNbr = (y * columnQty) + x;
		}
		return labelNbr;
	}

	// use this to adjust label number for paging
	public static int getNormalizedLabelNumber(Region region,
			LabelProcessingDirection processingDirection, int labelNbr, int maxLabelRows, int startLabel)
	{
		return adjustLabelNumberForPaging(region, processingDirection, StartLabelPos.TopLeft, labelNbr, maxLabelRows, startLabel);
	}

	/**
	 * Same mapping as toLabelNumber, with the cell given as two ints.
	 */
	public static int getLabelNbr(int pageX, int pageY, int columnQty, int rowQty,
			StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		int x, y;

		int labelNbr = 0;

		x = pageX;
		y = pageY;
		if (processingDirection == LabelProcessingDirection.VERTICAL)	{
			// row, counted from the start corner
			y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - y - 1 : y;
			// column, counted from the start corner
			x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - x - 1 : x;

			// labels are numbered column by column
			labelNbr = (x * rowQty) + y;
		} else {
			// row, counted from the start corner
			y = (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight) ? rowQty - y - 1 : y;
			// column, counted from the start corner
			x = (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight) ? columnQty - x - 1 : x;

			// labels are numbered row by row
			labelNbr = (y * columnQty) + x;
		}
		return labelNbr;
	}


	// pageRows is the number of label rows per page; startLabel is the first label to print
	public static int adjustLabelNumberForPaging(Region region,
			LabelProcessingDirection processingDirection, StartLabelPos startPosition, int labelNbr, int pageRows, int startLabel)
	{
		int labelNbrAjust = 0;
		int rowYOffset = 0;

		// For VERTICAL with a start label, rowYOffset is the start label's row within its band.
		// The recursive call passes startLabel 0, so it never recurses further.
		if (startLabel != 0) {
			if (processingDirection == LabelProcessingDirection.VERTICAL) {
				rowYOffset = adjustLabelNumberForPaging(region, processingDirection, startPosition,
						startLabel % (region.getPageProperties().getHorizontalQty() * pageRows), pageRows, 0)
						/ region.getPageProperties().getHorizontalQty();
			}
		}

		// Labels in a group (a band of pageRows rows, or the whole page) are renumbered row by row
		// from TopLeft, then the group's base is added back. Example: 3 columns, pageRows 2,
		// VERTICAL from TopLeft: label 4 is cell (2,0) and becomes 2 + (4 / 6) * 6 = 2.
		if (processingDirection != LabelProcessingDirection.HORIZONTAL || startPosition != StartLabelPos.TopLeft || pageRows > 1) {

			int rows =  region.getPageProperties().getVerticalQty();
			int group = region.getPageProperties().getLabelsPerPage();
			if (pageRows > 1 ) {
				rows = pageRows;
				group = region.getPageProperties().getHorizontalQty() * rows;
			}
			Point2 labelPos = new Point2();
			LabelLocation.setLabelPosition(labelPos, (labelNbr - rowYOffset) % group, region.getPageProperties().getHorizontalQty(), rows, startPosition, processingDirection);

			labelPos.y += rowYOffset;
			int groupQtyDevices = labelNbr - rowYOffset;
			int labelNbrBeforeAdjust =  LabelLocation.toLabelNumber(labelPos, region.getPageProperties().getHorizontalQty(), rows, StartLabelPos.TopLeft, LabelProcessingDirection.HORIZONTAL);
			labelNbrAjust = labelNbrBeforeAdjust;
			labelNbrAjust = labelNbrAjust + (groupQtyDevices / group) * group;
		} else {
			// Horizontal from TopLeft with at most one row per band is already row-by-row order,
			// so the number is kept.
			labelNbrAjust = labelNbr;
		}

		return labelNbrAjust;
	}

}
