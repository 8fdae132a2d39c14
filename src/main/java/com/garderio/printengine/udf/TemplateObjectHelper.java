package com.garderio.printengine.udf;

import android.text.TextUtils;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers that keep template metadata as dynamic properties on an entity. A key that is
 * absent reads as false, as an empty string, or as null, depending on the getter.
 */
public final class TemplateObjectHelper {
    public static final String CENTER_IMAGE_FLAG = "CENTER_IMAGE";
    public static final String LOCALE = "LOCALE";

    /**
     * A missing CENTER_IMAGE key reads as false, the same as an explicit false.
     */
    public static boolean GetCenterImageFlag(EntityWithDynamicProperties obj) {
        return obj.containsBooleanPropertyKey(CENTER_IMAGE_FLAG) ? obj.getBoolProperty(CENTER_IMAGE_FLAG) : false;
    }

    /**
     * Get the default image path defined for a template entity
     * @param obj The template Entity presumed to potentially define a default image path property
     * @return The default image path, or an empty string when none is defined
     */
    public static String getDefaultImagePath(EntityWithDynamicProperties obj) {
        return obj.containsStringPropertyKey("DEFAULT_IMAGE_PATH")
                ?
                obj.getStringProperty("DEFAULT_IMAGE_PATH")
                :
                "";
    }

    public static boolean getHasPickList(EntityWithDynamicProperties obj) {
        return obj.containsBooleanPropertyKey("HAS_PICKLIST") ? obj.getBoolProperty("HAS_PICKLIST") : false;
    }

    public static boolean getMainRatioImageFlag(EntityWithDynamicProperties obj) {
        return obj.containsBooleanPropertyKey("MAINTAIN_ASPECT_RATIO_IMAGE") ? obj.getBoolProperty("MAINTAIN_ASPECT_RATIO_IMAGE") : false;
    }

    /**
     * Obtains the picklists for all locales collected for this template Entity
     * @param obj The template Entity presumed to have picklist objects
     * @return The collection of locales and the pick-list items for that locale
     */
    public static Map<String, List<String>> getPickList(EntityWithDynamicProperties obj) {
        // The result is never null. It is empty when HAS_PICKLIST is absent or false.
        final Map<String, List<String>> result = new HashMap<>();
        if (getHasPickList(obj)) {
            // LOCALE holds the locale names joined by '|'. Pattern.quote is needed because a bare
            // "|" is regex alternation and would split between every character. For example,
            // "en|fr" reads PICKLIST_en and PICKLIST_fr. String.split drops trailing empty items.
            final String[] locales = obj.getStringProperty(LOCALE).split(Pattern.quote(Character.toString('|')));
            for (String locale : locales) {
                // Arrays.asList gives a fixed-size list, so callers cannot add items to it or
                // remove items from it.
                result.put(locale, Arrays.asList(obj.getStringProperty(String.format("PICKLIST_%s", locale)).split(Pattern.quote(Character.toString('|')))));
            }
        }
        return result;
    }

    public static String getTemplatePrompt(EntityWithDynamicProperties obj) {
        if (obj.containsStringPropertyKey("TEMPLATE_PROMPT")) {
            return obj.getStringProperty("TEMPLATE_PROMPT");
        }
        else {
            return "";
        }
    }

    /**
     * Get the Entity's Template Prompt order value
     * @param obj The Entity from which the prompt order is desired
     * @return An Integer representing the Template Prompt Order of this Entity, or null
     */
    public static Integer getTemplatePromptOrder(EntityBase obj) {
        // A null obj casts to null and returns null below. An EntityBase that is not an
        // EntityWithDynamicProperties throws ClassCastException here.
        EntityWithDynamicProperties castObj = (EntityWithDynamicProperties) obj;
        if (castObj == null) {
            return null;
        }

        if (castObj.containsIntPropertyKey("TEMPLATE_PROMPT_ORDER")) {
            return castObj.getIntProperty("TEMPLATE_PROMPT_ORDER");
        }
        else {
            return null;
        }
    }

    /**
     * A null entity or a missing Placeholder key gives false.
     */
    public static boolean isPlaceholder(EntityWithDynamicProperties entity) {
        return (entity != null && entity.containsBooleanPropertyKey("Placeholder")) ? entity.getBoolProperty("Placeholder") : false;
    }

    /**
     * The entity counts as static if any one of these holds: it cannot be selected, it is locked,
     * or it cannot be printed.
     */
    public static boolean isStatic(EntityBase obj) {
        return !obj.canSelect() || obj.isLocked() || !obj.canPrint();
    }

    /**
     * This is true only when the Placeholder key is present and set to false. A missing key also
     * gives false, so this is not the negation of isPlaceholder.
     */
    public static boolean isStaticPlaceholder(EntityWithDynamicProperties entity) {
        return (entity != null && entity.containsBooleanPropertyKey("Placeholder")) ? !entity.getBoolProperty("Placeholder") : false;
    }

