package com.microchip.packslib.packutilities;

import com.microchip.crownking.io.OperationToken;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.parsers.PackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Collects devices from installed device packs and, for each newly added device, the latest tool
 * packs compatible with this client's component ID and version. Both lists keep insertion order
 * without duplicates.
 */
public class DeviceToolSupportManagerHelper {

	private final List<IDevice> devices = new ArrayList<>();

	private final List<PackContext> toolsContexts = new ArrayList<>();

	protected static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

	/**
	 *  An instance of PackManager used to look up packs.
	 */
	protected IPackManager packManager = PackManager.getInstance();

	/**
	 *  Our own component ID. Used when looking up compatible tool packs.
	 */
	protected String componentId;

	/**
	 *  Our own component version. Used when looking up compatible tool packs.
	 */
	protected String componentVersion;


	/**
	 * @param clientComponentId the component ID of the client, used for tool compatibility
	 * calculations.
	 *
	 * @param clientComponentVersion the component version of the client, used for tool compatibility
	 * calculations.
	 *
	 */
	public DeviceToolSupportManagerHelper(String clientComponentId, String clientComponentVersion) {
		componentId = clientComponentId;
		componentVersion = clientComponentVersion;
	}

	/**
	 *  Adds the devices from a pack
	 *
	 *  @param context The device pack context to add
	 */
	public void addDevices(PackContext context) {
		// Delegates with a new token that no caller holds.
		addDevices(context, new OperationToken());
	}

	/**
	 *  Adds the devices from a pack
	 *
	 *  @param context The device pack context to add
	 *  @param cancel A cancelation token
	 */
	public void addDevices(PackContext context, OperationToken cancel) {
		IPackRelease packRelease = packManager.getPackReleaseFromAllPacks(context.getPackName(), context.getPackVendor(), context.getPackVersion());
		// Cancellation is checked only after the pack lookup and before any device is added.
		if (cancel != null) {
			cancel.throwIfSet();
		}

		// When the pack is not installed, nothing is added before the exception.
		if (!packRelease.isInstalled()) {
			throw new RuntimeException(String.format("Device pack %s is not installed.", packRelease.getName()));
		}

		addDevicesByPackRelease(packRelease);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<IDevice> getDevices() {
		return devices;
	}

	protected void addDevicesByPackRelease(IPackRelease packRelease) {
		for (IDevice device : packRelease.getDevices()) {
			// Devices already held (by equals) are skipped, so their tool packs are not looked up
			// again.
			if (devices.contains(device)) {
				continue;
			}			
			devices.add(device);
			addToolsContext(device);
		}
	}

	private void addToolsContext(IDevice device) {
		List<PackContext> tools = packManager.getLatestCompatibleToolPacks(device.getName(), componentId, componentVersion);
		for (PackContext toolContext : tools) {
			if (toolsContexts.contains(toolContext)) {
				continue;
			}
			toolsContexts.add(toolContext);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<PackContext> getKnownToolsContexts() {		
		return toolsContexts;
	}
}
