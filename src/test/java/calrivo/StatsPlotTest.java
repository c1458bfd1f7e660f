/*
 * Tests that StatsPlot, built from command-line style arguments on files written to a temporary
 * directory, plots and handles the data as expected. Each test reads the graph's plotRows and
 * modelNames directly and compares them with values worked out here, often by running the same
 * DistributionBuilder on each model's sorted scores. Modal dialogs are answered by a polling
 * thread in answerDialogs while the action blocks on the test thread. Menu items are found by
 * their text and clicked, and mouse events are sent to the graph only after paint has laid it out
 * and set its scale factors.
 */
package calrivo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixmelio.ExampleFileFilter;

/**
 * Runs StatsPlot as its main does, on files written here. Needs an X display (xvfb-run).
 */
class StatsPlotTest {

	// nine columns: label, three values, observation count, three more, model number
	private static final String HEADINGS = "fam pp mahal score nobs c6 c7 c8 model\n";
	/**
	 * Eight rows in two alternating models of four. The nobs column is 4 on every model 1 row and
	 * 6 on every model 2 row, so chi squared degrees of freedom differ by model.
	 */
	private static final String DATA = HEADINGS
		+ "11 40 2.1 0.5 4 0 0 0 1\n"
		+ "12 10 5.0 -1.2 6 0 0 0 2\n"
		+ "13 70 0.8 1.4 4 0 0 0 1\n"
		+ "14 55 1.2 0.3 6 0 0 0 2\n"
		+ "15 20 3.9 -0.9 4 0 0 0 1\n"
		+ "16 90 0.2 2.2 6 0 0 0 2\n"
		+ "17 35 2.6 -0.1 4 0 0 0 1\n"
		+ "18 65 1.0 0.9 6 0 0 0 2\n";

	/**
	 * JUnit gives each test a new directory, so tests can reuse file names without clashing.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the file's path as a string, ready to pass as an -infile style argument.
	 */
	private String write(String strName, String strText) throws Exception {
		return Files.writeString(dir.resolve(strName), strText).toString();
	}

	/**
	 * Cell 1 holds the observed value and cell 2 the expected one, matching the graph's
	 * intXPlotColumnNo and intYPlotColumnNo.
	 */
	private static double cell(DistributionGraph graph, int intRow, int intCell) {
		return ((Double) ((Object[]) graph.plotRows.get(intRow))[intCell]).doubleValue();
	}

	private static Object label(DistributionGraph graph, int intRow) {
		return ((Object[]) graph.plotRows.get(intRow))[0];
	}