    /**
     * Only the presence of the key counts. An empty prompt still marks the entity as template
     * text.
     */
    public static boolean isTemplateText(EntityWithDynamicProperties entity) {
        return entity.containsStringPropertyKey("TEMPLATE_PROMPT");
    }

    /**
     * Set the indicator of whether an image should be centered within its designed area.
     * @param obj The template Entity that should define the image centering property
     * @param centerImage Whether the image should be centered within the entity's design area
     */
    public static void setCenterImageFlag(EntityWithDynamicProperties obj, boolean centerImage) {
        obj.setProperty(CENTER_IMAGE_FLAG, centerImage);
    }

    /**
     * Define the image path that this template entity should use when pre-populating its data using a media image
     * @param obj The template Entity to which the default image path should be associated
     * @param imagePathForRequest The image path itself
     */
    public static void setDefaultImagePath(EntityWithDynamicProperties obj, String imagePathForRequest) {
        obj.setProperty("DEFAULT_IMAGE_PATH", imagePathForRequest);
    }

    public static void setHasPickList(EntityWithDynamicProperties obj, boolean hasPickList) {
        obj.setProperty("HAS_PICKLIST", hasPickList);
    }

    public static void setIsPlaceholder(EntityWithDynamicProperties obj, boolean isPlaceHolder) {
        obj.setProperty("Placeholder", isPlaceHolder);
    }

    public static void setMainRatioImageFlag(EntityWithDynamicProperties obj, boolean maintainRatioImage) {
        obj.setProperty("MAINTAIN_ASPECT_RATIO_IMAGE", maintainRatioImage);
    }

    /**
     * Configure the picklist for a given Entity for future use to prompt the user about a given Entity being edited
     * @param obj The Entity for which a pick-list should be defined
     * @param picklistPerLocale The collection of pick-list items for the given Entity
     */
    public static void setPickList(EntityWithDynamicProperties obj, Map<String, List<String>> picklistPerLocale) {
        // if null or no items in the picklist, remove all PickList items
        if ((picklistPerLocale == null) || (picklistPerLocale.size() == 0)) {
            // Nothing is removed unless HAS_PICKLIST is true. The per-locale keys are removed
            // first, because their names come from LOCALE, which is deleted afterwards.
            if (getHasPickList(obj)) {
                if (obj.containsStringPropertyKey(LOCALE)) {
                    String[] locales = obj.getStringProperty(LOCALE).split(Pattern.quote(Character.toString('|')));
                    for (String locale : locales) {
                        obj.removeStringProperty(String.format("PICKLIST_%s", locale));
                    }
                }
                setHasPickList(obj, false);
                if (obj.containsStringPropertyKey(LOCALE)) {
                    obj.removeStringProperty(LOCALE);
                }
            }
        }
        else {
            // add the property setting
            setHasPickList(obj, true);
            obj.setProperty(LOCALE, TextUtils.join(Character.toString('|'), picklistPerLocale.keySet()));
            for (String locale : picklistPerLocale.keySet()) {
                obj.setProperty(String.format("PICKLIST_%s", locale), TextUtils.join(Character.toString('|'), picklistPerLocale.get(locale)));
            }
        }
    }

    /**
     * Used to set the text that should be displayed within a placeholder entity when a prompt should be displayed
     *
     * @param obj    The rich text Entity implementing the placeholder
     * @param prompt The text that should be rendered in the placeholder entity unless the user has input new text
     */
    public static void setTemplatePrompt(EntityWithDynamicProperties obj, String prompt) {
        // The property is written before the cast below. If obj is not a RichTextEntity, the
        // prompt is stored and then ClassCastException is thrown.
        obj.setProperty("TEMPLATE_PROMPT", prompt);

        // store it in hint text as well
        RichTextEntity entity = (RichTextEntity) obj;
        // The hint is a single centered paragraph holding one italic run of the prompt.
        RichTextDocument rtd = new RichTextDocument();

        RichTextParagraph paragraph = new RichTextParagraph();
        paragraph.setTextAlignment(TextAlignment.Center);
        rtd.getParagraphs().add(paragraph);

        RichTextRun richTextRun = new RichTextRun();
        UdfFont font = new UdfFont();
        font.setItalic(true);
        richTextRun.setFont(font);
        // Only the size comes from the entity's current value font. Every other attribute keeps
        // the UdfFont defaults: Arial Unicode MS, black, baseline.
        richTextRun.getFont().setSize(entity.getValue().getFont().getSize());
        richTextRun.setText(prompt);

        // The last paragraph is the centered one added above.
        rtd.getParagraphs().get(rtd.getParagraphs().size() - 1).getRuns().add(richTextRun);
        entity.setHintText(rtd);
    }
}
