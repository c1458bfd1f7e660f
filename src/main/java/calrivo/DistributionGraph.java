package calrivo;

import wellavex.Input;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
*  Q-Q plot of one data column against a normal, chi squared or internal distribution, with one
*  colour per model. Points can be selected and written out as an MX exclusion script.
*/
public class DistributionGraph extends BasicGraph implements ActionListener {

	// Cells of the graph's own rows (observed and expected are intXPlotColumnNo and intYPlotColumnNo)
	private static final int LABEL_CELL = 0;
	private static final int GROUP_CELL = 3;
	private static final int SELECTED_CELL = 4;
	private static final int OBS_COUNT_CELL = 5;
	private static final int ROW_CELL_COUNT = 6;

	private static final int TICK_COUNT = 10;
	private static final Color[] MODEL_COLOURS = {Color.red, new Color(0, 150, 0), Color.magenta,
		Color.orange, Color.cyan, Color.darkGray};
	private static final Color SELECTED_POINT_COLOUR = Color.black;

	private static final DecimalFormat TICK_FORMAT = new DecimalFormat("0.0");
	private static final DecimalFormat INFO_FORMAT = new DecimalFormat("0.000");

	/**
	 * Owner of the dialogs and of the info window
	 */
	private StatsPlot parent;
	private InfoWindow infoWindow;

	/**
	 * Listeners told of selection changes
	 */
	private ArrayList actionListeners = new ArrayList();

	/**
	 * Plotted rows in plotted order: model groups in turn, each sorted by observed value
	 */
	ArrayList plotRows = new ArrayList();

	/**
	 * Model number of each group, in group order
	 */
	ArrayList modelNames = new ArrayList();
	private boolean blnShowLegend = false;

	// Data ranges
	private double dblXMin, dblXMax, dblYMin, dblYMax;

	public DistributionGraph(StatsPlot parent) {
		this.parent = parent;
		intXPlotColumnNo = 1;
		intYPlotColumnNo = 2;
		infoWindow = new InfoWindow(parent, "");

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				pointClicked(e.getPoint());
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				showPointInfo(e.getPoint());
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	private void fireAction(String strCommand) {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, strCommand);
		for (int i = 0; i < actionListeners.size(); i++) {
			((ActionListener) actionListeners.get(i)).actionPerformed(e);
		}
	}

