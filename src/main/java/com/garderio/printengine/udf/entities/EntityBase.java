/*
 * Abstract base for entities placed on a label design. It holds the shared geometry (position,
 * width, height, rotation), the visibility and editing flags, the colours and border, the z-order,
 * and the template linkage, and it writes them to the binary UDF stream and reads them back in one
 * fixed field order. Most accessors synchronize on the per-entity lock object. A template instance
 * finds its prototype through its region's owner Design: it takes the template region at the same
 * index as its own region and matches templateObjectId there. Subclasses supply initialize and
 * clone, and the static helpers read boolean flags stored as dynamic properties.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.DataMode;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.ResizeHandleType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

public abstract class  EntityBase implements IUdfSerializable, Cloneable {

    /**
     * A fresh random id for each instance; deserialize overwrites it, and assignFields never
     * copies it, so a copy target keeps its own id.
     */
    public UUID entityId = UUID.randomUUID();
    public UUID typeId = new UUID(0,0); // defined at runtime

    public Point position = new Point(0, 0);
    public double width = 0;
    public double height = 0;

    public EntityBase parent = null;
    public boolean showOnScreen = true;
    public boolean selectable = true;
    public boolean movable = true;
    public boolean resizable = true;

    public Color backColor = Colors.TRANSPARENT;

    public Color foreColor = Colors.BLACK;
    public String name = "";
    public double rotation = 0;
    public PositionPoint rotationAnchorPoint = null;
    public double zOrder = 0;
    public boolean printable = true;
    public boolean cuttable = false;
    public boolean locked = false;
    public boolean template = false;
    public boolean inGroup;
    public boolean drawBorder = false;
    /**
     * Starts as the same Color object as foreColor (black); setForeColor only replaces foreColor,
     * so the two diverge after that.
     */
    public Color borderColor = foreColor;
    public double borderWidth = 1;
    public UUID shapeTypeId = new UUID(0,0);
    public EntityBase templatePrototype;
    public boolean hasError;
    /**
     * Read by the template lookups to reach the owning Design; its accessors do not take the lock.
     */
    public Region parentRegion;
    public ResizeHandleType resizePattern = ResizeHandleType.Both;

    /**
     * A distinct non-null Object per entity until setTag replaces it; it is neither serialized nor
     * copied by assignFields.
     */
    public Object tag = new Object();
    public UUID templateObjectId = new UUID(0,0);


    /**
     * Monitor taken by most getters and setters; parentRegion, tag, the content add/remove methods
     * and direct access to the public fields do not use it.
     */
    public final Object lock = new Object();
    /**
     * The LabelContent items this entity belongs to; the base serialize and deserialize do not
     * write or read this set.
     */
    public final HashSet<LabelContent> contents = new HashSet<LabelContent>();



    public EntityBase() {
    }

    /*
     * Initialize entity
     */
    public abstract void initialize();




    public boolean canCut() {
        synchronized (lock) {
            return cuttable;
        }
    }


    public boolean canMove() {
        synchronized (lock) {
            return movable;
        }
    }


    public boolean canPrint() {
        synchronized (lock) {
            return printable;
        }
    }


    public boolean canResize() {
        synchronized (lock) {
            return resizable;
        }
    }


    public boolean canSelect() {
        synchronized (lock) {
            return selectable;
        }
    }


    public boolean canShowOnScreen() {
        synchronized (lock) {
            return showOnScreen;
        }
    }




    public void setCanCut(boolean canCut) {
        synchronized (lock) {
            cuttable = canCut;
        }
    }


    public void setCanMove(boolean canMove) {
        synchronized (lock) {
            movable = canMove;
        }
    }





    public void setCanPrint(boolean canPrint) {
        synchronized (lock) {
            printable = canPrint;
        }
    }

    /**
     * The Boolean argument is auto-unboxed, so passing null throws NullPointerException.
     */
    public void setCanResize(Boolean canSize) {
        synchronized (lock) {
            resizable = canSize;
        }
    }

    public void setCanSelect(boolean canSelect) {
        synchronized (lock) {
            selectable = canSelect;
        }
    }

    /**
     * Set if entity can show on view screen or not
     *
     * @param    canShow    False if hidden
     */
    public void setCanShowOnScreen(boolean canShow) {
        synchronized (lock) {
            showOnScreen = canShow;
        }
    }

    public boolean drawBorder() {
        synchronized (lock) {
            return drawBorder;
        }
    }

    public void setDrawBorder(boolean value) {
        synchronized (lock) {
            drawBorder = value;
        }
    }

    /**
     * Get background color
     *
     * @return    background color
     */
    public Color getBackColor() {
        synchronized (lock) {
            return backColor;
        }
    }

    public void setBackColor(Color value) {
        synchronized (lock){
            backColor = value;
        }
    }

    /**
     * Get color of the border
     *
     * @return    border color
     */
    public Color getBorderColor() {
        synchronized (lock) {
            return borderColor;
        }
    }



    public void setBorderColor(Color value) {
        synchronized (lock){
            borderColor =value;
        }

    }

    /**
     * Get border width (or outline width)
     *
     * @return    outline width
     */
    public double getBorderWidth() {
        synchronized (lock) {
            return borderWidth;
        }
    }


    public void setBorderWidth(double value) {
        synchronized (lock){
            borderWidth = value;
        }
    }

    /**
     * Gets bounding rectangle
     *
     * @return    rectangle that contains the entity
     */

    public Rect getBounds() {
        // Position, width and height are each read under a separate lock acquisition, so the three
        // values are not one snapshot.
        return new Rect(getPosition(), new Size(getWidth(), getHeight()));
    }


    public HashSet<LabelContent> getContents() {
        synchronized (lock) {
            // Returns the live set, not a copy; callers that change it change the entity, and the
            // lock covers only the reference read.
            return contents;
        }
    }


    public Color getForeColor() {
        synchronized (lock) {
            return foreColor;
        }
    }

    public void setForeColor(Color value) {
        synchronized (lock){
            foreColor = value;
        }

    }

    /**
     * Get Height of entity
     *
     * @return    entity height
     */
    public double getHeight() {
        synchronized (lock) {
            return height;
        }
    }

    public void setHeight(double value) {
        synchronized (lock) {
            height = value;
        }
    }

    /**
     * Get Id of entity
     *
     * @return    entity guid
     */
    public UUID getId() {
        synchronized (lock) {
            return entityId;
        }
    }

    public void setId(UUID value) {
        synchronized (lock) {
            entityId = value;
        }
    }


    public UUID getM_legacyDataboundColumnID() {
        synchronized (lock) {
            // Always null; deserialize reads and discards the legacy column id for schemas before
            // V_37.
            return null;
        }

    }

    public String getName() {
        synchronized (lock) {
            return name;
        }
    }

    public void setName(String value) {
        synchronized (lock){
            name = value;
        }

    }


    public EntityBase getParent() {
        synchronized (lock) {
            return parent;
        }
    }

    public void setParent(EntityBase value) {
        synchronized (lock){
            parent = value;
        }
    }


    public Region getParentRegion() {
        return parentRegion;
    }


    public void setParentRegion(Region value) {
        parentRegion = value;
    }

    /**
     * Get position of entity
     *
     * @return    Position of entity
     */
    public Point getPosition() {
        synchronized (lock) {
            return position;
        }
    }

    /**
     * Set position of entity
     *
     * @param    value     Position of entity
     */
    public void setPosition(Point value) {
        synchronized (lock){
            position = value;
        }

    }


    public Object getPropertyValue(String propertyName)
            throws IllegalAccessException, NoSuchFieldException {
        // getField finds only public fields, inherited ones included, by their exact Java name;
        // for example "width" yields a boxed Double, and an unknown name throws
        // NoSuchFieldException.
        Class objectClass = this.getClass();
        Field field = objectClass.getField(propertyName);
        return field.get(this);

    }

    public ResizeHandleType getResizePattern() {
        synchronized (lock) {
            return resizePattern;
        }
    }


    public void setResizePattern(ResizeHandleType pattern) {
        synchronized (lock){
            resizePattern = pattern;
        }
    }


    public double getRotation() {
        synchronized (lock) {
            return rotation;
        }
    }


    public void setRotation(double value) {
        synchronized (lock){
            rotation = value;
        }

    }


    public PositionPoint getRotationAnchorPoint() {
        synchronized (lock) {
            // A null field means no anchor was set; callers then see Center, while serialize still
            // records the anchor as absent.
            return rotationAnchorPoint != null ? rotationAnchorPoint : PositionPoint.Center;
        }
    }


    public void setRotationAnchorPoint(PositionPoint value) {
        synchronized (lock){
            if (value != this.rotationAnchorPoint) {
                rotationAnchorPoint = value;
            }
        }

    }


    public UUID getShapeTypeId() {
        synchronized (lock) {
            return shapeTypeId;
        }
    }

    public void setShapeTypeId(UUID value) {
        synchronized (lock) {
            shapeTypeId = value;
        }
    }


    public Object getTag() {
        return tag;
    }


    public void setTag(Object value) {
        tag = value;
    }



    public EntityBase getTemplateEntity() {
        EntityBase entity = null;
        if (isTemplate()) {
            // When the entity is a template, parentRegion must be set; getOwnerDesign is called on
            // it without a null check.
            Design design = getParentRegion().getOwnerDesign();
            if (design.getTemplateRegions().size() == 0) {
                return null;
            }
            // A region and its template are paired by position in the design's lists: a region at
            // index 2 needs at least three template regions.
            int index = design.getRegions().indexOf(getParentRegion());
            if (index == -1 || index >= design.getTemplateRegions().size()) {
                return null;
            }
            Region region = design.getTemplateRegions().elementAt(index);
            // Matches only on id, unlike getTemplatePrototype, which also requires the same
            // typeId; the result is not cached.
            for (EntityBase ent : region.getLabelEntities().getNonContainerEntities()) {
                if (Objects.equals(ent.getId(), templateObjectId)) {
                    entity = ent;
                    break;
                }
            }
        }
        return entity;
    }



    public UUID getTemplateObjectId() {
        synchronized (lock) {
            return templateObjectId;
        }
    }



    public void setTemplateObjectId(UUID value) {
        synchronized (lock) {
            templateObjectId = value;
        }
    }


    public EntityBase getTemplatePrototype() {
        // A found prototype is cached in templatePrototype; if none is found the field stays null,
        // and the search runs again on the next call.
        if (template && templatePrototype == null) {
            Design design;
            // The design comes from the entity's own region, or from its parent's region when it
            // has none.
            if (parentRegion != null) {
                design = getParentRegion().getOwnerDesign();
            } else if (parent != null && parent.getParentRegion() != null) {
                design = parent.getParentRegion().getOwnerDesign();
            } else {
                design = null;
            }

            if (design != null && design.getTemplateRegions().size() > 0) {
                // An entity that sits in a template region is itself a prototype, so no search is
                // done.
                if (!design.getTemplateRegions().contains(getParentRegion())) { // template regions cannot contain an instance
                    int index = design.getRegions().indexOf(parentRegion);
                    // The condition size >= index + 1 is the same as index < size.
                    if (index != -1 && design.getTemplateRegions().size() >= index + 1) {
                        Region region = design.getTemplateRegions().get(index);
                        for (EntityBase ent : region.getLabelEntities().getNonContainerEntities()) {
                            if (Objects.equals(ent.getTypeId(), getTypeId())
                                    && Objects.equals(ent.getId(), templateObjectId)) {
                                templatePrototype = ent;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return templatePrototype;
    }


    public UUID getTypeId() {
        synchronized (lock) {
            return typeId;
        }
    }


    public void setTypeId(UUID value) {
        synchronized (lock) {
            typeId = value;
        }
    }

    /**
     * Get Width of entity
     *
     * @return    entity Width
     */
    public double getWidth() {
        synchronized (lock) {
            return width;
        }
    }

    public void setWidth(double value) {
        synchronized (lock) {
            width = value;
        }
    }


    public double getzOrder() {
        synchronized (lock) {
            return zOrder;
        }
    }

    public void setzOrder(double value) {
        synchronized (lock) {
            zOrder = value;
        }
    }






    public boolean isFrame() {
        // The entity counts as a frame only by its name string; one of the two exact names must
        // match.
        return getName().equals("RoundedRectangleFrame") || getName().equals("RectangleFrame");
    }

    public boolean isHasError() {
        synchronized (lock) {
            return hasError;
        }
    }


    public void setHasError(boolean v) {
        synchronized (lock) {
            hasError = v;
        }
    }


    public boolean isInGroup() {
        synchronized (lock) {
            return inGroup;
        }
    }


    public void setIsInGroup(boolean v) {
        synchronized (lock) {
            inGroup = v;
        }
    }


    public boolean isLocked() {
        synchronized (lock) {
            return locked;
        }
    }


    public void setLocked(boolean v) {
        synchronized (lock) {
            locked = v;
        }
    }


    public boolean supportsDataBinding() {
        return false;
    }


    public boolean isTemplate() {
        synchronized (lock) {
            return template;
        }
    }


    public void setIsTemplate(boolean v) {
        synchronized (lock) {
            template = v;
        }
    }


    public boolean isTemplateEntityWithDefaultValue() {
        if (getTemplatePrototype() != null) {
            // True only when a prototype exists and matches this entity on every property that
            // isVisuallyEquivalent checks.
            return getTemplatePrototype().isVisuallyEquivalent(this);
        }
        return false;
    }

    /*
        Compares only the properties that affect how the entity looks.
    */
    public boolean isVisuallyEquivalent(EntityBase e) {
        // Position uses Point.equals, and the doubles are compared exactly with !=, so 1.0 and
        // 1.0000001 differ; name, zOrder, the anchor point and the editing flags are not compared.
        if (!Objects.equals(e.getPosition(), this.getPosition())) {
            return false;
        }
        if (e.getWidth() != this.getWidth()) {
            return false;
        }
        if (e.getHeight() != this.getHeight()) {
            return false;
        }
        if (e.canShowOnScreen() != this.canShowOnScreen()) {
            return false;
        }
        if (!Objects.equals(e.getBackColor(), this.getBackColor())) {
            return false;
        }
        if (!Objects.equals(e.getForeColor(), this.getForeColor())) {
            return false;
        }
        if (e.getRotation() != this.getRotation()) {
            return false;
        }
        if (e.drawBorder() != this.drawBorder()) {
            return false;
        }
        if (!Objects.equals(e.getBorderColor(), this.getBorderColor())) {
            return false;
        }
        if (e.getBorderWidth() != this.getBorderWidth()) {
            return false;
        }
        return true;
    }

    public boolean isPreprintedGraphic() {
        // The cast throws ClassCastException unless this is an EntityWithDynamicProperties; the
        // result is true only when the key exists and its value is true.
        EntityWithDynamicProperties eye = (EntityWithDynamicProperties) this;
        return eye.containsBooleanPropertyKey("IsPrePrintedImage") && eye.getBoolProperty("IsPrePrintedImage");
    }


    public void postLoad() {
    }


    public boolean InContent(LabelContent content) {
        // The set methods below skip the lock; the HashSet ignores duplicates, judged by
        // LabelContent's equals and hashCode.
        return contents.contains(content);
    }


    public void addContent(LabelContent content) {
        contents.add(content);
    }

    /**
     * Static method that indicates if entity is a placeholder
     *
     * @return True if entity is a placeholder, false otherwise
     */
    public static boolean IsPlaceholder(EntityBase entity) {
        // Casting a null entity gives null, so null returns false; a non-null entity of another
        // subclass makes the cast throw ClassCastException.
        EntityWithDynamicProperties dynamicEntity = (EntityWithDynamicProperties) entity;
        if (dynamicEntity == null) {
            return false;
        }

        // A missing key counts as false rather than failing.
        if (dynamicEntity.containsBooleanPropertyKey("Placeholder")) {
            return dynamicEntity.getBoolProperty("Placeholder");
        }
        return false;
    }

    public static boolean HasPickList(EntityBase entity) {
        EntityWithDynamicProperties dynamicEntity = (EntityWithDynamicProperties) entity;
        if (dynamicEntity == null) {
            return false;
        }

        // Same rule as IsPlaceholder: a missing key gives false, otherwise the stored value is
        // returned.
        if (dynamicEntity.containsBooleanPropertyKey("HAS_PICKLIST")) {
            return dynamicEntity.getBoolProperty("HAS_PICKLIST");
        }
        return false;
    }

    public static boolean IsPlaceholderOrHasPickList(EntityBase entity) {
        return IsPlaceholder(entity) || HasPickList(entity);
    }

    public void removeContent(LabelContent content) {
        contents.remove(content);
    }

    public void resize(double xRatio, double yRatio) {
        // A zero ratio is accepted and collapses that dimension, while a negative one throws. For
        // example, width 40 with xRatio 0.5 becomes 20; the position is left unchanged.
        if (xRatio < 0 || yRatio < 0) {
            throw new IllegalArgumentException();
        }

        setWidth(getWidth() * xRatio);
        setHeight(getHeight() * yRatio);

    }

    public void updateBoundData(DataMode mode, int labelIndex) {
    }

    public void rotate(PointDouble center, double rotate) {
        synchronized (lock) {
            // The angle is in degrees and is converted for Math.sin and Math.cos.
            double sin = Math.sin(Math.toRadians(rotate));
            double cos = Math.cos(Math.toRadians(rotate));

            // The given center point is rotated about the origin and stored as the new position;
            // the old position is not used. For example, center (10, 0) rotated by 90 gives about
            // (0, 10), since the floating-point cos(90°) is not exactly 0.
            double x = center.getX() * cos - center.getY() * sin;
            double y = center.getX() * sin + center.getY() * cos;
            position = new Point(x, y);

            // The summed angle is normalized into [0, 360). For example, 350 + 30 = 380 becomes
            // 20, and 10 - 40 = -30 becomes 330.
            double rotateBuffer = rotation + rotate;
            while (rotateBuffer >= 360) {
                rotateBuffer -= 360;
            }
            while (rotateBuffer < 0) {
                rotateBuffer += 360;
            }
            rotation = rotateBuffer;
        }
    }

    /**
     * @param entity    Entity to copy attributes to
     */
    public void assignFields(EntityBase entity) {
        // Assigns references directly, without taking either entity's lock, so Point, Color,
        // parent and region objects are shared. The fields entityId, tag, contents, hasError,
        // templatePrototype and resizePattern are not copied.
        entity.position = position;
        entity.width = width;
        entity.height = height;
        entity.parent = parent;
        entity.typeId = typeId;
        entity.shapeTypeId = shapeTypeId;
        entity.showOnScreen = showOnScreen;
        entity.selectable = selectable;
        entity.movable = movable;
        entity.backColor = backColor;
        entity.foreColor = foreColor;
        entity.name = name;
        entity.rotation = rotation;
        entity.rotationAnchorPoint = rotationAnchorPoint;
        entity.zOrder = zOrder;
        entity.printable = printable;
        entity.cuttable = cuttable;
        entity.locked = locked;
        entity.template = template;
        entity.inGroup = inGroup;
        entity.drawBorder = drawBorder;
        entity.borderColor = borderColor;
        entity.borderWidth = borderWidth;
        entity.parentRegion = parentRegion;
        entity.resizable = resizable;
        entity.templateObjectId = templateObjectId;
    }

    /*
     * Clones label entity
     */
    @Override
    public EntityBase clone() throws CloneNotSupportedException {
        // The base always throws the unchecked UnsupportedOperationException, so any subclass that
        // must be cloned has to override this.
        throw new UnsupportedOperationException("Clone() not implemented");
    }


    //region UDF Serialization
    /**
     * Deserializes data from the specified binary reader.
     *
     * @param binaryReader The binary reader to deserialize data from.
     */
    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext context) throws IOException {
        // Fields are read in exactly the order serialize writes them; any reordering misaligns
        // every later read.
        entityId = binaryReader.readUdfGuid();
        // The entity is registered with the context right after its stored id is read and before
        // the rest of its fields.
        context.addEntity(this);
        typeId = binaryReader.readUdfGuid();
        shapeTypeId = binaryReader.readUdfGuid();
        name = binaryReader.readUdfString();
        backColor = binaryReader.readPeTypesColor();
        borderColor = binaryReader.readPeTypesColor();
        foreColor = binaryReader.readPeTypesColor();
        borderWidth = binaryReader.readUdfDouble();
        movable = binaryReader.readUdfBoolean();
        // resizable is stored only from schema 47 on; older data keeps the default true.
        if (context.getUdfSchemaVersion() >= 47) {
            resizable = binaryReader.readUdfBoolean();
        }
        printable = binaryReader.readUdfBoolean();
        selectable = binaryReader.readUdfBoolean();
        drawBorder = binaryReader.readUdfBoolean();
        locked = binaryReader.readUdfBoolean();
        template = binaryReader.readUdfBoolean();
        // inGroup is stored only from schema 49 on; older data keeps the default false.
        if (context.getUdfSchemaVersion() >= 49) {
            inGroup = binaryReader.readUdfBoolean();
        }
        showOnScreen = binaryReader.readUdfBoolean();
        height = binaryReader.readUdfDouble();
        width = binaryReader.readUdfDouble();
        position = binaryReader.readUdfPoint();
        rotation = binaryReader.readUdfDouble();
        zOrder =binaryReader.readUdfDouble();
        templateObjectId = binaryReader.readUdfGuid();
        // A template whose stored templateObjectId equals new UUID(0,0), the field default, is
        // made to point at itself.
        if (new UUID(0,0).equals(templateObjectId) && template) {
            templateObjectId = entityId;
        }
        cuttable = binaryReader.readUdfBoolean();

        int val =  binaryReader.readUdfInt();
        // The stored int is used as an index into ResizeHandleType's declaration order; a value
        // out of range throws ArrayIndexOutOfBoundsException.
        resizePattern = ResizeHandleType.values()[val];

        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_37) { // legacy databound column id, not stored from version 37 on
            // The legacy guid is read only to keep the stream aligned, and its value is discarded.
            binaryReader.readUdfGuid();
        }
        // Before V_20 there is no anchor data, so rotationAnchorPoint stays null and
        // getRotationAnchorPoint reports Center.
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_20) {
            boolean anchorPointHasValue = binaryReader.readUdfBoolean();
            // The int is present even when the flag is false, so it must be read either way.
            int anchorPointValue = binaryReader.readUdfInt();
            rotationAnchorPoint = anchorPointHasValue ? PositionPoint.values()[anchorPointValue] : null;
        }
    }


    /**
     * Serializes data to the specified binary writer.
     *
     * @param binaryWriter The binary writer to serialize data to.
     */
    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext context) throws IOException {
        // resizable, inGroup and the anchor pair are always written, and the legacy guid never is;
        // this matches what deserialize expects when the context's version enables every optional
        // field and skips the legacy id.
        context.addEntity(this);
        binaryWriter.writeUdfGuid(entityId);
        binaryWriter.writeUdfGuid(typeId);
        binaryWriter.writeUdfGuid(shapeTypeId);
        binaryWriter.writeUdfString(name);
        binaryWriter.writePeTypesColor(backColor);
        binaryWriter.writePeTypesColor(borderColor);
        binaryWriter.writePeTypesColor(foreColor);
        binaryWriter.writeUdfDouble(borderWidth);
        binaryWriter.writeUdfBoolean(movable);
        binaryWriter.writeUdfBoolean(resizable);
        binaryWriter.writeUdfBoolean(printable);
        binaryWriter.writeUdfBoolean(selectable);
        binaryWriter.writeUdfBoolean(drawBorder);
        binaryWriter.writeUdfBoolean(locked);
        binaryWriter.writeUdfBoolean(template);
        binaryWriter.writeUdfBoolean(inGroup);
        binaryWriter.writeUdfBoolean(showOnScreen);

        binaryWriter.writeUdfDouble(height);
        binaryWriter.writeUdfDouble(width);
        binaryWriter.writeUdfPoint(position);

        binaryWriter.writeUdfDouble(rotation);
        binaryWriter.writeUdfDouble(zOrder);

        binaryWriter.writeUdfGuid(templateObjectId);
        binaryWriter.writeUdfBoolean(cuttable);

        // The value written is getValue(), which deserialize uses as an index into
        // ResizeHandleType.values().
        binaryWriter.writeUdfInt(resizePattern.getValue());

        //Rotation anchor point
        binaryWriter.writeUdfBoolean(rotationAnchorPoint != null);
        // When there is no anchor, 0 is written so the reader can always read a fixed int after
        // the flag.
        binaryWriter.writeUdfInt(rotationAnchorPoint != null ? rotationAnchorPoint.getValue() : 0);
    }
    //endregion
}
