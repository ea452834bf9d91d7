/*
 * Extracts data from a single extension XML node: its prerequisite children become prerequisite
 * objects, the first COMPILER_XC8, COMPILER_XC16 and COMPILER_XC32 children each set a compiler
 * location, and each hwtool child maps its type to a list of file paths. parseMCHPExtension must
 * run before the getters, which return the parser's own collections and CompilerInfo. A second
 * call appends prerequisites again and overwrites hwtool entries.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.FDOM;
import com.microchip.packslib.ICompilerInfo;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.packelements.CompilerInfo;
import com.microchip.packslib.packelements.Prerequisite;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MCHPExtensionParser {

  private final List<IPrerequisite> prerequisitesList = new ArrayList<>();
  /**
   * Created in the constructor, so getCompilerInfo never returns null, even before parsing.
   */
  private CompilerInfo compilerInfo;
  /**
   * Keyed by the hwtool type attribute; a later hwtool with the same type replaces the earlier
   * file list.
   */
  private Map<String, List<Path>> hwTools = new HashMap<>();


  Node extensionNode;

  private static final String PREREQUISITE = "prerequisite";
  private static final String PREREQUISITE_COMPONENT = "component";
  private static final String PREREQUISITE_TCOMPILER = "Tcompiler";
  private static final String PREREQUISITE_CONTEXT = "context";
  private static final String PREREQUISITE_PACK = "pack";
  private static final String PREREQUISITE_VERSION = "version";
  private static final String PREREQUISITE_PNAME = "Pname";
  
  private static final String COMPILER_XC8 = "xc8";
  private static final String COMPILER_XC16 = "xc16";
  private static final String COMPILER_XC32 = "xc32";
  private static final String COMPILER_NAME = "name";
  
  private static final String HWTOOL = "hwtool";
  private static final String HWTOOL_FILE = "file";
  private static final String HWTOOL_NAME = "name";
  private static final String HWTOOL_TYPE = "type";



  public MCHPExtensionParser(Node extensionNode) {
    this.extensionNode = extensionNode;
    compilerInfo = new CompilerInfo();
  }

  public void parseMCHPExtension() {
	parsePrerequisites();
	parseCompilerInfo();
	parseHWTools();
  }

  protected void parsePrerequisites() {    
    for (Node prerequisiteNode : FDOM.children(extensionNode, PREREQUISITE)) {
      // Nothing clears the list, so each call adds another copy of every prerequisite.
      prerequisitesList.add(parsePrerequisiteNode(prerequisiteNode));
    } 
  }
  
  private IPrerequisite parsePrerequisiteNode(Node prerequisiteNode) {
    return new Prerequisite.PrerequisiteBuilder()
        .component(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_COMPONENT))  
        .tcompiler(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_TCOMPILER))
        .context(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_CONTEXT))
        .packInfo(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_PACK))
        .versionInfo(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_VERSION))
        .pname(ParserUtils.getAttributeFromElement((Element) prerequisiteNode, PREREQUISITE_PNAME))
        .build();  }
  
  private void parseCompilerInfo() {  
    parseXC8CompilerInfo();
    parseXC16CompilerInfo();
    parseXC32CompilerInfo();
  }
  
  private void parseXC8CompilerInfo() {
    // Only the first COMPILER_XC8 child is read; if there is none, the location stays unset.
    Node xc8Node = FDOM.first(extensionNode, COMPILER_XC8);
    if (xc8Node != null) {
      compilerInfo.setXC8Location(ParserUtils.getAttributeFromElement((Element) xc8Node, COMPILER_NAME));
    }
  }
  
  private void parseXC16CompilerInfo() {
    Node xc16Node = FDOM.first(extensionNode, COMPILER_XC16);
    if (xc16Node != null) {
      compilerInfo.setXC16Location(ParserUtils.getAttributeFromElement((Element) xc16Node, COMPILER_NAME));  
    }
    
  }
  
  private void parseXC32CompilerInfo() {
    Node xc32Node = FDOM.first(extensionNode, COMPILER_XC32);
    if (xc32Node != null) {
      compilerInfo.setXC32Location(ParserUtils.getAttributeFromElement((Element) xc32Node, COMPILER_NAME));  
    }
    
  }
  
  private void parseHWTools() {
    for (Node hwtoolNode : FDOM.children(extensionNode, HWTOOL)) {
      String type = ParserUtils.getAttributeFromElement((Element)hwtoolNode, HWTOOL_TYPE);
      List<Path> files = new ArrayList<>();
      for (Node fileNode : FDOM.children(hwtoolNode, HWTOOL_FILE)) {
        // The name attribute of each file child is turned into a Path in document order.
        files.add(Paths.get(ParserUtils.getAttributeFromElement((Element) fileNode, HWTOOL_NAME)));
      }
      hwTools.put(type, files);
    }
  }  

  public List<IPrerequisite> getPrerequisitesList() {
    return prerequisitesList;
  }
  
  public ICompilerInfo getCompilerInfo() {
    return compilerInfo;
  }
  
  public Map<String, List<Path>> getHwTools() {
    return hwTools;
  }
}
