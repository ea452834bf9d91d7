package com.microchip.packslib.packutilities;

import com.microchip.packslib.IDevice;
import com.microchip.packslib.parsers.PDSCDOMParser;

import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * PackValidator
 *
 * A PackValidator invokes multiple validations on a pack.  If a validation fails,
 * an appropriate error message will be logged and the validation will then stop.
 *
 * Pack Validations:
 * - has a pdsc file
 * - pdsc parses correctly
 * - all devices in the pack have the minimum required installation file artifacts (PIC, AC, or AC-as-PIC)
 *
 */
public class PackValidator {
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    private PackContent packContent = null;

    public PackValidator (Path location) {
        packContent = new PackContent(location);
    }

    public void setPackContent(PackContent packContent) {
        this.packContent = packContent;
    }

    public PackContent getPackContent() {
        return packContent;
    }

    public PackValidator(PackContent packContent) {
        this.packContent = packContent;
    }

    public boolean validate() {
        // The && chain stops at the first failing check, so a pack without a pdsc file is never
        // parsed and its devices are never examined. On any failure, the summary message is logged
        // after the message from the check that failed.
        return processValidation(pdscFileAvailable() && pdscFileIsParsing() && pdscDevicesValid(), "Pack archive is invalid");
    }

    protected boolean pdscFileAvailable() {
        Optional<Path> pdscPath = packContent.getPdscFilePath();
        // An empty Optional returns false without logging anything. In that case only the summary
        // message from validate appears in the log.
        if (pdscPath.isPresent()) {
            return processValidation(pdscPath.get() != null, "Pack does not have a pdsc file.");
        }
        return false;
    }

    protected boolean pdscFileIsParsing() {
        Optional<PDSCDOMParser> parser = packContent.getPdscParser();
        if (parser.isPresent()) {
            // A parser that exists but yields no pack release is treated as a corrupted pdsc.
            return processValidation(parser.get() != null && parser.get().getPackRelease() != null, "Pack has a corrupted pdsc file.");
        }
        return false;
    }

    protected boolean pdscDevicesValid() {
        return processValidation(pdscDevicesHaveFileArtifacts(), "Pack pdsc file have devices with missing file artifacts (PIC, AC, ACasPIC)");
    }

    private boolean pdscDevicesHaveFileArtifacts() {
        // The loop does not stop at the first bad device, so every failing device gets its own log
        // line. Deprecated devices are skipped entirely.
        boolean validates = true;
        for (IDevice device : packContent.getDevices()) {
            // The || stops at the first artifact found. A device with no PIC file still logs a PIC
            // message even when its AC file then passes.
            if (!device.isDeprecated() && !processValidation(pdscDeviceHasPic(device) || pdscDeviceHasAc(device) || pdscDeviceHasACAsPic(device),String.format("Device: %s has no PIC, or AC, or AC_AS_PIC file", device.getName()))) {
                validates = false;
            }
        }
        return validates;
    }

    private boolean pdscDeviceHasPic(IDevice device) {
        Path picLoc = device.getDevicePICLocation();
        if (picLoc != null) {
            return processValidation(picLoc.toFile().exists(), String.format("Device: %s PIC file does not exist.", device.getName()));
        }
        return false;
    }

    private boolean pdscDeviceHasAc(IDevice device) {
        Path acLoc = device.getDeviceACLocation();
        if (acLoc != null) {
            return processValidation(acLoc.toFile().exists(), String.format("Device: %s AC file does not exist.", device.getName()));
        }
        return false;
    }

    private boolean pdscDeviceHasACAsPic(IDevice device) {
        // Make sure there is at least 1 usable ac - ac-as-pic file that exist.
        for (String acName : device.getUsableACs()) {
            // Returns on the first usable AC whose AC-as-PIC file exists. A missing file here is
            // not logged per AC.
            Path acAsPicLoc = device.getDeviceACAsPICLocation(acName);
            if (acAsPicLoc != null && acAsPicLoc.toFile().exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Log logging message if there is a validation failure.
     * @param validation        true || false
     * @param loggerMsgIfInvalid    extend logger message
     * @return the validation result
     */
    private boolean processValidation(Boolean validation, String loggerMsgIfInvalid) {
        // Failures are logged at INFO level, and the input is returned unchanged so calls can be
        // chained inside boolean expressions.
        if (!validation) {
            LOGGER.info(String.format("%s: %s", this.getClass().getSimpleName(), loggerMsgIfInvalid));
        }
        return validation;
    }
}
