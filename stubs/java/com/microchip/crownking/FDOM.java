/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: DOM helpers over element children and attributes.
 */
package com.microchip.crownking;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Element and attribute look-ups. Element names are matched by local name, so prefixed elements
 * (mchp:pic, atmel:deprecated) are found under their plain name.
 */
public final class FDOM {

    private FDOM() {
    }

    private static boolean isElementNamed(Node node, String name) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        String localName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return name == null || localName.equals(name) || node.getNodeName().equals(name);
    }

    private static Node nextFrom(Node start, String name) {
        for (Node node = start; node != null; node = node.getNextSibling()) {
            if (isElementNamed(node, name)) {
                return node;
            }
        }
        return null;
    }

    public static Node first(Node parent, String name) {
        return parent == null ? null : nextFrom(parent.getFirstChild(), name);
    }

    public static Node next(Node node, String name) {
        return node == null ? null : nextFrom(node.getNextSibling(), name);
    }

    public static List<Node> children(Node parent, String name) {
        List<Node> children = new ArrayList<>();
        for (Node node = first(parent, name); node != null; node = next(node, name)) {
            children.add(node);
        }
        return children;
    }

    public static List<Node> children(Node parent) {
        return children(parent, null);
    }

    public static boolean has(Node node, String attribute) {
        return node instanceof Element && ((Element) node).hasAttribute(attribute);
    }

    public static String get2(Node node, String attribute) {
        return get2(node, attribute, null);
    }

    public static String get2(Node node, String attribute, String defaultValue) {
        return has(node, attribute) ? ((Element) node).getAttribute(attribute) : defaultValue;
    }

    public static String getLocal2(Node node, String attribute) {
        return getLocal2(node, attribute, "");
    }

    /**
     * The attribute by its qualified name, else the first attribute whose local name matches.
     */
    public static String getLocal2(Node node, String attribute, String defaultValue) {
        if (has(node, attribute)) {
            return get2(node, attribute);
        }
        String localName = attribute.substring(attribute.indexOf(':') + 1);
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            Node candidate = attributes.item(i);
            String candidateName = candidate.getLocalName() != null ? candidate.getLocalName() : candidate.getNodeName();
            if (candidateName.equals(localName)) {
                return candidate.getNodeValue();
            }
        }
        return defaultValue;
    }
}
