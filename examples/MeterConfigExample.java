/*
 * Points the configuration handler at the file named by the first argument, reads the meter block
 * into a MeterInfo and the device list into a DeviceInfoSequenceHolder, then prints one line for
 * the meter and one per device. Each read returns a status that is checked against MTR_OK and
 * writes error text into a StringBuffer. Any other status prints that text and ends the program
 * with exit code 1, so the device read runs only after the meter read succeeds.
 */
import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;
import allaVik.MeterConfigFileHandler;

/**
 * Reads a meter configuration file and prints the meter and its devices.
 * Run: java -cp "target/classes:target/lib/*" examples/MeterConfigExample.java conf/meter.xml
 */
public class MeterConfigExample {
	public static void main(String[] args) {
		new MeterConfigFileHandler("dev");
		// With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any file is
		// read.
		MeterConfigFileHandler.setDefaultPath(args[0]);

		StringBuffer statusX = new StringBuffer("");
		MeterInfo mtrInfo = new MeterInfo();
		long status = MeterConfigFileHandler.getMeterInfo(mtrInfo, statusX);
		if (status != MeterConfigFileHandler.MTR_OK) {
			System.out.println("getMeterInfo error " + status + ": " + statusX);
			System.exit(1);
		}
		System.out.println("meter " + mtrInfo.meter_id + " version " + mtrInfo.version
			+ " host " + mtrInfo.host_name + "." + mtrInfo.domain_name
			+ " ip " + mtrInfo.ip_address + " proxy " + mtrInfo.http_proxy_url + ":" + mtrInfo.http_proxy_port);

		// A fresh buffer keeps text from the meter read out of the device error message.
		statusX = new StringBuffer("");
		DeviceInfoSequenceHolder devices = new DeviceInfoSequenceHolder();
		status = MeterConfigFileHandler.getAllDevicesInfo(devices, statusX);
		if (status != MeterConfigFileHandler.MTR_OK) {
			System.out.println("getAllDevicesInfo error " + status + ": " + statusX);
			System.exit(1);
		}
		for (DeviceInfo dev : devices.value) {
			StringBuilder emails = new StringBuilder();
			// Null entries are skipped, but the array itself must not be null.
			for (String email : dev.device_contact_emails)
				if (email != null)
					emails.append(" ").append(email);
			// Each address carries a leading space, so emails "a@x" and "b@y" give "device d1
			// (pump): a@x b@y".
			System.out.println("device " + dev.device_id + " (" + dev.device_description + "):" + emails);
		}
	}
}
