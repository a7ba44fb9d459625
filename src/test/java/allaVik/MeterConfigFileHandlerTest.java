package allaVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;

public class MeterConfigFileHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies conf/meter.xml (each pair of texts replaced) and meter.dtd to a new folder and points the library at it. */
	private String sample(String... replace) throws Exception {
		File dir = tmp.newFolder();
		Files.copy(Paths.get("conf/meter.dtd"), dir.toPath().resolve("meter.dtd"));
		String xml = new String(Files.readAllBytes(Paths.get("conf/meter.xml")), "UTF-8");
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replace(replace[i], replace[i + 1]);
		Path path = dir.toPath().resolve("meter.xml");
		Files.write(path, xml.getBytes("UTF-8"));
		new MeterConfigFileHandler("test");
		xmlFH.initialize();
		MeterConfigFileHandler.setDefaultPath(path.toString());
		return path.toString();
	}

	private static MeterInfo meterInfo() {
		MeterInfo mtrInfo = new MeterInfo();
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.getMeterInfo(mtrInfo, statusX));
		return mtrInfo;
	}

	/** The ids of the devices in the file, sorted. */
	private static String deviceIds() {
		DeviceInfoSequenceHolder holder = new DeviceInfoSequenceHolder();
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.getAllDevicesInfo(holder, statusX));
		TreeSet<String> ids = new TreeSet<String>();
		for (DeviceInfo dev : holder.value)
			ids.add(dev.device_id);
		return ids.toString();
	}

	@Test
	public void setMeterInfoWritesTheMeterAndKeepsTheFilesOwnDevices() throws Exception {
		sample();
		MeterInfo mtrInfo = meterInfo();
		sample("DEV-01", "DEV-09");
		mtrInfo.host_name = "meter02";
		StringBuffer statusX = new StringBuffer("");
		assertEquals(statusX.toString(), 0, MeterConfigFileHandler.setMeterInfo(mtrInfo, statusX));
		assertEquals("meter02", meterInfo().host_name);
		assertEquals("[DEV-02, DEV-09]", deviceIds());

		mtrInfo.meter_id = null;
		assertEquals(-103, MeterConfigFileHandler.setMeterInfo(mtrInfo, new StringBuffer("")));
	}

	@Test
	public void getVersionReturnsTheMeterVersionNotADevices() throws Exception {
		sample();
		assertEquals("2.1", MeterConfigFileHandler.getVersion());
	}
}
