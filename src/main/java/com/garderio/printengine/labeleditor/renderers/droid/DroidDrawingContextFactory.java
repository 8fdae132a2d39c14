/*
 * Builds Android drawing targets. CreateRenderTargetBitmap makes a DroidRenderTargetBitmap, and
 * CreateDrawingContext wraps such a bitmap in a DroidDrawingContext that draws onto its Bitmap at
 * its DPI.
 */
package com.garderio.printengine.labeleditor.renderers.droid;

import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.RenderTargetBitmap;

public class DroidDrawingContextFactory
{
	public DrawingContext CreateDrawingContext(boolean insetRectangles, RenderTargetBitmap rtb)
	{
		if (!(rtb instanceof DroidRenderTargetBitmap)) {
			throw new IllegalArgumentException("Need A DroidRenderTargetBitmap");
		}
		DroidRenderTargetBitmap droidRtb = ((DroidRenderTargetBitmap) rtb);
		return new DroidDrawingContext(droidRtb.getBitmap(), insetRectangles, droidRtb.getWidth(), droidRtb.getHeight(), droidRtb.getDpiX(), droidRtb.getDpiY());
	}

	public RenderTargetBitmap CreateRenderTargetBitmap(final double widthInches, final double heightInches, final double widthPixels, final double heightPixels)
	{
		// Each double is truncated toward zero by the int cast, so 2.9 becomes 2.
		return new DroidRenderTargetBitmap((int) widthInches, (int) heightInches, (int) widthPixels, (int) heightPixels);
	}
}
