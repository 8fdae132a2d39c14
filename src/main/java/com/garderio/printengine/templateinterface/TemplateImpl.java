/*
 * Loads a print template from a stream or from a raw Android resource, turns it into a Design with
 * UdfSerializer, checks it and then answers queries against it: the part name, a rendered preview
 * bitmap and the list of editable template objects. Both constructors set the shared AppContext,
 * deserialize, reject a null Design and then call validate(), which both checks the template and
 * adjusts the text entities linked to barcodes. The part name, preview and data methods read only
 * the first region. Load failures surface as TemplateNotLoadedException, and preview or data
 * failures as SdkApiException.
 */
package com.garderio.printengine.templateinterface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.garderio.AppContext;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.exceptions.SdkApiException;
import com.garderio.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.fonts.AndroidFontServices;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.LabelRenderer;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import template.TemplateObjectWrapper;

public class TemplateImpl implements Template {

	/**
	 * validate() checks only the first barcode it meets against this list, so any later barcode of
	 * another symbology is not tested.
	 */
	public final List<BarcodeType> supportedBarcodeTypes = Arrays.asList(
			BarcodeType.Interleaved2of5,
			BarcodeType.EAN13,
			BarcodeType.JAN13,
			BarcodeType.EAN8,
			BarcodeType.UPCA,
			BarcodeType.UPCE,
			BarcodeType.Code39,
			BarcodeType.Code39FullASCII,
			BarcodeType.Code93,
			BarcodeType.Code93FullASCII,
			BarcodeType.Code128,
			BarcodeType.Code128A,
			BarcodeType.Code128B,
			BarcodeType.Code128C,
			BarcodeType.QR,
			BarcodeType.DataMatrix
	);
	public final Design design;
	