	private static JMenuItem menuItem(StatsPlot splot, String strText) {
		// Expects the menu bar to be the first component of the content pane.
		JMenuBar bar = (JMenuBar) splot.getContentPane().getComponent(0);
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				// Separators come back from getItem as null, so they are skipped.
				JMenuItem item = bar.getMenu(i).getItem(j);
				if (item != null && strText.equals(item.getText())) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + strText);
	}

	/**
	 * Sizes the window and paints the graph once, as the screen would.
	 */
	private static void paint(StatsPlot splot) {
		// Layout must run before painting so the graph has a real size; painting then sets xFactor
		// and yFactor, which getScreenPoint needs.
		splot.setSize(800, 600);
		splot.validate();
		DistributionGraph graph = splot.distGraph;
		graph.paint(new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	/**
	 * Runs action while every modal dialog that opens is answered in turn from answers, then
	 * closed: an option pane takes an Integer as its choice and anything else as its input, and
	 * another dialog has its button of that text pressed. Dialogs past the answers are just closed.
	 * Returns each dialog's title and, for an option pane, its message.
	 */
	private static List<Object> answerDialogs(Runnable action, Object... answers) throws Exception {
		List<Object> seen = new ArrayList<>();
		// A one-element array, so the lambda can update the count. The closer thread writes seen,
		// and join below makes those writes visible before it is returned.
		int[] intCount = {0};
		Thread closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JDialog d = (JDialog) w;
						// Answers go to dialogs in the order they are noticed; once they run out
						// the dialog is just closed.
						Object answer = intCount[0] < answers.length ? answers[intCount[0]] : null;
						intCount[0]++;
						seen.add(d.getTitle());
						// A dialog made by JOptionPane holds the pane as the first component of
						// its content pane.
						if (d.getContentPane().getComponent(0) instanceof JOptionPane) {
							JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
							seen.add(pane.getMessage());
							// An Integer is the chosen option of a confirm dialog; any other value
							// is the text typed into an input dialog.
							if (answer instanceof Integer) {
								pane.setValue(answer);
							} else {
								pane.setInputValue(answer);
							}
						} else if (answer != null) {
							press(d.getContentPane(), answer);
						}
						// Hiding a modal dialog lets its show call return on the thread running
						// the action.
						d.setVisible(false);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			// Runs on the test thread, which blocks at each modal dialog until the closer hides
			// it.
			action.run();
		} finally {
			// The interrupt ends the loop either at its check or through the InterruptedException
			// thrown by sleep.
			closer.interrupt();
			closer.join();
		}
		return seen;
	}

	/**
	 * Searches nested containers and clicks every button whose text matches.
	 */
	private static void press(Container parent, Object text) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				((JButton) c).doClick();
			} else if (c instanceof Container) {
				press((Container) c, text);
			}
		}
	}

	@Test
	void plotsEachTypeAgainstItsBuilderByModel() throws Exception {
		String strFile = write("percent_p.dat", DATA);
		String[] arTypes = {"normal", "chi", "internal"};
		for (int intType = 1; intType <= 3; intType++) {
			// Naming column 5 as the observation count makes chi squared read its degrees of
			// freedom from each model's first row: 4 for model 1 and 6 for model 2.
			DistributionGraph graph = new StatsPlot(new String[] {"-infile", strFile, "-plottype", arTypes[intType - 1], "-intObsCol", "5"}).distGraph;
			// Models are numbered in the order they first appear; row 11 is model 1.
			assertEquals(Arrays.asList("1", "2"), graph.modelNames);

			// each model's scores in order, through the plot type's builder
			List<Object[]> expected = new ArrayList<>();
			for (String strModel : new String[] {"1", "2"}) {
				ArrayList<Object[]> group = new ArrayList<>();
				double dblDegreesOfFreedom = 0;
				// Parses DATA again independently: cell 8 is the model, cell 3 the score, cell 4
				// the observation count.
				for (String strLine : DATA.substring(HEADINGS.length()).split("\n")) {
					String[] cells = strLine.split(" ");
					if (cells[8].equals(strModel)) {
						// Rows shaped {label, observed, expected}, so columns 1 and 2 match the
						// graph's own rows.
						group.add(new Object[] {cells[0], Double.valueOf(cells[3]), null});
						dblDegreesOfFreedom = Double.parseDouble(cells[4]);
					}
				}
				group.sort(Comparator.comparing(row -> (Double) row[1]));
				DistributionBuilder builder = intType == 1 ? new NormalDistributionBuilder()
					: intType == 2 ? new ChiSquaredDistributionBuilder(dblDegreesOfFreedom) : new InternalDistributionBuilder();
				assertTrue(builder.getTransformation(group, 1, 2, false));
				expected.addAll(group);
			}

			// plotRows holds the model groups one after another in modelNames order, as expected
			// does.
			assertEquals(expected.size(), graph.plotRows.size());
			for (int i = 0; i < expected.size(); i++) {
				assertEquals(expected.get(i)[0], label(graph, i));
				assertEquals((Double) expected.get(i)[1], cell(graph, i, 1), 1e-12);
				assertEquals((Double) expected.get(i)[2], cell(graph, i, 2), 1e-9, arTypes[intType - 1] + " row " + i);
			}
		}

		// a graph painted before its axis labels are set
		DistributionGraph bare = new DistributionGraph(new StatsPlot(new String[0]));
		bare.setSize(400, 300);
		bare.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	@Test
	void chiSquaredAsksOnceForDegreesOfFreedomWithoutObsColumn() throws Exception {
		String strFile = write("percent_p.dat", DATA);
		StatsPlot[] splot = new StatsPlot[1];
		// Without an observation column the chi squared plot asks for degrees of freedom, answered
		// 3. Two seen entries, one title and one message, show it asked once rather than once per
		// model.
		List<Object> seen = answerDialogs(() -> splot[0] = new StatsPlot(new String[] {"-infile", strFile, "-plottype", "chi"}), "3");

		assertEquals(2, seen.size(), seen.toString());
		ArrayList<Object[]> group = new ArrayList<>();
		// Model 1 scores 0.5, 1.4, -0.9 and -0.1 sorted, which are the first four plotted rows.
		for (double dblScore : new double[] {-0.9, -0.1, 0.5, 1.4}) {
			group.add(new Object[] {null, dblScore, null});
		}
		new ChiSquaredDistributionBuilder(3).getTransformation(group, 1, 2, false);
		for (int i = 0; i < group.size(); i++) {
			assertEquals((Double) group.get(i)[2], cell(splot[0].distGraph, i, 2), 1e-9);
		}
	}

	@Test
	void unreadableScoreOrModelIsReportedAndLeavesEmptyGraph() throws Exception {
		// bad.dat puts text in the score column of row 9 (row 0 is headings). one.dat adds a lone
		// model 3 row, which the builder cannot transform.
		String[] arFiles = {write("bad.dat", DATA + "19 50 1.0 abc 4 0 0 0 1\n"), write("one.dat", DATA + "19 50 1.0 0.6 4 0 0 0 3\n")};
		String[] arMessages = {"row 9 value abc is not a number", "expected values for model 3 could not be calculated"};
		for (int i = 0; i < arFiles.length; i++) {
			StatsPlot[] splot = new StatsPlot[1];
			String strFile = arFiles[i];
			// No answers are given, so the Read Error dialog is just closed.
			List<Object> seen = answerDialogs(() -> splot[0] = new StatsPlot(new String[] {"-infile", strFile}));

			assertEquals("Read Error", seen.get(0));
			assertTrue(seen.get(1).toString().contains(arMessages[i]), seen.toString());
			assertEquals(0, splot[0].distGraph.plotRows.size());
			// The output item stays disabled after an empty plot.
			assertFalse(splot[0].mOutputMX.isEnabled());
		}
	}

	@Test
	void plotsDifferenceOfTwoFilesMatchedByLabel() throws Exception {
		String strFile1 = write("one.dat", DATA);
		String strFile2 = write("two.dat", HEADINGS
			+ "18 60 1.5 0.4 6 0 0 0 2\n"
			+ "11 30 2.0 0.7 4 0 0 0 1\n"
			+ "13 70 0.5 1.0 4 0 0 0 1\n"
			+ "12 15 4.0 -1.0 6 0 0 0 2\n"
			+ "15 25 3.0 -1.4 4 0 0 0 1\n"
			+ "16 80 0.4 2.0 6 0 0 0 2\n"
			+ "17 45 2.2 0.2 4 0 0 0 1\n"
			+ "14 50 1.1 0.8 6 0 0 0 2\n");
		// The second file lists the same labels in another order, so rows have to be matched by
		// label.
		DistributionGraph graph = new StatsPlot(new String[] {"-diffile1", strFile1, "-diffile2", strFile2, "-plottype", "internal"}).distGraph;

		// score column 4 of file 1 less file 2, each model sorted
		String[] arLabels = {"14", "12", "16", "18", "17", "11", "13", "15"};
		// For example, label 14 is 0.3 - 0.8 = -0.5 and label 15 is -0.9 - (-1.4) = 0.5; each
		// model is ascending, model 2 first.
		double[] arDiffs = {-0.5, -0.2, 0.2, 0.5, -0.3, -0.2, 0.4, 0.5};
		assertEquals(Arrays.asList("2", "1"), graph.modelNames);
		assertEquals(8, graph.plotRows.size());
		for (int i = 0; i < arLabels.length; i++) {
			assertEquals(arLabels[i], label(graph, i));
			assertEquals(arDiffs[i], cell(graph, i, 1), 1e-12);
		}
	}

	@Test
	void cancelledDifferenceFileDialogsEndTheAction() throws Exception {
		StatsPlot splot = new StatsPlot(new String[0]);
		// With no answers both file dialogs close without a choice. seen holds only their titles,
		// so neither was an option pane.
		List<Object> seen = answerDialogs(() -> menuItem(splot, "Open Diffence Files").doClick());

		assertEquals(Arrays.asList("Open Difference File 1", "Open Difference File 2"), seen);
		assertEquals(0, splot.distGraph.plotRows.size());
	}

	@Test
	void columnMappingAfterInfileStartReplotsFromTheNewScoreColumn() throws Exception {
		StatsPlot splot = new StatsPlot(new String[] {"-infile", write("percent_p.dat", DATA)});
		// The answers are taken in dialog order: a button press, a yes, then three typed values.
		List<Object> seen = answerDialogs(() -> menuItem(splot, "Select Plot Type").doClick(), "OK", JOptionPane.YES_OPTION, "3", "1", "9");

		assertTrue(seen.contains("Enter the file column of the \ndata to plot (1-9)"), seen.toString());
		String[] arLines = DATA.split("\n");
		assertEquals(8, splot.distGraph.plotRows.size());
		for (int i = 0; i < 8; i++) {
			// labels 11..18 stand on lines 1..8; column 3 is mahal
			String[] cells = arLines[Integer.parseInt((String) label(splot.distGraph, i)) - 10].split(" ");
			assertEquals(Double.parseDouble(cells[2]), cell(splot.distGraph, i, 1), 1e-12);
		}
	}

	@Test
	void selectAllThenOutputWritesExclusionScript() throws Exception {
		StatsPlot splot = new StatsPlot(new String[] {"-infile", write("percent_p.dat", DATA)});
		// The item stays disabled until something is selected.
		assertFalse(splot.mOutputMX.isEnabled());
		menuItem(splot, "Select All").doClick();
		assertTrue(splot.mOutputMX.isEnabled());

		File outfile = dir.resolve("exclude.txt").toFile();
		splot.distGraph.outputMXScript(outfile, "fam");
		// Plotted order is model 1 by score (15 at -0.9, 17, 11, 13 at 1.4), then model 2 (12 at
		// -1.2, 14, 18, 16 at 2.2).
		assertEquals(Arrays.asList("Select if fam <> 15 ;", "Select if fam <> 17 ;", "Select if fam <> 11 ;",
			"Select if fam <> 13 ;", "Select if fam <> 12 ;", "Select if fam <> 14 ;", "Select if fam <> 18 ;",
			"Select if fam <> 16 ;"), Files.readAllLines(outfile.toPath()));
	}

	@Test
	void clicksToggleSelectionAndHoverShowsPointInfo() throws Exception {
		StatsPlot splot = new StatsPlot(new String[] {"-infile", write("percent_p.dat", DATA)});
		paint(splot);
		DistributionGraph graph = splot.distGraph;
		// Row 2 is label 11, whose score is 0.5.
		Point p = graph.getScreenPoint(2);

		// A click 2 pixels off the point still selects it, because findPoint accepts any distance
		// up to PLOT_POINT_SIZE.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y + 2, 1, false));
		assertTrue(splot.mOutputMX.isEnabled());
		File outfile = dir.resolve("exclude.txt").toFile();
		graph.outputMXScript(outfile, "id");
		assertEquals(Arrays.asList("Select if id <> 11 ;"), Files.readAllLines(outfile.toPath()));

		// Clicking the same point again toggles it off, so nothing is selected.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false));
		assertFalse(splot.mOutputMX.isEnabled());

		menuItem(splot, "Select All").doClick();
		// A click away from every point clears the whole selection.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
		assertFalse(splot.mOutputMX.isEnabled());
		graph.outputMXScript(outfile, "id");
		assertEquals(0, Files.readAllLines(outfile.toPath()).size());

		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
		// The info window is the first window owned by the StatsPlot frame.
		InfoWindow info = (InfoWindow) splot.getOwnedWindows()[0];
		assertTrue(info.isVisible());
		// The label text has a space on each side of the info string.
		assertEquals(" 11: observed 0.500, expected " + new java.text.DecimalFormat("0.000").format(cell(graph, 2, 2)) + " ",
			info.label.getText());
		// Moving the pointer off every point hides the window.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false));
		assertFalse(info.isVisible());
		splot.dispose();
	}

	@Test
	void savesPlotAsJpegOfTheGraphsSize() throws Exception {
		StatsPlot splot = new StatsPlot(new String[] {"-infile", write("percent_p.dat", DATA)});
		paint(splot);
		String strFile = dir.resolve("plot.jpg").toString();
		// Goes through the JPEG encoder, which writes the image with javax.imageio.
		splot.distGraph.produceBitMap(strFile);

		BufferedImage image = ImageIO.read(new File(strFile));
		assertEquals(splot.distGraph.getWidth(), image.getWidth());
		assertEquals(splot.distGraph.getHeight(), image.getHeight());

		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("jpg");
		// The extension matches in any case, directories are always accepted, and other extensions
		// are rejected.
		assertTrue(filter.accept(dir.resolve("PLOT.JPG").toFile()));
		assertTrue(filter.accept(dir.toFile()));
		assertFalse(filter.accept(dir.resolve("percent_p.dat").toFile()));
	}

	@Test
	void helpPageAndLogoLoadBesideTheClass() throws Exception {
		StatsPlot splot = new StatsPlot(new String[0]);
		assertTrue(new ImageIcon(splot.img).getIconWidth() > 0);
		JEditorPane page = new JEditorPane(StatsPlot.class.getResource("help1.html"));
		// help1.html must be found as a resource beside the StatsPlot class.
		assertTrue(new String(page.getPage().openStream().readAllBytes()).contains("-intScoreCol"));
	}

	@Test
	void normalBuilderLeavesHeadingsOutOfMeanAndVariance() {
		double[] arScores = {-1.0, 0.2, 0.7, 2.5, 4.0};
		ArrayList<Object[]> withHeadings = new ArrayList<>();
		ArrayList<Object[]> dataOnly = new ArrayList<>();
		withHeadings.add(new Object[] {"fam", "score", "expected"});
		for (double dblScore : arScores) {
			withHeadings.add(new Object[] {"x", dblScore, null});
			dataOnly.add(new Object[] {"x", dblScore, null});
		}
		// The three-argument call with a headings row must give the same values as the
		// four-argument call with false on the data alone. withHeadings is offset by one to allow
		// for its headings row.
		assertTrue(new NormalDistributionBuilder().getTransformation(withHeadings, 1, 2));
		assertTrue(new NormalDistributionBuilder().getTransformation(dataOnly, 1, 2, false));
		for (int i = 0; i < arScores.length; i++) {
			assertEquals((Double) dataOnly.get(i)[2], (Double) withHeadings.get(i + 1)[2], 1e-12);
		}
	}
}
