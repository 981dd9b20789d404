/*
 * Writes record 3 named notes after the app starts, with the store rooted at the temporary
 * directory given in the rms property, and reads the file back from the folder and name Engine
 * gives for it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class RecordWriterTest {
	@Test
	public void storesARecordOnceTheAppHasStarted() throws IOException {
		File rms = Files.createTempDirectory("rms").toFile();
		System.setProperty("rms", rms.getPath());
		MainApp.staticSuperCleaningRoutine();
		new MainApp().startApp();
		RecordWriter record = RecordWriter.create(3, "notes");
		record.writeInt(0x01020304);
		record.write(new byte[] { 5, 6 });
		record.close();
		File file = new File(new File(rms, Engine.storeName(3)), Engine.recordName(3, "notes"));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, Files.readAllBytes(file.toPath()));
	}
}
