/*
 * Builds an in-memory parts catalogue from the XML asset bundled with the app: the constructor
 * copies the asset to a temporary file, parses it with a DOM builder and hands the Document to
 * load. load clears the lists, checks the PartsDatabase root and its FileSchemaVersion, reads
 * printer types, then calls loadParts for the parts; loadPartsListOnly runs the same checks but
 * adds parts without clearing. After a successful load the instance is published through the
 * static BlePiclState.partsDatabase field. Lookups scan the lists linearly, and the getters hand
 * out the live lists.
 */
package com.garderio.printengine.labelpartsdb;

import android.content.Context;

import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.common.XmlUtils;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PartsDatabase {
    /**
     * Raw lists used by the loaders and getters; load fills printerTypes with PrinterTypeInfo and
     * loadParts fills parts with LabelPartInfo, and the getters return these same lists without
     * copying.
     */
    public final ArrayList printerTypes;
    public final ArrayList families;
    public final ArrayList parts;

    public PartsDatabase(Context context) {
        this.printerTypes = new ArrayList();
        this.families = new ArrayList();
        this.parts = new ArrayList();
        // Checked parse and I/O failures are rethrown unchecked, so a broken asset makes the
        // constructor itself fail rather than leave an empty database.
        try {
            createDeserialisable(context);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new RuntimeException(e);
        }
    }

    public void clearData() {
        this.parts.clear();
        this.printerTypes.clear();
        this.families.clear();
    }

    public void load(Document partsXML) throws IOException {
        // Clearing first makes a second load replace the previous contents instead of adding to
        // them.
        clearData();

        Node root;
        // The first child of the Document must be the PartsDatabase element; if anything else
        // comes first, such as a comment node, the file is rejected as an invalid format.
        Node mainNode = partsXML.getChildNodes().item(0);
        if (mainNode != null &&
                mainNode.getNodeName().equals("PartsDatabase")) {
            root = mainNode;
        } else {
            throw new IOException("Invalid file format");
        }

        String schemaVersion = XmlUtils.getAttribute(root, "FileSchemaVersion");

        if (schemaVersion == null) {
            throw new IOException("Invalid file format. No file schema version.");
        }

        // Only schema "1.0" is accepted; "1.1" or "2.0" fails with an IOException, and the lists
        // stay empty because they were cleared above.
        if (!schemaVersion.equals("1.0")) {
            throw new IOException("Unsupported file format.");
        }

        NodeList nodes = partsXML.getChildNodes().item(0).getChildNodes();

        for (int i = 0; i < nodes.getLength(); ++i) {
            Node nodeMain = nodes.item(i);
            if (nodeMain.hasChildNodes()) {
                // Only the PrinterTypes section is read here; parts come from loadParts below.
                if (nodeMain.getNodeName().equals("PrinterTypes")) {
                    NodeList tagNodes = nodeMain.getChildNodes();
                    for (int j = 0; j < tagNodes.getLength(); ++j) {
                        Node printerTypesNode = tagNodes.item(j);
                        // Whitespace text nodes and empty elements have no children, so only
                        // entries with content become PrinterTypeInfo objects.
                        if (printerTypesNode.hasChildNodes()) {
                            PrinterTypeInfo printerTypeInfo = new PrinterTypeInfo();
                            printerTypeInfo.loadFromXml(this, printerTypesNode);
                            this.printerTypes.add(printerTypeInfo);
                        }
                    }
                }
            }
        }
        // Parts are read after printer types, so when each LabelPartInfo.loadFromXml receives this
        // database its printerTypes list is already filled.
        loadParts(partsXML);
    }

    /**
     * Runs the same root and schema checks as load but does not call clearData, so calling it
     * twice adds every part a second time, and printer types are kept as they were.
     */
    public void loadPartsListOnly(String partsXMLString) throws IOException {
        Document partsXML = XmlUtils.getXmlDocument(partsXMLString);
        Node root;
        Node mainNode = partsXML.getChildNodes().item(0);
        if (mainNode != null &&
                mainNode.getNodeName().equals("PartsDatabase")) {
            root = mainNode;
        } else {
            throw new IOException("Invalid file format");
        }

        String schemaVersion = XmlUtils.getAttribute(root, "FileSchemaVersion");

        if (schemaVersion == null) {
            throw new IOException("Invalid file format. No file schema version.");
        }

        if (!schemaVersion.equals("1.0")) {
            throw new IOException("Unsupported file format.");
        }

        loadParts(partsXML);
    }

    public final void loadParts(Document partsXML) {
        // No root or schema check is made here; every child named Parts is read, so several Parts
        // sections are merged into one list.
        NodeList nodes = partsXML.getChildNodes().item(0).getChildNodes();

        for (int i = 0; i < nodes.getLength(); ++i) {
            Node nodeMain = nodes.item(i);
            if (nodeMain.getNodeName().equals("Parts")) {
                NodeList tagNodes = nodeMain.getChildNodes();
                for (int j = 0; j < tagNodes.getLength(); ++j) {
                    Node partNode = tagNodes.item(j);
                    if (partNode.hasChildNodes()) {
                        LabelPartInfo labelPartInfo = new LabelPartInfo();
                        labelPartInfo.loadFromXml(this, partNode);
                        this.parts.add(labelPartInfo);
                    }
                }
            }
        }
    }

    public void createDeserialisable(Context context) throws IOException, ParserConfigurationException, SAXException {
        InputStream is = context.getAssets().open("BradyParts.xml");
        OutputStream os = null;
        File tempFile = null;
        // The asset is copied to a temp file, removed once loading ends, and parsed from that
        // file.
        try {
            // The temp file is removed in the finally block; deleteOnExit also marks it for
            // removal when the VM exits.
            tempFile = File.createTempFile("stream2file", ".tmp");
            tempFile.deleteOnExit();

            // Try to initialise database with bundled xml
            os = new FileOutputStream(tempFile);
            IOUtils.copyStream(is, os);
            // The output stream is closed before parsing so all copied bytes are in the file the
            // parser reads.
            os.close();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document root = builder.parse(tempFile);
            load(root);

            // Set only after load returns, so a failed parse does not publish this instance to
            // BlePiclState.
            BlePiclState.partsDatabase = this;
        } finally {
            // Runs on success and failure alike: the asset stream is closed, the output stream
            // closed if it was opened, and the temp file deleted if it was created.
            is.close();
            if (os != null) {
                os.close();
            }
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    public List<LabelFamilyInfo> getFamilies() {
        return families;
    }

    public LabelPartInfo getPartById(String id) {
        for (int i = 0; i < parts.size(); i++) {
            LabelPartInfo labelPartInfo = (LabelPartInfo) this.parts.get(i);
            // The id match ignores case, so "abc" finds a part stored as "ABC"; the first match
            // wins and null means none was found.
            if (labelPartInfo.getId().equalsIgnoreCase(id)) {
                return labelPartInfo;
            }
        }
        return null;
    }

    public List<LabelPartInfo> getParts() {
        return parts;
    }

    public PrinterTypeInfo getPrinterTypeInfoById(String id) {
        for (int i = 0; i < printerTypes.size(); i++) {
            PrinterTypeInfo printerTypeInfo = (PrinterTypeInfo) this.printerTypes.get(i);
            // Unlike getPartById this match is case-sensitive; it returns the first equal id or
            // null.
            if (printerTypeInfo.getId().equals(id)) {
                return printerTypeInfo;
            }
        }
        return null;
    }

    public List<PrinterTypeInfo> getPrinterTypes() {
        return printerTypes;
    }
}
