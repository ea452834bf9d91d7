package com.microchip.packslib.packslibcli.utils;

import com.microchip.packslib.DeviceToolsSupportManager;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.util.List;
import java.util.logging.Logger;

/**
 * The Class CLIDeviceToolsSupportManager.
 *
 */
public class CLIDeviceToolsSupportManager extends DeviceToolsSupportManager {

  private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

  /**
   * The constructor.
   *
   * @param clientComponentId the client component id
   * @param clientComponentVersion the client component version
   */
  public CLIDeviceToolsSupportManager(String clientComponentId, String clientComponentVersion) {
    super(clientComponentId, clientComponentVersion);
  }

  /**
   * This is invoked by the DeviceToolsSupportManager after a tool pack is installed. This gives the caller a chance to update the client system as
   * required.
   * 
   * @param packContext the pack context of the tool that is installed.
   */
  @Override
  public void updateComponentAtToolPackInstall(PackContext packContext) {
    // Only prints a line to standard output. Nothing on the client system is changed here.
    System.out.println(String.format("Installing tool dependency %s", packContext.toString()));
  }

  /**
   * This is invoked by the DeviceToolsSupportManager after all tools have finished installing. This gives the caller a chance to update the client
   * system as required.
   */

  @Override
  public void updateComponentAtDependencyInstallCompletion() {

    List<PackContext> skipInstallToolContexts = getSkipInstallToolContexts();
    // Prints nothing when no tool install was skipped. Otherwise the list is printed with its
    // toString on the line after the heading.
    if (!skipInstallToolContexts.isEmpty()) {
      System.out.println(String.format("Dependant Tool Packs whose install was skipped (previously installed) : \n%s", skipInstallToolContexts.toString()));
    }
  }
}
