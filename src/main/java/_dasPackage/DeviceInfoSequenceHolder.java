package _dasPackage;

/**
 * Holder of a DeviceInfo sequence, filled by MeterConfigFileHandler.getAllDevicesInfo.
 */
public class DeviceInfoSequenceHolder {
	public DeviceInfo[] value;

	public DeviceInfoSequenceHolder () {
	}
}
