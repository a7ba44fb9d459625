package allaVik;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

	@Test
	public void getVersionReturnsTheMeterVersionNotADevices() throws Exception {
		sample();
		assertEquals("2.1", MeterConfigFileHandler.getVersion());
	}
}
