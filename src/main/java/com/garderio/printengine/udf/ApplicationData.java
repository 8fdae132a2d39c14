package com.garderio.printengine.udf;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import labelcontent.ApplicationDataFactory;

/**
 * Application specific data associated with the design.
 */
public class ApplicationData implements IUdfSerializable {
    /**
     * Defaults to a random UUID; the signature constructor and deserialize replace it, and it is
     * written first when serialized.
     */
    public UUID id;

    public String typeInformation;

    /**
     * Null and an empty array are both serialized as length 0, so either one reads back as null.
     */
    public byte[] dataStream;

    /**
     * Registered application data factories, keyed by their id.
     */
    public static final HashMap factories = new HashMap<>();

    /**
     * Initializes a new instance of the ApplicationData class.
     */
    public ApplicationData() {
        this.id = UUID.randomUUID();
    }

    /**
     * Initializes a new instance of the ApplicationData class
     *
     * @param signature Signature of the application that created the instance of the class
     */
    public ApplicationData(final UUID signature) {
        this.id = signature;
    }

    /**
     * Creates an instance of the ApplicationData based on the signature The
     * factory is dynamically retrieved using the signature of the application
     * data.
     *
     * @param signature - The signature.
     * @return A new instance of the ApplicationData based on the factory
     * identified by the signature
     */
    public static ApplicationData createInstance(final UUID signature) {
        // Lookup runs under the same lock as registration, so a factory cannot be replaced between
        // the check and the get.
        synchronized (factories) {
            if (factories.containsKey(signature)) {
                // Registered entries are ApplicationDataFactory instances, and the result comes from that
                // factory. An unregistered signature falls through to a plain instance whose id is
                // the signature.
                ApplicationDataFactory factory = (ApplicationDataFactory) factories.get(signature);

                final ApplicationData appData = factory.getApplicationData();
                return appData;
            }

            return new ApplicationData(signature);
        }
    }

    /**
     * Registers an application data factory.
     *
     * @param factory - The factory to be registered
     */
    public static void registerApplicationDataFactory(final ApplicationDataFactory factory) {
        synchronized (factories) {
            // Registering a second factory with the same UUID replaces the first.
            factories.put(factory.getUuid(), factory);
        }
    }

    /**
     * Deserializes the data object using the stream provided.
     *
     * @param reader  - The binary reader instance
     * @param context - The serialization context
     */
    @Override
    public void deserialize(final UdfBinaryReader reader, final UdfSerializationContext context)
        throws IOException {
        // Read order must match serialize: GUID, type string, length, then the stream only when
        // the length is positive.
        this.id = reader.readUdfGuid();

        this.typeInformation = reader.readUdfString();
        long streamLength = reader.readUdfLong();

        // Earlier bytes are dropped so that a zero length leaves the field null rather than stale.
        if (this.dataStream != null) {
            this.dataStream = null;
        }

        if (streamLength > 0) {

            // The length only decides whether a stream follows; its value is not checked against
            // the bytes read.
            this.dataStream = reader.readUdfMemoryStream().toByteArray();
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in the next
     * serialize.
     */
    public byte[] getDataStream() {
        return dataStream;
    }

    /**
     * Gets the global unique identifier (GUID) for this instance of the
     * application data.
     *
     * @value The GUID
     */
    public UUID getId() {
        return this.id;
    }

    /**
     * Gets the type may be used as a hint to allow this instance of the class
     * to be loaded.
     *
     * @value The type information.
     */
    public String getTypeInformation() {
        return this.typeInformation;
    }

    /**
     * Serializes the data object to the stream provided.
     *
     * @param writer  - The binary writer instance
     * @param context - The serialization context
     */
    @Override
    public void serialize(final UdfBinaryWriter writer, final UdfSerializationContext context)
        throws IOException {
        writer.writeUdfGuid(this.id);
        writer.writeUdfString(this.typeInformation);
        long streamLength = 0;

        if (dataStream != null) {
            streamLength = dataStream.length;
        }

        writer.writeUdfLong(streamLength);

        // Nothing follows the length when it is 0, which matches the read side.
        if (streamLength > 0) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(this.dataStream);

            writer.writeUdfMemoryStream(byteArrayOutputStream);
        }
    }

    public void setDataStream(byte[] dataStream) {
        this.dataStream = dataStream;
    }

    /**
     * Sets the global unique identifier (GUID) for this instance of the
     * application data.
     *
     * @value The GUID
     */
    public void setId(final UUID value) {
        this.id = value;
    }

    /**
     * Sets the type that may be used as a hint to allow this instance of the class
     * to be loaded.
     *
     * @value The type information.
     */
    public void setTypeInformation(final String value) {
        this.typeInformation = value;
    }

}
