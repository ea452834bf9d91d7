package com.microchip.packslib.parsers;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.FDOM;
import com.microchip.packslib.packelements.ToolSupport;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a tool support document and generates a list of ToolSupport entries
 * describing the tools and versions tested.
 */
public class ToolSupportParser {

    /**
     * File input stream to read the data from the tool support file
     */
    private final InputStream toolSupportFileInputStream;
    /**
     * Stores the information of the file
     */
    private List<ToolSupport> toolSupportList;
    /**
     * Logger associated with this class
     */
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Constructor for the ToolSupportParser class
     *
     * @param toolSupportFileInputStream File stream for the Tools and
     *                                   Versions Tested file that will be
     *                                   parsed
     */
    public ToolSupportParser(InputStream toolSupportFileInputStream) {
        this.toolSupportFileInputStream = toolSupportFileInputStream;
    }

    /**
     * Parses the tool support file into a list of ToolSupport entries
     */
    public void parse() {

        // The list is replaced on every call, so parsing again discards earlier entries. If
        // parsing fails partway, the tools read before the failure stay in the list.
        toolSupportList = new ArrayList<>();

        try {

            //Create a document          
            Document doc = DocumentIndex.openDoc(toolSupportFileInputStream);

            // Fetch all tool elements within the root, which are separate tools
            NodeList toolNodeList = doc.getDocumentElement().getElementsByTagName("tool");

            for (int i = 0; i < toolNodeList.getLength(); i++) {
                Node node = toolNodeList.item(i);

                String majorVersion = FDOM.getLocal2(node, "version");
                String platformID = FDOM.getLocal2(node, "tool_id");
                // Names are split on single spaces only. Two spaces in a row produce an empty
                // name, and the list from Arrays.asList cannot grow or shrink.
                List<String> toolNames = Arrays.asList(FDOM.getLocal2(node, "tool_names").split(" "));

                toolSupportList.add(new ToolSupport(majorVersion, toolNames, platformID));

            }

        } catch (DOMException | IOException | ParserConfigurationException | SAXException ex) {
            LOGGER.severe(ex.getMessage());
            // The failure is logged, then rethrown unchecked, so callers of parse() need not
            // declare the parser exceptions.
            throw new RuntimeException(ex);
        } 
    }

    /**
     * Returns list of toolsupport
     *
     * @return list of toolsupports
     */
    public Optional<List<ToolSupport>> getToolSupportList() {
        // parse() must run first. Until then the field is null, and Optional.of throws
        // NullPointerException.
        return Optional.of(toolSupportList);
    }

}