	/**
	 * Plots fileArray (row 0 headings, then rows of String cells). Column numbers are one-based
	 * file columns; -1 for intObsCol or intModelCol means none. Plot type 1 is normal, 2 chi
	 * squared and 3 internal. Chi squared degrees of freedom come from the observation count
	 * column on each model's first row, or are asked for once when there is none. A row that
	 * can't be read is reported and leaves the graph empty.
	 */
	public void buildAndDisplayPlot(ArrayList fileArray, int intInfoCol, int intScoreCol, int intObsCol, int intModelCol, int intPlotType) {
		plotRows = new ArrayList();
		modelNames = new ArrayList();
		ArrayList groups = new ArrayList();
		blnShowLegend = (intModelCol > 0);
		String strError = null;

		float flDegreesOfFreedom = 1f;
		if (intPlotType == 2 && intObsCol < 1) {
			flDegreesOfFreedom = Input.getUserInputFloat("Enter the degrees of freedom for the chi squared distribution",
				flDegreesOfFreedom, Float.MIN_VALUE, Float.MAX_VALUE, parent);
		}

		// Read the rows into their model groups
		int intRow = 1;
		String strText = null;
		try {
			for (intRow = 1; intRow < fileArray.size(); intRow++) {
				Object[] objFileRow = (Object[]) fileArray.get(intRow);
				Object[] objRow = new Object[ROW_CELL_COUNT];
				objRow[LABEL_CELL] = objFileRow[intInfoCol - 1];
				strText = (String) objFileRow[intScoreCol - 1];
				objRow[intXPlotColumnNo] = new Double(strText);
				objRow[SELECTED_CELL] = Boolean.FALSE;
				if (intPlotType == 2 && intObsCol > 0) {
					strText = (String) objFileRow[intObsCol - 1];
					objRow[OBS_COUNT_CELL] = new Double(strText);
				}
				String strModel = (intModelCol > 0) ? String.valueOf(objFileRow[intModelCol - 1]) : "";
				int intGroup = modelNames.indexOf(strModel);
				if (intGroup < 0) {
					intGroup = modelNames.size();
					modelNames.add(strModel);
					groups.add(new ArrayList());
				}
				objRow[GROUP_CELL] = new Integer(intGroup);
				((ArrayList) groups.get(intGroup)).add(objRow);
			}
		}
		catch (Exception e) {
			strError = "row " + intRow + " value " + strText + " is not a number";
		}

		// Sort each group and fill in its expected values
		for (int i = 0; i < groups.size() && strError == null; i++) {
			ArrayList group = (ArrayList) groups.get(i);
			Collections.sort(group, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Double) ((Object[]) o1)[intXPlotColumnNo]).compareTo((Double) ((Object[]) o2)[intXPlotColumnNo]);
				}
			});

			boolean blnBuilt = false;
			try {
				DistributionBuilder builder = new InternalDistributionBuilder();
				if (intPlotType == 1) {
					builder = new NormalDistributionBuilder();
				}
				if (intPlotType == 2) {
					double dblDegreesOfFreedom = flDegreesOfFreedom;
					if (intObsCol > 0) {
						dblDegreesOfFreedom = ((Double) ((Object[]) group.get(0))[OBS_COUNT_CELL]).doubleValue();
					}
					builder = new ChiSquaredDistributionBuilder(dblDegreesOfFreedom);
				}
				blnBuilt = builder.getTransformation(group, intXPlotColumnNo, intYPlotColumnNo, false);
			}
			catch (Exception e) {
				// The distributions refuse a zero variance (e.g. a model with one row) or zero
				// degrees of freedom.
			}
			if (blnBuilt) {
				plotRows.addAll(group);
			}
			else {
				strError = "the expected values for model " + modelNames.get(i) + " could not be calculated";
			}
		}

		if (strError != null) {
			JOptionPane.showMessageDialog(parent, "Error - " + strError + ".\nCheck file is of correct format " +
				"and column numbers are correct", "Read Error", JOptionPane.ERROR_MESSAGE);
			plotRows = new ArrayList();
		}

		// Data ranges, widened where all values are the same
		for (int i = 0; i < plotRows.size(); i++) {
			double x = getValue(i, intXPlotColumnNo);
			double y = getValue(i, intYPlotColumnNo);
			dblXMin = (i == 0 || x < dblXMin) ? x : dblXMin;
			dblXMax = (i == 0 || x > dblXMax) ? x : dblXMax;
			dblYMin = (i == 0 || y < dblYMin) ? y : dblYMin;
			dblYMax = (i == 0 || y > dblYMax) ? y : dblYMax;
		}
		if (dblXMax <= dblXMin) dblXMax = dblXMin + 1;
		if (dblYMax <= dblYMin) dblYMax = dblYMin + 1;

		fireAction("NO GRAPH ITEMS SELECTED");
		blnViewHasChanged = true;
		repaint();
	}

	private double getValue(int intRow, int intCell) {
		return ((Double) ((Object[]) plotRows.get(intRow))[intCell]).doubleValue();
	}

	Point getScreenPoint(int intRow) {
		return new Point(origin.x + (int) ((getValue(intRow, intXPlotColumnNo) - dblXMin) * xFactor),
			origin.y - (int) ((getValue(intRow, intYPlotColumnNo) - dblYMin) * yFactor));
	}

	/**
	 * Returns the index of the first plotted row within PLOT_POINT_SIZE of p, or -1.
	 */
	private int findPoint(Point p) {
		for (int i = 0; i < plotRows.size(); i++) {
			if (getScreenPoint(i).distance(p) <= PLOT_POINT_SIZE) {
				return i;
			}
		}
		return -1;
	}

	private boolean isSelected(int intRow) {
		return ((Object[]) plotRows.get(intRow))[SELECTED_CELL] == Boolean.TRUE;
	}

	private void setSelected(int intRow, boolean blnSelected) {
		((Object[]) plotRows.get(intRow))[SELECTED_CELL] = Boolean.valueOf(blnSelected);
	}

	/**
	 * A click on a point toggles it, a click elsewhere clears the selection.
	 */
	private void pointClicked(Point p) {
		int intHit = findPoint(p);
		boolean blnAnySelected = false;
		for (int i = 0; i < plotRows.size(); i++) {
			setSelected(i, (i == intHit) ? !isSelected(i) : (intHit >= 0 && isSelected(i)));
			blnAnySelected = blnAnySelected || isSelected(i);
		}
		fireAction(blnAnySelected ? "GRAPH ITEMS SELECTED" : "NO GRAPH ITEMS SELECTED");
		repaint();
	}

	/**
	 * Shows the label and values of the point under the pointer beside it, or hides the window.
	 */
	private void showPointInfo(Point p) {
		int intHit = findPoint(p);
		if (intHit >= 0) {
			infoWindow.setInfoString(((Object[]) plotRows.get(intHit))[LABEL_CELL] + ": observed "
				+ INFO_FORMAT.format(getValue(intHit, intXPlotColumnNo)) + ", expected "
				+ INFO_FORMAT.format(getValue(intHit, intYPlotColumnNo)));
			SwingUtilities.convertPointToScreen(p, this);
			infoWindow.setLocation(p.x + PLOT_POINT_SIZE, p.y + PLOT_POINT_SIZE);
		}
		infoWindow.setVisible(intHit >= 0);
	}

	/**
	 * SELECT ALL selects every point.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("SELECT ALL")) {
			for (int i = 0; i < plotRows.size(); i++) {
				setSelected(i, true);
			}
			repaint();
		}
	}

	/**
	 * Writes one exclusion statement for each selected point, in plotted order. A write error is
	 * shown in a dialog.
	 */
	public void outputMXScript(File outfile, String strVariableName) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(outfile));
			try {
				for (int i = 0; i < plotRows.size(); i++) {
					if (isSelected(i)) {
						out.write("Select if " + strVariableName + " <> " + ((Object[]) plotRows.get(i))[LABEL_CELL] + " ;");
						out.newLine();
					}
				}
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "Error while writing " + outfile.getPath() + ": " + e.getMessage(),
				"Write Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Draws the framework, then the ticks, points and legend. Screen, print and bitmap all come
	 * through here.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		if (plotRows.size() > 0) {
			if (blnViewHasChanged) {
				xFactor = (windowSize.width - EDGE_OFFSET - origin.x) / (dblXMax - dblXMin);
				yFactor = (origin.y - Y_AXIS_TOP_OFFSET) / (dblYMax - dblYMin);
				blnViewHasChanged = false;
			}

			// ticks and their values, placed by the same factors as the points
			g2.setColor(axisColour);
			g2.setFont(baseFont);
			for (int i = 0; i <= TICK_COUNT; i++) {
				int x = origin.x + (int) (i * (dblXMax - dblXMin) / TICK_COUNT * xFactor);
				String strValue = TICK_FORMAT.format(dblXMin + i * (dblXMax - dblXMin) / TICK_COUNT);
				g2.drawLine(x, origin.y, x, origin.y + TICK_LENGTH);
				g2.drawString(strValue, x - fm.stringWidth(strValue) / 2, origin.y + X_TICK_TEXT_OFFSET);

				int y = origin.y - (int) (i * (dblYMax - dblYMin) / TICK_COUNT * yFactor);
				strValue = TICK_FORMAT.format(dblYMin + i * (dblYMax - dblYMin) / TICK_COUNT);
				g2.drawLine(origin.x - TICK_LENGTH, y, origin.x, y);
				g2.drawString(strValue, origin.x - TICK_LENGTH - fm.stringWidth(strValue) - 1, y + fm.getAscent() / 2);
			}

			// points, selected ones ringed
			for (int i = 0; i < plotRows.size(); i++) {
				Point p = getScreenPoint(i);
				drawPoint(g2, p.x, p.y, ((Integer) ((Object[]) plotRows.get(i))[GROUP_CELL]).intValue());
				if (isSelected(i)) {
					g2.setColor(SELECTED_POINT_COLOUR);
					g2.drawOval(p.x - PLOT_POINT_SIZE, p.y - PLOT_POINT_SIZE, 2 * PLOT_POINT_SIZE, 2 * PLOT_POINT_SIZE);
				}
			}

			// legend
			for (int i = 0; blnShowLegend && i < modelNames.size(); i++) {
				int x = origin.x + LEGEND_X_AXIS_OFFSET;
				int y = LEGEND_TOP_OFFSET + i * (fm.getHeight() + 2);
				drawPoint(g2, x, y, i);
				g2.setColor(LEGEND_TEXT_COLOR);
				g2.drawString("Model " + modelNames.get(i), x + 2 * PLOT_POINT_SIZE, y + fm.getAscent() / 2);
			}
		}
	}

	private void drawPoint(Graphics2D g2, int x, int y, int intGroup) {
		g2.setColor(MODEL_COLOURS[intGroup % MODEL_COLOURS.length]);
		g2.fillOval(x - PLOT_POINT_SIZE / 2, y - PLOT_POINT_SIZE / 2, PLOT_POINT_SIZE, PLOT_POINT_SIZE);
	}
}
