/*
 * Checks SV.url against temporary files: the extension picks JSON or SON reading, and other
 * extensions or missing files give null. It also drives SV.askFile's file chooser. askFile runs on
 * a separate thread while the test polls for the shown dialog and approves a file on the Swing
 * event thread.
 */
package spark.data;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates the file under the rule's temporary folder, which is removed after each test.
	 */
	private File file(String name, String text) throws IOException
	{
		File f = folder.newFile(name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void urlPicksTheReaderByExtension() throws IOException
	{
		String json = file("a.json", "{\"k\":[1,2.5]}").toURI().toString();
		assertEquals(2.5, SV.url(json).get("k").get(1).getDouble(), 0);
		String son = file("a.son", "{k:word}").toURI().toString();
		assertEquals("word", SV.url(son).get("k").getString());
		assertNull(SV.url(file("a.txt", "{k:1}").toURI().toString()));
		assertNull(SV.url(new File(folder.getRoot(), "none.son").toURI().toString()));
	}

	/**
	 * Polls every 50 ms until a showing JDialog holds a JFileChooser; there is no limit here, so
	 * the test's timeout ends a hang.
	 */
	private JFileChooser openChooser() throws InterruptedException
	{
		while (true)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JFileChooser)
							return (JFileChooser) c;
			Thread.sleep(50);
		}
	}

	@Test(timeout = 30000)
	public void askFileReadsTheChosenFile() throws Exception
	{
		File f = file("pick.son", "{x:5}");
		// askFile blocks until the dialog closes, so it runs in a FutureTask on its own thread.
		FutureTask<SV> ask = new FutureTask<SV>(() -> SV.askFile());
		new Thread(ask).start();
		JFileChooser fc = openChooser();
		// Selecting and approving happen on the event dispatch thread, where Swing components must
		// be touched.
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		assertEquals(5, ask.get(20, TimeUnit.SECONDS).get("x").getLong());
	}
}
