/*
 * Tests the static API of MeterConfigFileHandler against a fresh copy of conf/meter.xml and
 * conf/meter.dtd. Each call to sample writes that copy, edited by regex pairs, into a new
 * temporary folder and sets the handler's default path to it, so sample must run before any
 * handler call in a test. Read and write methods return 0 on success and a negative code on
 * failure, and the helpers pass the status buffer as the assertion message, so a failing code
 * shows the handler's own text.
 */
package allaVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;

public class MeterConfigFileHandlerTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so no test sees
	 * another's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies conf/meter.xml (each pair: a pattern and its replacement) and meter.dtd to a new folder and points the library at it. */
	private String sample(String... replace) throws Exception {
		// A distinct folder per call lets one test call sample several times; Files.copy onto an
		// existing meter.dtd would throw instead.
		File dir = tmp.newFolder();
		Files.copy(Paths.get("conf/meter.dtd"), dir.toPath().resolve("meter.dtd"));
		String xml = new String(Files.readAllBytes(Paths.get("conf/meter.xml")), "UTF-8");
		// Arguments are taken in pairs, and the first of each pair is a regex. For example,
		// "(?s)<devices_info>.*</devices_info>" uses DOTALL to match across lines. An odd number
		// of arguments ends in ArrayIndexOutOfBoundsException on replace[i + 1].
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replaceAll(replace[i], replace[i + 1]);
		Path path = dir.toPath().resolve("meter.xml");
		Files.write(path, xml.getBytes("UTF-8"));
		new MeterConfigFileHandler("test");
		xmlFH.initialize();
		// The default path is static, so every later handler call reads this copy until the next
		// sample or setDefaultPath.
		MeterConfigFileHandler.setDefaultPath(path.toString());
		// The path is returned so a test can build sibling paths in the same folder, as the copy
		// test does.
		return path.toString();
	}

	private static MeterInfo meterInfo() {
		MeterInfo mtrInfo = new MeterInfo();
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.getMeterInfo(mtrInfo, statusX));
		return mtrInfo;
	}

	/** The devices of the file by id, through getAllDevicesInfo. */
	private static TreeMap<String, DeviceInfo> devices() {
		DeviceInfoSequenceHolder holder = new DeviceInfoSequenceHolder();
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.getAllDevicesInfo(holder, statusX));
		// A TreeMap sorts by id, so keySet().toString() is stable, such as "[DEV-01, DEV-02]"; a
		// repeated id would keep only the last device.
		TreeMap<String, DeviceInfo> devices = new TreeMap<String, DeviceInfo>();
		for (DeviceInfo dev : holder.value)
			devices.put(dev.device_id, dev);
		return devices;
	}

	private static DeviceInfo deviceInfo(String devID) {
		DeviceInfo devInfo = new DeviceInfo();
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.getDeviceInfo(devID, devInfo, statusX));
		return devInfo;
	}

	@Test
	public void getMeterInfoReadsTheFileOrFailsOnAMissingOne() throws Exception {
		sample();
		MeterInfo mtrInfo = meterInfo();
		assertEquals("MTR-0001", mtrInfo.meter_id);
		assertEquals("http://proxy.example.org", mtrInfo.http_proxy_url);
		assertEquals("meter01@example.org", mtrInfo.smtp_sender);
		assertEquals(3128, mtrInfo.http_proxy_port);
		assertEquals(1, mtrInfo.transportor_protocol);

		// Every "3128" in the file is blanked, yet getMeterInfo still returns 0 and keeps the
		// protocol at 1.
		sample("3128", "");
		assertEquals(1, meterInfo().transportor_protocol);

		// A path to a file that does not exist yields -102.
		MeterConfigFileHandler.setDefaultPath(tmp.getRoot() + "/none.xml");
		assertEquals(-102, MeterConfigFileHandler.getMeterInfo(new MeterInfo(), new StringBuffer("")));
	}

	@Test
	public void setMeterIdWritesTheNewIdOrRefusesNull() throws Exception {
		sample();
		assertEquals(0, MeterConfigFileHandler.setMeterId("MTR-0002", new StringBuffer("")));
		assertEquals("MTR-0002", meterInfo().meter_id);
		// A null id is refused with -103.
		assertEquals(-103, MeterConfigFileHandler.setMeterId(null, new StringBuffer("")));
	}

	@Test
	public void addDeviceWritesItOrRefusesADuplicateAndNull() throws Exception {
		sample();
		DeviceInfo devInfo = new DeviceInfo("DEV-03", "PGO-03", "0.9", "P-300", "/var/opt/meter/dev03",
				"hall scanner", 1, 30, "2026-03-01", 0, 0, new String[] { "hall@example.org" });
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.addDevice(devInfo, statusX));
		TreeMap<String, DeviceInfo> devices = devices();
		// The new device sits beside the two in the sample rather than replacing them.
		assertEquals("[DEV-01, DEV-02, DEV-03]", devices.keySet().toString());
		assertEquals("hall scanner", devices.get("DEV-03").device_description);
		assertEquals("hall@example.org", devices.get("DEV-03").device_contact_emails[0]);
		// The second address of DEV-01 is checked to show that existing devices survive the write
		// intact.
		assertEquals("dev01@example.org", devices.get("DEV-01").device_contact_emails[1]);

		// Adding the same id again gives -110, and a null device gives -103.
		assertEquals(-110, MeterConfigFileHandler.addDevice(devInfo, new StringBuffer("")));
		assertEquals(-103, MeterConfigFileHandler.addDevice(null, new StringBuffer("")));

		devInfo.device_id = "DEV-04";
		// Eleven addresses are written, and index 10 is read back, so no limit of ten applies.
		devInfo.device_contact_emails = new String[11];
		Arrays.fill(devInfo.device_contact_emails, "eleventh@example.org");
		assertEquals(0, MeterConfigFileHandler.addDevice(devInfo, new StringBuffer("")));
		assertEquals("eleventh@example.org", deviceInfo("DEV-04").device_contact_emails[10]);
	}

	@Test
	public void deleteDeviceRemovesOnlyThatDeviceOrRefusesAnUnknownId() throws Exception {
		sample();
		assertEquals(0, MeterConfigFileHandler.deleteDevice("DEV-01", new StringBuffer("")));
		assertEquals("[DEV-02]", devices().keySet().toString());
		// After the first delete the id is unknown, so the second delete gives -104.
		assertEquals(-104, MeterConfigFileHandler.deleteDevice("DEV-01", new StringBuffer("")));
	}

	@Test
	public void modifyDeviceInfoWritesTheChangesOrRefusesAnUnknownId() throws Exception {
		sample();
		DeviceInfo devInfo = deviceInfo("DEV-01");
		devInfo.device_description = "moved printer";
		devInfo.polling_rate = 120;
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.modifyDeviceInfo(devInfo, statusX));
		assertEquals("moved printer", deviceInfo("DEV-01").device_description);
		assertEquals(120, deviceInfo("DEV-01").polling_rate);
		assertEquals("[DEV-01, DEV-02]", devices().keySet().toString());

		devInfo.pgo_id = null;
		// A null pgo_id gives -100, and the next line shows the file still holds the earlier
		// successful write.
		assertEquals(-100, MeterConfigFileHandler.modifyDeviceInfo(devInfo, new StringBuffer("")));
		assertEquals("moved printer", deviceInfo("DEV-01").device_description);

		devInfo.device_id = "DEV-09";
		assertEquals(-104, MeterConfigFileHandler.modifyDeviceInfo(devInfo, new StringBuffer("")));
	}

	@Test
	public void getAllDevicesInfoListsTheDevicesOrReportsNone() throws Exception {
		sample();
		TreeMap<String, DeviceInfo> devices = devices();
		assertEquals("[DEV-01, DEV-02]", devices.keySet().toString());
		assertEquals(300, devices.get("DEV-02").polling_rate);

		// An empty devices_info element makes getAllDevicesInfo return -103 and end the status
		// with "No DevInfo".
		sample("(?s)<devices_info>.*</devices_info>", "<devices_info/>");
		StringBuffer statusX = new StringBuffer("");
		assertEquals(-103, MeterConfigFileHandler.getAllDevicesInfo(new DeviceInfoSequenceHolder(), statusX));
		assertTrue(statusX.toString().endsWith("No DevInfo"));
	}

	@Test
	public void getDeviceInfoFillsAKnownDeviceOrRefusesAnUnknownId() throws Exception {
		sample();
		DeviceInfo devInfo = deviceInfo("DEV-02");
		assertEquals("lab copier", devInfo.device_description);
		assertEquals("1.3", devInfo.version);
		assertEquals(40, devInfo.total_polls);
		assertEquals("lab@example.org", devInfo.device_contact_emails[0]);
		assertEquals(-104, MeterConfigFileHandler.getDeviceInfo("DEV-09", new DeviceInfo(), new StringBuffer("")));
	}

	@Test
	public void fieldGettersReadTheFile() throws Exception {
		sample();
		assertEquals("MTR-0001", MeterConfigFileHandler.getMeterId());
		assertEquals("meter01", MeterConfigFileHandler.getHostname());
		assertEquals("127.0.0.54", MeterConfigFileHandler.getSecondaryDns());
		assertEquals("3128", MeterConfigFileHandler.getHttpProxyPort());
		assertEquals("meter01@example.org", MeterConfigFileHandler.getEmailSender());

		// With an XML comment inside host_name, the getter still returns only the text "meter01".
		sample("meter01</host_name>", "meter01<!-- main --></host_name>");
		assertEquals("meter01", MeterConfigFileHandler.getHostname());

		// A port of "0" makes getHttpProxyPort return null rather than "0".
		sample("3128", "0");
		assertNull(MeterConfigFileHandler.getHttpProxyPort());
	}

	@Test
	public void copyXmlFileToWritesACopyThatReadsBackTheSame() throws Exception {
		String path = sample();
		String copy = path.replace("meter.xml", "copy.xml");
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.copyXmlFileTo(copy, statusX));
		// The handler is pointed at the copy and initialized again before reading, so the values
		// below come from the copy.
		MeterConfigFileHandler.setDefaultPath(copy);
		xmlFH.initialize();
		assertEquals("MTR-0001", MeterConfigFileHandler.getMeterId());
		assertEquals(3128, meterInfo().http_proxy_port);
		assertEquals("[DEV-01, DEV-02]", devices().keySet().toString());
	}

	@Test
	public void setMeterInfoWritesTheMeterAndKeepsTheFilesOwnDevices() throws Exception {
		sample();
		MeterInfo mtrInfo = meterInfo();
		// The file is copied again with DEV-01 renamed DEV-09, while mtrInfo still holds values
		// read from the first copy. The result "[DEV-02, DEV-09]" shows that setMeterInfo writes
		// the meter fields and keeps the device list already in the file.
		sample("DEV-01", "DEV-09");
		mtrInfo.host_name = "meter02";
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.setMeterInfo(mtrInfo, statusX));
		assertEquals("meter02", meterInfo().host_name);
		assertEquals("[DEV-02, DEV-09]", devices().keySet().toString());

		mtrInfo.meter_id = null;
		// A null meter_id is refused with -103.
		assertEquals(-103, MeterConfigFileHandler.setMeterInfo(mtrInfo, new StringBuffer("")));
	}

	@Test
	public void getVersionReturnsTheMeterVersionNotADevices() throws Exception {
		sample();
		// The sample's devices carry their own versions, such as "1.3" for DEV-02, but getVersion
		// returns the meter's version.
		assertEquals("2.1", MeterConfigFileHandler.getVersion());
	}
}
