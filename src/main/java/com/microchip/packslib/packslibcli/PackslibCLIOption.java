package com.microchip.packslib.packslibcli;

/**
 * Option long names for the command line. toString returns the text typed after the dashes, not
 * the constant name.
 */
public enum PackslibCLIOption {
  /** uninstall option long name. */
  UNINSTALL_OPTION_LONG_NAME("uninstall"),
  /** install option long name. */
  INSTALL_OPTION_LONG_NAME("install"),
  /** install-from-disk option long name. */
  INSTALL_FROM_DISK_OPTION_LONG_NAME("install-from-disk"),
  /** install-pack option long name. */
  INSTALL_PACK_OPTION_LONG_NAME("install-pack"),
  /** install-pack-for-device option long name. */
  INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME("install-pack-for-device"),

  /** uninstall-pack option long name. */
  UNINSTALL_PACK_OPTION_LONG_NAME("uninstall-pack"),

  /** vendor option long name. */
  VENDOR_OPTION_LONG_NAME("vendor"),
  /** version option long name. */
  VERSION_OPTION_LONG_NAME("version"),
  /** location option long name. */
  LOCATION_OPTION_LONG_NAME("location"),
  /** component-id option long name. */
  COMPONENT_ID_LONG_NAME("component-id"),
  /** component-version option long name. */
  COMPONENT_VERSION_LONG_NAME("component-version"),
  /** tool-support-path option long name. */
  TOOL_SUPPORT_FILE_PATH_LONG_NAME("tool-support-path"),
  /** verbose option long name. */
  VERBOSE_OPTION_LONG_NAME("verbose"),
  /** update-packs option long name. */
  UPDATE_PACKS_OPTION_LONG_NAME("update-packs"),
  /** with-dependencies option long name. */
  WITH_DEPENDENCIES_OPTION_LONG_NAME("with-dependencies"),

  /** installAllMissingPacks option long name. Deprecated */
  INSTALL_ALL_MISSING_PACKS_DEPRECATED("installAllMissingPacks"),

  /** install-all-missing-pack-versions option long name. */
  INSTALL_ALL_MISSING_PACK_VERSIONS("install-all-missing-pack-versions"),

  /** list-packs option long name. */
  LIST_PACKS("list-packs"),

  /** desc-pack option long name. */
  DESCRIBE_PACK_LONG_NAME("desc-pack"),
  /** updates option long name. */
  UPDATES("updates"),
  /** all option long name. */
  ALL("all"),
  /** dfps option long name. */
  DFPS("dfps"),
  /** tps option long name. */
  TPS("tps"),
  /** device-name option long name. */
  DEVICE_NAME("device-name");

  /**
   * Set once by the constructor and never changed afterwards.
   */
  private String option;

  private PackslibCLIOption(String option) {
    this.option = option;
  }

  /**
   * Returns the option text, not the enum name. For example, INSTALL_PACK_OPTION_LONG_NAME prints
   * as "install-pack" and INSTALL_ALL_MISSING_PACKS_DEPRECATED prints as "installAllMissingPacks".
   */
  @Override
  public String toString() {
    return option;
  }
}
