/*
 * Holds one device's settings in public mutable fields. The full constructor copies its twelve
 * arguments into the matching fields. The no-argument constructor leaves the strings and the array
 * null and the ints zero until they are assigned.
 */
package _dasPackage;

/**
 * Device information struct: one device_info block of the meter configuration file.
 */
public class DeviceInfo {
	public String device_id;
	public String pgo_id;
	public String version;
	public String product_number;
	public String device_folder;
	public String device_description;
	public int state;
	public int polling_rate;
	public String polling_since;
	public int total_polls;
	public int bad_polls;
	/**
	 * The array reference is stored as passed, so the caller and this object share one array.
	 * Entries may be null, and the example skips those.
	 */
	public String[] device_contact_emails;

	public DeviceInfo () {
	}

	public DeviceInfo (String device_id, String pgo_id, String version,
			String product_number, String device_folder, String device_description,
			int state, int polling_rate, String polling_since,
			int total_polls, int bad_polls, String[] device_contact_emails) {
		this.device_id = device_id;
		this.pgo_id = pgo_id;
		this.version = version;
		this.product_number = product_number;
		this.device_folder = device_folder;
		this.device_description = device_description;
		this.state = state;
		this.polling_rate = polling_rate;
		this.polling_since = polling_since;
		this.total_polls = total_polls;
		this.bad_polls = bad_polls;
		this.device_contact_emails = device_contact_emails;
	}
}