	/**
	 * Accepts a single region, or exactly two regions when the second holds one entity and that
	 * entity is a frame. For example, two regions whose second has one frame pass, while a second
	 * region with two entities, or three regions, throws.
	 */
	public final void validate()
	{
		// we do not support two-sided parts
		if (design.getRegions().size() > 1)
		{
			// we do support one frame though and we will allow it without error
			if ((design.getRegions().size() == 2) && (design.getRegions().elementAt(1).getLabelEntities().size() == 1))
			{
				if (!design.getRegions().elementAt(1).getLabelEntities().elementAt(0).isFrame())
				{
					throw new TemplateNotLoadedException("Two-sided parts are not supported.");
				}
			}
			else
			{
				throw new TemplateNotLoadedException("Two-sided parts are not supported.");
			}
		}

		// we do not support templates with unsupported barcode symbologies (only the first barcode found is checked)
		outerloop:
		for (Region segment : design.getRegions()) {
			for (EntityBase entity : segment.getLabelEntities()) {
				if (entity instanceof BarcodeEntity) {
					BarcodeType symbology = ((BarcodeEntity) entity).getBarcodeType();
					// Both branches leave the outer loop, so at most one barcode across all
					// regions is examined.
					if (!supportedBarcodeTypes.contains(symbology)) {
						throw new TemplateNotLoadedException("Unsupported barcode symbology.");
					} else {
						break outerloop;
					}
				}
			}
		}

		List<UUID> readableIds = new ArrayList<>();
		for (Region segment : design.getRegions()) {
			for (EntityBase entity : segment.getLabelEntities()) {
				if (entity instanceof BarcodeEntity) {
					BarcodeEntity barcode = (BarcodeEntity)entity;
					if (barcode.hasHumanReadableEntities()) {
						// A Free human-readable position is rewritten to None before the template
						// is used.
						if (barcode.getHumanReadableLocation() == PositionPoint.Free) {
							barcode.setHumanReadableLocation(PositionPoint.None);
						}
						for(UUID id : barcode.getHumanReadableEntities()) {
							readableIds.add(id);
							// Scans the same region for the entity with the linked id and casts it
							// to RichTextEntity. A match of another type throws
							// ClassCastException, which the constructors turn into a
							// TemplateNotLoadedException.
							for (EntityBase hrEntity : segment.getLabelEntities()) {
								if (hrEntity.getId().equals(id)) {
									RichTextEntity richTextEntity = (RichTextEntity) hrEntity;
									richTextEntity.setTemplateObjectId(hrEntity.getId());
									// The text copies the barcode's placeholder state, and
									// placeholder text also gets the prompt "Value".
									if (TemplateObjectHelper.isPlaceholder(barcode)) {
										TemplateObjectHelper.setIsPlaceholder(richTextEntity, true);
										TemplateObjectHelper.setTemplatePrompt(richTextEntity, "Value");
									} else {
										TemplateObjectHelper.setIsPlaceholder(richTextEntity, false);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the template object from an InputStream
	 * 
	 * @param inputStream an InputStream that returns the bytes of the print template (.udf)
	 * @param context     the Android application context
	 */
	public TemplateImpl(InputStream inputStream, Context context) {
		// Arguments are checked before AppContext is changed, so a bad call leaves the shared
		// context as it was.
		if (inputStream == null) {
			throw new TemplateNotLoadedException("InputStream cannot be null");
		}
		if (context == null) {
			throw new TemplateNotLoadedException("App context cannot be null");
		}

		// set the application context
		AppContext.setContext(context);

		// do the deserialization (load template from the InputStream)
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		Map<String, String> warnings = new HashMap<>();
		UdfSerializer deserializer = new UdfSerializer();

		// validate() runs inside the try, so its own TemplateNotLoadedException passes through
		// unchanged at the first catch. Any other failure is printed and replaced by the generic
		// load message.
		try {
			this.design = deserializer.deserialize(bufferedInputStream, warnings);

			if (design == null) {
				throw new TemplateNotLoadedException("Failed to load the specified template.");
			}

			validate();
		} catch (TemplateNotLoadedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TemplateNotLoadedException("Failed to load the specified template.");
		}
	}

	/**
	 * Creates the template object from a file that resides in Android resources
	 * 
	 * @param filePath The file path to the template in an Android "raw" resource; any file extension is stripped
	 * @param context The Android application context
	 */
	public TemplateImpl(String filePath, String resType, Context context) {
		// An empty path is rejected with the same message as a null one.
		if ((filePath == null) || (filePath.equals(""))) {
			throw new TemplateNotLoadedException("filePath cannot be null");
		}
		if (context == null) {
			throw new TemplateNotLoadedException("App context cannot be null");
		}
		
		try {			
			// if the file name has an extension, strip off the extension and only take the base filename
			if(filePath.contains(".")) {
				// Keeps only the text before the first dot, so "Shipping.udf" becomes "Shipping"
				// and then "shipping" for the lookup. A name like "a.b.udf" keeps only "a".
				String[] split = filePath.split("\\.");
				filePath = split[0];
			}

			// open the template file as a raw resource
			Resources res = context.getResources();
			// getIdentifier returns 0 when no resource matches, and openRawResource then throws
			// Resources.NotFoundException, which the generic catch below turns into a
			// TemplateNotLoadedException.
			int resId = res.getIdentifier(filePath.toLowerCase(), resType, context.getPackageName());
			// Try-with-resources closes the resource stream once deserialization and validation
			// have finished, whether or not they succeed.
			try (InputStream inputStream = context.getResources().openRawResource(resId)) {

				// set the application context
				AppContext.setContext(context);

				// do the deserialization (load template from the InputStream)
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				Map<String, String> warnings = new HashMap<>();
				UdfSerializer deserializer = new UdfSerializer();
				this.design = deserializer.deserialize(bufferedInputStream, warnings);

				if (design == null) {
					throw new TemplateNotLoadedException("Failed to load the specified template.");
				}

				validate();
			}
		} catch (TemplateNotLoadedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TemplateNotLoadedException("Failed to load the specified template.");
		}
	}
	
	/**
	 * Gets the internal Design object
	 * 
	 * @return the internal Design object
	 */
	public Design getDesign() {
		return this.design;
	}


	/**
	 * The name comes from the part info of the first region only.
	 */
	@Override
	public String getPartInfo() {
		Region frontSegment = this.design.getRegions().firstElement();
		LabelPartInfo labelPartInfo = frontSegment.getLabelPartInfo();

		return labelPartInfo.getName();
	}

	@Override
	public Bitmap getPreview(int labelNumber, double resolutionDpi, double desiredPowOf2) {
		if (this.design == null) {
			throw new TemplateNotLoadedException("A template must be loaded before calling this method.");
		} else if (resolutionDpi <= 0) {
			throw new SdkApiException("dpi must be greater than 0.");
		}
		try {
			int labelCount = this.design.getRegions().firstElement().getLabelContents().size();
			// Valid label numbers run from 0 to the first region's label count minus one.
			if (labelNumber < 0 || labelNumber >= labelCount) {
				throw new SdkApiException("The specified label number is invalid.");
			}
			LabelContent label = this.design.getRegions().firstElement().getLabelContents().find(labelNumber);
			LabelPartInfo partInfo = this.design.getRegions().firstElement().getLabelPartInfo();
			double renderWidth = ExtensionMethods.PartDimensionToInches(partInfo.getWidth());
			// A label's override length, when set, replaces the part height.
			double renderHeight = ExtensionMethods.PartDimensionToInches(label.getOverrideLabelLength() == null ?
					partInfo.getHeight() :
					label.getOverrideLabelLength());
			// Landscape output swaps width and height, so the bitmap follows the printed
			// orientation.
			if(partInfo.getOutputOrientation() == LabelOutputOrientation.Landscape) {
				double temp = renderWidth;
				renderWidth = renderHeight;
				renderHeight = temp;
			}
			double bitmapWidth;
			double bitmapHeight;
			// The longer side gets desiredPowOf2 pixels and the shorter side is scaled to match.
			// For example, 2 by 1 inches with 512 gives 512 by 256.
			if (renderWidth > renderHeight) {
				bitmapWidth = desiredPowOf2;
				bitmapHeight = desiredPowOf2 * renderHeight / renderWidth;
			} else {
				bitmapHeight = desiredPowOf2;
				bitmapWidth = desiredPowOf2 * renderWidth / renderHeight;
			}
			// Continuing the example at 203 dpi, the scale is 512 / 203 / 2, about 1.26.
			double scale = bitmapWidth / resolutionDpi / renderWidth;

			DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
			try (DrawingContext drawingContext =
						 factory.CreateDrawingContext(false, factory.CreateRenderTargetBitmap(bitmapWidth, bitmapHeight, resolutionDpi, resolutionDpi))) {

				// The scale applies to everything drawn until the matching Pop after the entity
				// loop.
				drawingContext.PushTransform(new ScaleTransform(scale, scale, 0, 0));
				LabelRenderer labelRenderer = new LabelRenderer();
				// The part background is drawn first, with height passed before width, both in
				// screen dots.
				labelRenderer.Render(drawingContext, partInfo, DrawMode.Design,
						ExtensionMethods.InchesToScreenDots(renderHeight),
						ExtensionMethods.InchesToScreenDots(renderWidth));

				// reversed() flips both sort keys: preprinted graphics (true) come before other
				// entities, and within each group higher z-order comes first. The list returned by
				// getLabelEntities is the one sorted.
				List<EntityBase> entities = label.getLabelEntities();

				// sort the entities by preprinted-graphic flag and z-order (descending) before drawing,
				// as the renderers do not honor the z-order
				Collections.sort(entities, Comparator
						.comparing(EntityBase::isPreprintedGraphic)
						.thenComparing(EntityBase::getzOrder)
						.reversed()
				);

				// draw the entities in the print segment (frame, text, barcodes, etc.)
				for (EntityBase entity : entities) {
					// Entities whose type id yields no renderer are skipped without error.
					IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());
					IRenderOverrides overrides = new RenderOverride();

					// DRAW TEMPLATE PREVIEW OVERRIDES
					if (entity instanceof RichTextEntity) {
						overrides.setDrawHintText(Optional.of(Boolean.FALSE));
						overrides.setDrawTransparentBackground(Optional.of(Boolean.TRUE));
					} else if (entity instanceof ZoneContainerEntity) {
						overrides.setDrawHintText(Optional.of(Boolean.FALSE));
						overrides.setDrawTransparentBackground(Optional.of(Boolean.TRUE));
						// Zone containers keep their own fore color, but their rich text is forced
						// to black.
						overrides.setOverrideForeColor(Optional.ofNullable(entity.getForeColor()));
						overrides.setOverrideRichTextColor(Optional.ofNullable(Colors.BLACK));
					}

					// Line-mode lines are turned on for every entity, whatever its type.
					overrides.setOverrideShowLinemodeLines(Optional.of(Boolean.TRUE));
					if (renderer != null) {
						renderer.Render(drawingContext, entity, DrawMode.Print, overrides);
					}
				}
				drawingContext.Pop();

				// The cast relies on the Droid factory having built a DroidDrawingContext. The
				// bitmap is taken before try-with-resources closes the context.
				return ((DroidDrawingContext) drawingContext).getBitmap();
			}
		}
		catch (SdkApiException e) {
			// The out-of-range label error is rethrown as is, while any other failure becomes a
			// generic preview error.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SdkApiException("An error occurred while getting a template preview.");
		}
	}

	@Override
	public TemplateObjectData[] getTemplateData() {
		if (this.design == null) {
			throw new TemplateNotLoadedException("A template must be loaded before calling this method.");
		}
		try {
			List<TemplateObjectWrapper> templateObjects = new ArrayList<>();
			Region frontSegment = this.design.getRegions().firstElement();
			// Only entities of the first region that carry dynamic properties are considered.
			List<EntityWithDynamicProperties> mutableEntities = frontSegment
					.getLabelEntities()
					.stream()
					.filter(e -> e instanceof EntityWithDynamicProperties)
					.map(EntityWithDynamicProperties.class::cast)
					.collect(Collectors.toList());


			for (EntityWithDynamicProperties entity : mutableEntities) {
				// A non-static entity without a pick list is added itself, or, for a zone
				// container, each non-static rich text child is added with wrapping turned off.
				// Static or pick-list entities are added only when they are images or rich text.
				if (!TemplateObjectHelper.isStatic(entity) && !TemplateObjectHelper.getHasPickList(entity)) {
					if (entity instanceof ZoneContainerEntity) {
						for (RichTextEntity richTextEntity : ((ZoneContainerEntity) entity).getLabelEntities().stream()
								.filter(e -> e instanceof RichTextEntity)
								.map(e -> (RichTextEntity)e)
								.collect(Collectors.toList())) {
							if (!TemplateObjectHelper.isStatic(richTextEntity)) {
								richTextEntity.setWrapedText(false);
								templateObjects.add(new TemplateObjectWrapper(richTextEntity));
							}
						}
					} else {
						templateObjects.add(new TemplateObjectWrapper(entity));
					}
				} else if (entity instanceof ImageEntity || entity instanceof RichTextEntity) {
					templateObjects.add(new TemplateObjectWrapper(entity));
				}
			}
			// An empty array is returned when no entity qualifies.
			return templateObjects.toArray(new TemplateObjectData[templateObjects.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SdkApiException("An unspecified error has occurred while getting template data.");
		}

	}


	@Override
	public void storeFonts(Context context, int[] fonts) {
		// An empty array is ignored, and a null array throws NullPointerException here.
		if (fonts.length != 0) {
			AndroidFontServices.instance().LoadEmbeddedFonts(context, fonts);
		}
	}
}
