/*
 * Main window of a Swing viewer that reads space-delimited text tables and plots them through a
 * DistributionGraph as normal, chi-squared or internal distribution plots. Start-up runs in this
 * order: main, the constructor, jbInit, checkArgs for the command line, then checkStartup.
 * checkStartup loads either one data file or two files that are differenced row by row. Every load
 * runs readInputStream to fill the shared dataString before extractData splits that text into
 * Object[] rows, with a heading row at index 0. The rows go into fileArray, and plotGraph passes
 * them to the graph with the 1-based column settings. Menu and graph events come back through
 * actionPerformed, which routes each command string to a handler, and a nested modal dialog picks
 * the plot type.
 */
package calrivo;

import wellavex.General;
import wellavex.Input;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import ixmelio.ExampleFileFilter;

/**
 * Acts as the ActionListener both for its own menu items and for the graph. Every command string
 * handled in actionPerformed must therefore match one set on an item here or sent by the graph.
 */
public class StatsPlot extends JFrame implements ActionListener
{

    // Version date
    public static final String APPLICATION_VERSION = "1.5 01/03/2005";

    // Input file delimiter
    public static final String INPUT_FILE_DELIMITER = " ";

    // Default axis and title labels
    public static final String DEFAULT_X_AXIS_LABEL = "Observed Value";
    public static final String DEFAULT_Y_AXIS_LABEL = "Expected Value";
    public static final String DEFAULT_GRAPH_TITLE = "Distribution Plot";

    // Default column definitions
    public static final String DEFAULT_INFO_COLUMN = "1";
    /**
     * Column numbers are 1-based strings that are parsed into the int fields below. The label
     * lookups later subtract one from them to index a row array.
     */
    public static final String DEFAULT_SCORE_COLUMN = "4";
    /**
     * -1 stands for no observation-count column. getColumnNumbers never asks for it, so only
     * -intObsCol on the command line changes it.
     */
    public static final String DEFAULT_OBS_COUNT_COLUMN = "-1";
    public static final String DEFAULT_MODEL_NO_COLUMN = "9";
    public static final String DEFAULT_MAHALANOBIS_COLUMN = "3";

    // Default plot titles
    public static final String DEFAULT_NORMAL_PLOT_TITLE = "Normal Q-Q Plot";
    public static final String DEFAULT_CHI_SQUARED_PLOT_TITLE = "Chi Squared Q-Q Plot";
    public static final String DEFAULT_INTERNAL_PLOT_TITLE = "Internal Distribution PLot";

    // File dialog types (for use in chooseFile)
    public static final int FILE_SAVE_DIALOG = 1;
    /**
     * Selects showSaveDialog or showOpenDialog in chooseFile, and also which existence check runs
     * after the user approves.
     */
    public static final int FILE_OPEN_DIALOG = 2;

    // Default filename information
    public static final String DEFAULT_DATAFILE_NAME = "percent_p.dat";
    private static final String DEFAULT_OUTPUT_FILENAME = "exclude.txt";
    /**
     * Default output filename and variable name offered by mxOutput_actionPerformed when writing
     * an MX script.
     */
    private static final String OUTPUT_VARIABLE_DEFAULT = "fam";

    // Font size defaults
    private static final int MIN_BASE_FONT_SIZE = 8;
    /**
     * Bounds passed to the font-size prompt, and checked again before the size is applied to the
     * graph.
     */
    private static final int MAX_BASE_FONT_SIZE = 20;

    // Display string values
    private static final String VIEWER_MAIN_TITLE = "ViewPoint: QIMR Statistical Graphics Output";
    private static final String LOGO_IMAGE = "qimrlogo.gif";
    /**
     * Difference files must have exactly this many tokens on their first line. processDifferences
     * also sizes each differenced row to this count.
     */
    private static final int PERCENT_P_FILE_EXPECTED_COLUMN_COUNT = 9;

    public Point parentLocation;

    private JMenuBar mbar;
    private JMenu fileMenu, editMenu, viewMenu, helpMenu;
    private JMenuItem mExit, mLoad, mLoadDifference;
    private JMenuItem mSelectAll;
    private JMenuItem mSelectPlot;      // open QQ, Chi, or Internal plot
    /**
     * Public, and enabled only after a Select All or a graph selection event. A NO GRAPH ITEMS
     * SELECTED event disables it again.
     */
    public JMenuItem mOutputMX;
    private JMenuItem mPrint;
    private JMenuItem mBitmap;
    private JMenuItem mBackgroundColour;
    private JMenuItem mAxisColour;
    private JMenuItem mTitle;
    private JMenuItem mFontSize;
    private JMenuItem mHelpAbout;
    private JMenuItem mHelpApp;
    /**
     * Logo loaded in the constructor. It stays null when the resource cannot be read, which the
     * About dialog checks before building an icon.
     */
    public Image img;

    /**
     * Whole text of the last file read by readInputStream. extractData parses from it, so for any
     * one file the two must run in that order.
     */
    private String dataString;

    // String axis labels
    private String yAxisLabel;
    private String xAxisLabel;
    private String graphTitle = new String();

    // int values for column headings
    private int intInfoCol = Integer.parseInt(DEFAULT_INFO_COLUMN);
    /**
     * Fields start from the defaults, so a command-line value that fails to parse as an integer
     * leaves these values in place.
     */
    private int intScoreCol = Integer.parseInt(DEFAULT_SCORE_COLUMN);
    private int intModelCol = Integer.parseInt(DEFAULT_MODEL_NO_COLUMN);
    private int intObsCol = Integer.parseInt(DEFAULT_OBS_COUNT_COLUMN);

    // Primary datafile
    private File dataFile;

    // The two difference files
    private File differenceFile1;
    /**
     * The difference path in checkStartup needs both of these set and dataFile unset.
     */
    private File differenceFile2;

    // Column  count on most recently read datafile
    private int datafileColumnCount = 0;

    // Input and data file locaton 
    private static String[] inArgs;
    /**
     * Start directories for the file choosers. main sets them to a platform default. chooseFile
     * replaces them with the chooser's directory only after an open of an existing file or a
     * confirmed overwrite.
     */
    private static String strFileLoadLocation;
    private static String strFileSaveLocation;

    // Column count from most recently read file
    private int intFileColumnCount = 0;

    // Set default plot to normal plot (1 = normal, 2 = chi squared, 3 = internal)
    private int intCurrentPlotType = 1;

    // Main component of the viewer
    DistributionGraph distGraph;
    /**
     * Index 0 holds the heading row and each later entry is an Object[] of String tokens. Every
     * load replaces the list.
     */
    private ArrayList fileArray;    // for input file


    // Application entry point
    public static void main(String[] args) {
        // The constructor parses the arguments and may already load and plot a file before the
        // window is shown.
        StatsPlot splot = new StatsPlot(args);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Leave a margin around the window
        screenSize.height = screenSize.height-40;
        screenSize.width = screenSize.width-20;
        // The reduced screen size sets the window size, leaving 20 pixels of width and 40 of
        // height uncovered.
        splot.setSize(screenSize);

        splot.setVisible(true);

        // Get input arguments and output directory
        inArgs = args;
        // Any os.name containing Windows gets the drive root as both start directories. These are
        // set only after construction, so a start-up load does not use them.
        String strOSName = System.getProperty("os.name");
        if (strOSName.lastIndexOf("Windows") > -1)
        {
            strFileLoadLocation = "C:\\";
            strFileSaveLocation = "C:\\";
        }
        else
        {
            strFileLoadLocation = "~";
            strFileSaveLocation = "~";
        }
    }

    public StatsPlot(String[] args) {
        super(VIEWER_MAIN_TITLE);

        try {
            // Get image and set in window
            URL url  = this.getClass().getResource(LOGO_IMAGE);
            // A missing resource or content that is not an ImageProducer lands in the handler
            // below. The handler only logs and leaves img null.
            img = createImage ((ImageProducer) url.getContent());
            super.setIconImage(img);
        } catch(Exception e) {
            System.out.println("Exception in StatPlot constructor - unable to process image " + LOGO_IMAGE);
        }

        // checkArgs reads the static inArgs, so it must be set here before jbInit runs; main
        // assigns it again only after construction.
        inArgs = args;

        // Set the look and feel to that of the current platform
        try {
            // If the system look and feel cannot be set, the exception is swallowed and Swing's
            // default stays in use.
            javax.swing.UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName()
            );
        }
        catch (Exception e) { }

        // Any setup failure ends the process with status 1 after printing the trace. This includes
        // a -help request, a bad argument or an unreadable start-up data file.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Builds the listeners, the graph and the menus, and calls checkStartup last. That order
     * matters because checkStartup needs distGraph and the menu items to exist.
     */
    private void jbInit() throws Exception {
        boolean blnContinueProcess = true;

        // Do argument checking
        blnContinueProcess = checkArgs();
        if (blnContinueProcess)
        {

            // build the listener(s)
            this.addWindowListener(new WindowAdapter() {
                // Closing the window goes through the same exit path as the Exit menu item.
                public void windowClosing(WindowEvent e) {
                    fileExit_actionPerformed();
                }
            });

            this.addComponentListener(new ComponentAdapter() {
                // Flags the graph to recompute its layout after any resize. distGraph is assigned
                // further down in this method.
                public void componentResized(ComponentEvent e) {
                    // Indicate to graph that view has changed
                    distGraph.blnViewHasChanged = true;

                    // Do superclass processing as well
                    super.componentResized(e);

                }
            });

            // Get the content pane so that the required components may be added
            Container contentPane = this.getContentPane ();

            // Construct and add DistributionGraph
            distGraph = new DistributionGraph(this);
            // Add this to the listener list in order to hear graph events
            distGraph.addActionListener(this);

            // Set default axis and graph titles
            distGraph.setGraphTitle(DEFAULT_GRAPH_TITLE);
            // The title set just above is replaced by plotGraph with a per-type title once data is
            // plotted; the axis labels stay as set here.
            distGraph.setXAxisLabel(DEFAULT_X_AXIS_LABEL);
            distGraph.setYAxisLabel(DEFAULT_Y_AXIS_LABEL);

            // Construct the menus
            mbar = new JMenuBar();
            fileMenu = new JMenu("File");
            editMenu = new JMenu("Edit");
            viewMenu = new JMenu("View");
            helpMenu = new JMenu("Help");

            // Construct menu items
            mExit = new JMenuItem("Exit");
            // Each action command string set in this block must match a branch in actionPerformed.
            mExit.setActionCommand("EXIT");
            mExit.addActionListener(this);

            mLoad = new JMenuItem("Open File");
            mLoad.setActionCommand("OPEN FILE");
            mLoad.addActionListener(this);

            mLoadDifference = new JMenuItem("Open Diffence Files");
            mLoadDifference.setActionCommand("OPEN DIFFERENCE FILES");
            mLoadDifference.addActionListener(this);
 
            mSelectAll = new JMenuItem("Select All");
            mSelectAll.setActionCommand("SELECT ALL");
            // Stays disabled until a load succeeds in checkStartup, fileLoad_actionPerformed or
            // differenceFileLoad_actionPerformed. Those methods enable it together with the
            // plot-type item.
            mSelectAll.setEnabled(false);
            // Have distGraph listening for the action message
            mSelectAll.addActionListener(distGraph);
            // Add this viewer as well, to enable the MX output item
            mSelectAll.addActionListener(this);

            mOutputMX = new JMenuItem("Output MX Script");
            // Starts disabled because MX output writes the selected data, and nothing is selected
            // yet.
            mOutputMX.setEnabled(false);
            mOutputMX.setActionCommand("OUTPUT MX");
            mOutputMX.addActionListener(this);

            mSelectPlot = new JMenuItem("Select Plot Type");
            mSelectPlot.setActionCommand("SELECT PLOT TYPE");
            mSelectPlot.addActionListener(this);
            // Also stays disabled until data is loaded, since choosing a plot type replots
            // fileArray.
            mSelectPlot.setEnabled(false);

            mPrint = new JMenuItem("Print");
            mPrint.setActionCommand("PRINT");
            mPrint.addActionListener(this);

            // Command handled by produceBitmap_actionPerformed, which asks for a file name and has
            // distGraph write the image.
            mBitmap = new JMenuItem("Save as jpg");
            mBitmap.setActionCommand("OUTPUT BITMAP");
            mBitmap.addActionListener(this);

            mBackgroundColour = new JMenuItem("Set Background Colour");
            mBackgroundColour.setActionCommand("SET BACKGROUND COLOUR");
            mBackgroundColour.addActionListener(this);

            mAxisColour = new JMenuItem("Set Axis Colour");
            mAxisColour.setActionCommand("SET AXIS COLOUR");
            mAxisColour.addActionListener(this);

            mTitle = new JMenuItem("Set Title");
            mTitle.setActionCommand("SET TITLE");
            mTitle.addActionListener(this);

            mFontSize = new JMenuItem("Set Base Font Size");
            mFontSize.setActionCommand("SET BASE FONT SIZE");
            mFontSize.addActionListener(this);

            // Add menus
            mHelpAbout = new JMenuItem("About ViewPoint");
            mHelpAbout.setActionCommand("HELP ABOUT");
            mHelpAbout.addActionListener(this);

            // Add menus
            mHelpApp = new JMenuItem("ViewPoint Help");
            mHelpApp.setActionCommand("HELP VIEWPOINT");
            mHelpApp.addActionListener(this);

            // Construct the menu structure
            // File
            fileMenu.add(mLoad);
            fileMenu.add(mLoadDifference);
            fileMenu.add(mPrint);
            fileMenu.add(mBitmap);
            // Separates Exit from the load, print and save items in the File menu.
            JSeparator jsep = new JSeparator(SwingConstants.HORIZONTAL);
            fileMenu.add(jsep);
            fileMenu.add(mExit);

            // Edit
            editMenu.add(mBackgroundColour);
            editMenu.add(mAxisColour);
            editMenu.add(mTitle);
            editMenu.add(mFontSize);
            editMenu.add(mSelectAll);
            editMenu.add(mOutputMX);

            // View
            viewMenu.add(mSelectPlot);

            // Help
            helpMenu.add(mHelpApp);
            helpMenu.add(mHelpAbout);

            // Add to menu bar
            mbar.add(fileMenu);
            mbar.add(editMenu);
            mbar.add(viewMenu);
            mbar.add(helpMenu);

            
            // Add components to panes
            contentPane.add(mbar, BorderLayout.NORTH);
            // The menu bar sits as an ordinary component in the north of the content pane. The
            // graph fills the centre, so it takes up any change in window size.
            contentPane.add(distGraph, BorderLayout.CENTER);

            // Check the input data files and draw the graph
            checkStartup();
            return;


        }
        else
        {
            // Reached when checkArgs refuses to continue; the constructor turns this into exit
            // status 1.
            throw new Exception("Error in command line processing...");
        }
    }

    private void checkStartup()  throws Exception
    {
        // The application has been launched with only one file that it wants to display
        if (dataFile != null)
        {
            // Read the file into the arraylist
            fileArray = new ArrayList(500);
            // A -infile value takes precedence, so the difference files are ignored even if given.
            // A failed read throws here, which ends the process through the constructor's handler.
            if (readInputFile(dataFile, fileArray) == false)
            {
               throw new Exception("Error while opening/reading datafile...");
            }
            else  // Successful we have a set of data loaded to (easily) plot a graph
            {
                // Plot type and columns come from the command line, so the graph is drawn directly
                // without the selector or the column prompts.
                mSelectAll.setEnabled(true);
                mSelectPlot.setEnabled(true);
                plotGraph();
            }
        }
        // The application has been launched with two files which need to be compared and a diff score determined
        else
        {
            // If parseDifferenceFiles fails, it has already shown a dialog and start-up continues
            // with nothing plotted. With no files given, the menus simply stay disabled.
            if ((differenceFile1 != null) && (differenceFile2 != null))
            { 
                // Parse the two files to produce a single plot
                if (parseDifferenceFiles())
                {
                    // OK
                    mSelectAll.setEnabled(true);
                    mSelectPlot.setEnabled(true);
                    plotGraph();
                }
            }
        }
    }

    /**
     * Searches for each option in its own pass over the whole argument list. Option order
     * therefore does not matter, and a repeated option keeps its last value. An option with
     * nothing after it is ignored.
     */
    private boolean checkArgs()
    {
        boolean blnContinueProcess = true;
        String infoColumn = new String();
        String scoreColumn = new String();
        String obsColumn = new String();
        String modelColumn = new String();

        // Set defaults
        infoColumn=DEFAULT_INFO_COLUMN;
        scoreColumn=DEFAULT_SCORE_COLUMN;
        obsColumn=DEFAULT_OBS_COUNT_COLUMN;
        modelColumn=DEFAULT_MODEL_NO_COLUMN;

        // -help anywhere prints the usage and stops processing; the caller then aborts start-up.
        for (int i=0; i < inArgs.length; i++) {
            if ((inArgs[i].equalsIgnoreCase("-help"))) {
                showUsage();
                blnContinueProcess = false;
            }
        }

        if (blnContinueProcess==true)
        {
            // Assume usage is ok
            for (int i=0; i < inArgs.length; i++) {
                // File objects are only built here; whether they exist is checked after the column
                // values are parsed.
                if ((inArgs[i].equalsIgnoreCase("-infile")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    dataFile = new File(inArgs[i+1]);
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-diffile1")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    differenceFile1 = new File(inArgs[i+1]);
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-diffile2")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    differenceFile2 = new File(inArgs[i+1]);
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-plottype")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    // Matching is case-insensitive because the value is upper-cased. An
                    // unrecognised type such as "qq" leaves the current plot type unchanged.
                    String strType = inArgs[i+1];
                    strType = strType.toUpperCase();
                    if (strType.equals("INTERNAL"))
                    {
                        intCurrentPlotType = 3;
                    }
                    if (strType.equals("NORMAL"))
                    {
                        intCurrentPlotType = 1;
                    }
                    if (strType.equals("CHI"))
                    {
                        intCurrentPlotType = 2;
                    }
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                // The option names are the field names and are matched case-insensitively, so
                // -intinfocol works too.
                if ((inArgs[i].equalsIgnoreCase("-intInfoCol")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    infoColumn = inArgs[i+1];
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-intScoreCol")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    scoreColumn = inArgs[i+1];
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-intObsCol")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    obsColumn = inArgs[i+1];
                }
            }
            for (int i=0; i < inArgs.length; i++) {
                if ((inArgs[i].equalsIgnoreCase("-intModelCol")) && (inArgs.length > (i+1)) && (inArgs[i+1] != null)) {
                    modelColumn = inArgs[i+1];
                }
            }

            // A non-integer value throws NumberFormatException, which is swallowed, so the default
            // column stays and processing continues. Only an empty string stops start-up. For
            // example, "-intScoreCol x" leaves intScoreCol at 4.
            try {
                if ((infoColumn != null) && (infoColumn.length()>0)) {
                    intInfoCol = Integer.parseInt(infoColumn);
                } else {
                    blnContinueProcess = false;
                    System.err.println("StatsPlot.init(): Error - bad info column definition, exiting...");
                }
            } catch (Exception e) {}

            try {
                if ((scoreColumn != null) && (scoreColumn.length()>0)) {
                    intScoreCol = Integer.parseInt(scoreColumn);
                } else {
                    blnContinueProcess = false;
                    System.err.println("StatsPlot.init(): Error - bad score column definition, exiting...");
                }
            } catch (Exception e) {}

            try {
                // "-1" parses normally, so the default of no observation column passes this check.
                if ((obsColumn != null) && (obsColumn.length()>0)) {
                    intObsCol = Integer.parseInt(obsColumn);
                } else {
                    blnContinueProcess = false;
                    System.err.println("StatsPlot.init(): Error - bad observation count column definition, exiting...");
                }
            } catch (Exception e) {}

            try {
                if ((modelColumn != null) && (modelColumn.length()>0)) {
                    intModelCol = Integer.parseInt(modelColumn);
                } else {
                    blnContinueProcess = false;
                    System.err.println("StatsPlot.init(): Error - bad model column definition, exiting...");
                }
            } catch (Exception e) {}

            // Check/set the score file name
            if ((blnContinueProcess) && (dataFile != null) && (dataFile.getPath().length()>1) && (!dataFile.exists())) {
                // Existence is checked only for paths longer than one character and only while no
                // earlier error has occurred. A missing file stops start-up before the window is
                // built.
                System.err.println("StatsPlot.init(): Error - can't find datafile " + dataFile.getPath() + ", exiting...");
                blnContinueProcess = false;
            }

            // Check/set the difference file 1 name
            if ((blnContinueProcess) && (differenceFile1 != null) && (differenceFile1.getPath().length()>1) && (!differenceFile1.exists())) {
                System.err.println("StatsPlot.init(): Error - can't find datafile " + differenceFile1.getPath() + ", exiting...");
                blnContinueProcess = false;
            }

            // Check/set the difference file 2 name
            if ((blnContinueProcess) && (differenceFile2 != null) && (differenceFile2.getPath().length()>1) && (!differenceFile2.exists())) {
                System.err.println("StatsPlot.init(): Error - can't find datafile " + differenceFile2.getPath() + ", exiting...");
                blnContinueProcess = false;
            }
        }
        return blnContinueProcess;
    }

    /**
     * Copies the file into dataString one byte at a time, each byte becoming one char, so
     * multi-byte characters are not decoded. Returns false, leaving dataString empty, when
     * opening, reading or closing fails.
     */
    private boolean readInputStream(File fileToOpen)
    {
        boolean retVal = true;
        int  value = 0;
        FileInputStream inReader = null;
        StringWriter stringWriter = null;
        String statusText = new String();

        // Cleared first so that a failed read never leaves the previous file's text for
        // extractData.
        dataString = new String();
        try {
            // Initialise the reader
            inReader = new FileInputStream(fileToOpen);
            stringWriter = new StringWriter();
            // Re-initialise the status text
            statusText = "";
        }
        catch (IOException e) {
            statusText = "IO Error while setting up input stream: " + e.getMessage();
            System.out.println(statusText);
            retVal = false;
        }
        if (retVal == true) {

            // read the output of the stream to a string buffer
            try {
                // read returns -1 only at end of file, so the loop stops exactly after the last
                // byte.
                do {
                    value = inReader.read();
                    if (value != -1)
                        stringWriter.write(value);
                    // end the loop when all the data has bee read
                } while (value != -1);

                inReader.close();
                stringWriter.close();
                statusText = "";

            }
            catch (IOException e) {
                statusText = "IO Error in URL content read " + e.getMessage();
                System.out.println(statusText);
                retVal = false;
            }
        }
        // Closing again is harmless for these streams. The text is copied into dataString only on
        // this success path.
        if (retVal == true) {
            try {
                // (Re)close the input stream
                if (inReader != null)
                    inReader.close();
                // And (re)close the output stream
                if (stringWriter != null) {
                    stringWriter.close();
                    // Put the written string into the return string buffer
                    dataString = stringWriter.toString();
                }
            } catch (Exception e) {
                statusText = "IO Error in closing streams in readInputStream() " + e.getMessage();
                System.out.println(statusText);
                retVal = false;
            }
        }
        // On failure both streams are closed quietly and any further error is ignored.
        if (retVal == false) {
            try {
                // (Re)close the input stream
                if (inReader != null)
                    inReader.close();
                // And (re)close the output stream
                if (stringWriter != null) {
                    stringWriter.close();
                }
            } catch (Exception e) {}

        }
        return retVal;
    }

    /**
     * Appends the rows parsed from dataString to outputArrayList after firstLineGetHeadings has
     * inserted the heading row at index 0. Each row array is sized to the column count passed in,
     * so a line with more tokens throws ArrayIndexOutOfBoundsException, the handler catches it and
     * the whole parse returns false. A line with fewer tokens leaves trailing nulls. An empty
     * dataString gives a null first line, which also ends in the handler with false.
     */
    private boolean extractData(int intFileColumnCount, ArrayList outputArrayList)
    {
        boolean retVal = true;
        Object[] objArray = null;

        try {
            BufferedReader br = new BufferedReader(new StringReader(dataString));
            StringTokenizer stok = null;
            // The parameter shadows the field of the same name. readInputFile passes the width of
            // the file's own first line.
            String line = br.readLine();

            // line should contain heading or first line of data
            if (firstLineGetHeadings(line, outputArrayList))
                line = br.readLine();

            int intColumnCount=0;
            boolean blnNoErrors = true;
            String strReadValue = "";
            while (line != null && retVal)
            {
                blnNoErrors = true;
                // Create the object (string) array for the number of tokens indicated
                objArray = new Object[intFileColumnCount];

                // Split the line into its column values
                stok = new StringTokenizer(line, INPUT_FILE_DELIMITER);
                // Runs of spaces count as one separator, because StringTokenizer returns no empty
                // tokens.
                while ((stok.hasMoreTokens()) && (blnNoErrors==true))
                {
                    // Get the next token from the string
                    strReadValue = stok.nextToken();

                    // For a 3-column file the line "a 1.2 5" becomes {"a", "1.2", "5"}, all kept
                    // as Strings for the graph to convert.
                    objArray[intColumnCount] = strReadValue;

                    // Tick along to next column
                    intColumnCount += 1;
                }
                // Add this record to the dataset
                outputArrayList.add(objArray);
                // Reset the column counter
                intColumnCount=0;
                // Read the next line from the buffered reader
                line = br.readLine();
            }
        } catch (Exception e) {
            System.out.println("Exception in extractData(): " + e.getClass() + " " + e.getMessage());
            retVal = false;
        }
        return retVal;
    }

    /**
     * Inserts a heading row at index 0 and returns true only when the first token does not parse
     * as a double; extractData then skips the line. Otherwise the line stays as data and generic
     * names are used: for "1.5 2 3" the heading row is {"Col1", "Col2", "Col3"}. A line of only
     * spaces has no first token and throws NoSuchElementException into extractData's handler.
     */
    private boolean firstLineGetHeadings(String line, ArrayList arrayListToUse)
    {
        // Determine whether the first line contains column headings
        StringTokenizer stok = new StringTokenizer(line, INPUT_FILE_DELIMITER);
        // Set datafile column count, since this line has been tokenised to determine headings
        datafileColumnCount = stok.countTokens();

        // datafileColumnCount is set from this line as a side effect of every read.
        Object[] objArray = new Object[datafileColumnCount];
        boolean isTextString = true;
        boolean blnObjectAdded = false;

        // They exist if the first column on the first line can't be converted into a number
        String strHeading = stok.nextToken();
        // Text such as "NaN" or "Infinity" parses as a double, so a heading row that starts with
        // either is taken as data.
        try {
            double dblValue = Double.parseDouble(strHeading);
            isTextString = false;
        } catch (Exception e) {
            isTextString = true;
        }

        int intColumnCount=0;
        // The tokenizer is rebuilt because the test above consumed the first token.
        stok = new StringTokenizer(line, INPUT_FILE_DELIMITER);
        while (stok.hasMoreTokens())
        {
            // If the heading exists
            if (isTextString)
            {
                // Add the heading
                objArray[intColumnCount] = stok.nextToken();
                blnObjectAdded = true;
            }
            else
            {
                // Create generic heading
                objArray[intColumnCount] = "Col" + Integer.toString(intColumnCount+1);
                blnObjectAdded = false;
            }

            // Step past the unused token
            if (!blnObjectAdded)
                stok.nextToken();

            // Bump counter
            intColumnCount += 1;
        }
        // Inserted at position 0 so the headings come before any rows already in the list; the
        // callers pass empty lists.
        arrayListToUse.add(0, objArray);

        return isTextString;
    }

    /**
     * Redraws from fileArray with the current column settings, then resets the title for the plot
     * type. Any title set through Set Title is therefore replaced on each replot.
     */
    private void plotGraph()
    {
        // build (draw) the graph
        distGraph.buildAndDisplayPlot(fileArray, intInfoCol, intScoreCol, intObsCol, intModelCol, intCurrentPlotType);

        // Set the graphic label 
        switch (intCurrentPlotType)
        {
            // A type outside 1 to 3 leaves the existing title in place.
            case 1:     // normal
                distGraph.setGraphTitle(DEFAULT_NORMAL_PLOT_TITLE);
                break;
            case 2:     // chi squared
                distGraph.setGraphTitle(DEFAULT_CHI_SQUARED_PLOT_TITLE);
                break;
            case 3:     // internal
                distGraph.setGraphTitle(DEFAULT_INTERNAL_PLOT_TITLE);
                break;
        }
    }

    /**
     * Returns the approved file, or null for a cancel, a declined overwrite, a missing file on
     * open or an unknown style. Only a confirmed overwrite of an existing file, or an open of an
     * existing file, updates the remembered directory; saving under a new name does not.
     */
    public File chooseFile(int dialogStyle, String strTitle, String strDefaultDir, String strDefaultFilename, FileFilter filter) {
        JFileChooser chooser = new JFileChooser(strDefaultDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(strTitle);
        chooser.setSelectedFile(new File(strDefaultFilename));

        // Apply the filter if one has been specified
        if (filter != null)
            chooser.addChoosableFileFilter(filter);


        // Display and process the dialog
        int returnVal = JFileChooser.APPROVE_OPTION;
        // An unrecognised style therefore reaches the default branch below and yields null.
        if (dialogStyle == FILE_SAVE_DIALOG)
            returnVal = chooser.showSaveDialog(this);
        // The two styles are exclusive, so at most one dialog is shown.
        if (dialogStyle == FILE_OPEN_DIALOG)
            returnVal = chooser.showOpenDialog(this);

        File fileChosen;
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            // Get the file
            fileChosen = chooser.getSelectedFile();

            // Perform style specific checking
            switch (dialogStyle)
            {
                case FILE_SAVE_DIALOG:
                    // Check if the chosen file exists, prompt user for overwrite
                    if (fileChosen.exists()) {
                        // The overwrite prompt is modal. Any answer but Yes, including closing it,
                        // makes the method return null.
                        int intRslt = JOptionPane.showConfirmDialog(this, 
                            "File " + fileChosen.getPath() + " exists - overwrite?", "File Exists", 
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        if (intRslt == JOptionPane.YES_OPTION){
                            // Remember location
                            strFileSaveLocation = chooser.getCurrentDirectory().getPath();
                        }
                        else
                            fileChosen = null;
                    }
                    break;
                case FILE_OPEN_DIALOG:
                    // Check that chosen file exists
                    if (!fileChosen.exists())
                    {
                        // Display error message
                        JOptionPane.showConfirmDialog(this, "Error - cannot locate file " +  fileChosen.getPath(), 
                            "File Not Found", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        // The error is shown with a single OK option; its result is ignored and
                        // the open is treated as cancelled.
                        fileChosen = null;
                    }
                    else
                    {
                        // Remember location
                        strFileLoadLocation = chooser.getCurrentDirectory().getPath();
                    }
                    break;
                default:
                    // Oops something gone wrong here!
                    System.out.println("Error in chooseFile(): Unknown dialog style " + dialogStyle);
                    fileChosen = null;
                    break;
            }
        }
        else
        {
            // File chooser exited abnormally, eg with window close
            fileChosen = null;
        }
        return fileChosen;
    }


    /**
     * Prints to standard output only; checkArgs then stops start-up.
     */
    private static void showUsage()
    {
        System.out.println("\nUsage: vbj calrivo/StatsPlot");
        System.out.println("[-infile <input data filename>]");
        System.out.println("[-diffile1 <first difference filename>]");
        System.out.println("[-diffile2 <second difference filename>]");
        System.out.println("[-intInfoCol <info column number>]");
        System.out.println("[-intScoreCol <score column number>]");
        System.out.println("[-intObsCol <observation count column number>]");
        System.out.println("[-intModelCol <model column number>]");
        System.out.println("[-plottype <plot type: internal, normal, chi>]");
        System.out.println("[-help (usage)]");
    }

    /**
     * Dispatches on the command string and returns at the first match; an unknown command does
     * nothing. No menu item here sets GRAPH ITEMS SELECTED or NO GRAPH ITEMS SELECTED, so those
     * arrive through the listener registered on distGraph and only toggle the MX output item.
     */
    public void actionPerformed(ActionEvent e) {
        String command  =  e.getActionCommand();
        if(command.equals("EXIT")){
            fileExit_actionPerformed ();
            return;
        }
        if(command.equals("OPEN FILE")){
            fileLoad_actionPerformed();
            return;
        }
        if(command.equals("OPEN DIFFERENCE FILES")){
            differenceFileLoad_actionPerformed();
            return;
        }
        if(command.equals("PRINT")){
           print_actionPerformed();
            return;
        }
        if(command.equals("OUTPUT BITMAP")){
           produceBitmap_actionPerformed();
            return;
        }
        if(command.equals("OUTPUT MX")){
           mxOutput_actionPerformed();
            return;
        }
        if(command.equals("SET BACKGROUND COLOUR")){
           setBackgroundColour_actionPerformed();
            return;
        }
        if(command.equals("SET AXIS COLOUR")){
           setAxisColour_actionPerformed();
            return;
        }
        if(command.equals("SET TITLE")){
           setTitle_actionPerformed();
            return;
        }
        if(command.equals("SET BASE FONT SIZE")){
           setBaseFontSize_actionPerformed();
            return;
        }
        // Select All also reaches distGraph directly, because that menu item has both listeners.
        if(command.equals("SELECT ALL") || command.equals("GRAPH ITEMS SELECTED")){
                mOutputMX.setEnabled(true);
            return;
        }
        if(command.equals("NO GRAPH ITEMS SELECTED")){
                mOutputMX.setEnabled(false);
            return;
        }
        if(command.equals("SELECT PLOT TYPE")){
           selectPlotType_actionPerformed();
            return;
        }
        if(command.equals("HELP VIEWPOINT")){
            helpViewPoint_actionPerformed();
            return;
        }
        if(command.equals("HELP ABOUT")){
            showHelpAbout_actionPerformed();
            return;
        }
    }

    /**
     * The window-close listener calls this too, so closing the frame ends the process with status
     * 0.
     */
    final void fileExit_actionPerformed () { System.exit(0); }


    //-----------------------------------------------------

    private void print_actionPerformed() {
        // Starts from a US Letter page, 612 by 792 points at 72 points per inch, with a 30-point
        // inset, in landscape. This is the initial state shown in the page dialog.
        PrinterJob printJob = PrinterJob.getPrinterJob();

        // Create and initialise a PageFormat object
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize( 612.0, 792.0 );
        paper.setImageableArea( 30.0, 30.0, 520.0, 740.0 );
        pf.setOrientation(PageFormat.LANDSCAPE);
        // pageDialog hands back the same object when cancelled and a changed copy otherwise. That
        // is why the test below compares references rather than contents.
        pf.setPaper(paper);

        // Display the pageDialog
        PageFormat newPf = printJob.pageDialog(pf);

        // If the Cancel button was not selected
        if(pf != newPf) {
            // Set the new PageFormat
            pf = newPf;

            // Tell distGraph to handle the print
            // Print using the selected PageFormat
            printJob.setPrintable(distGraph, pf);

            // Invoke the print dialog
            if(printJob.printDialog()) {
                try {
                    // Printing errors are only logged to the console; no dialog is shown.
                    printJob.print();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            } // endif
        } // endif
    }

    /**
     * Runs the modal selector, then the optional column prompts, and replots only when both
     * succeed. Cancelling the selector keeps the old type and plot.
     */
    private void selectPlotType_actionPerformed() {
        boolean blnOK=false;
        // The parent argument is null and this frame is the owner. Because the dialog is modal,
        // show blocks until the dialog hides itself.
        PlotTypeSelector sel = new PlotTypeSelector(null, this, "Select Plot Type", true, intCurrentPlotType);
        sel.show();
        if (sel.blnSelectionOK)
        {
            blnOK = true;
            intCurrentPlotType = sel.intSelectedType;
        }
        // Disposed only after its result fields have been copied.
        sel.dispose();

        // Request column numbers
        if (blnOK)
            blnOK = requestColumnNumbers();

        // Re-draw plot if all ok
        if (blnOK) plotGraph();

    }

    /**
     * The chosen file replaces dataFile even on cancel, when it becomes null. An empty file skips
     * the column check, and the read that follows fails, so the same error dialog appears.
     */
    private void fileLoad_actionPerformed() {
        boolean blnContinueProcess = true;
        dataFile = chooseFile(FILE_OPEN_DIALOG, "Open Data File", strFileLoadLocation, DEFAULT_DATAFILE_NAME, null);


        if (dataFile != null)
        {
            if (dataFile.length()>0)
            {
                // getFileColumnCount returns -1 for an unreadable file and 0 for a first line with
                // no tokens; both are rejected.
                intFileColumnCount = getFileColumnCount(dataFile);
                if(intFileColumnCount < 1)
                {
                    JOptionPane.showConfirmDialog(this, "An error occurred while trying to read data from " + dataFile.getPath() +".\nCheck file is of correct format " +
                        "and column numbers are correct", "Read Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    blnContinueProcess = false;
                }
            }
        }
        else
        {
            // No file was chosen
            blnContinueProcess = false;
        }

        if (blnContinueProcess)
        {
            // fileArray is replaced before reading, so after a failed read it no longer holds the
            // earlier file's rows.
            fileArray = new ArrayList();

            blnContinueProcess = readInputFile(dataFile, fileArray);

            if (blnContinueProcess == false)
            {
                // Display error message and return
                JOptionPane.showConfirmDialog(this, "An error occurred while trying to read data from " + dataFile.getPath() +".\nCheck file is of correct format " +
                    "and column numbers are correct", "Read Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                // After a successful read the user goes straight to plot-type selection, which
                // also offers the column prompts.
                mSelectAll.setEnabled(true);
                mSelectPlot.setEnabled(true);
                // OK
                selectPlotType_actionPerformed();
            }
        }
    }

    /**
     * Both choosers always open in turn, even if the first is cancelled. A null or empty file from
     * either stops the load without a message, and the choices overwrite both fields.
     */
    private void differenceFileLoad_actionPerformed() {
        boolean blnContinueProcess = true;

        differenceFile1 = chooseFile(FILE_OPEN_DIALOG, "Open Difference File 1", strFileLoadLocation, DEFAULT_DATAFILE_NAME, null);
        differenceFile2 = chooseFile(FILE_OPEN_DIALOG, "Open Difference File 2", strFileLoadLocation, DEFAULT_DATAFILE_NAME, null);

        if ((differenceFile1 != null) && (differenceFile1.length()>0) && (differenceFile2 != null) && (differenceFile2.length()>0))
        {
            // Parse the two files
            blnContinueProcess = parseDifferenceFiles();
        }
        else
        {
            // A dialog was cancelled or a file is empty
            blnContinueProcess = false;
        }
        
        if (blnContinueProcess)
        {
            mSelectAll.setEnabled(true);
            mSelectPlot.setEnabled(true);
            // OK
            selectPlotType_actionPerformed();
        }
    }

    private void produceBitmap_actionPerformed() {
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("jpg");

        // Offers a jpg filter and a default name. The overwrite prompt in chooseFile applies, and
        // distGraph writes the image.
        File jpgFile = chooseFile(FILE_SAVE_DIALOG, "Filename to save", strFileSaveLocation, "ViewPoint.jpg", filter);
        if (jpgFile != null)
            distGraph.produceBitMap(jpgFile.getPath());
    }

    private void setBackgroundColour_actionPerformed() {
        // The graph's current colour is preselected, and a cancel returns null.
        Color newColour = JColorChooser.showDialog(this, "Choose new Background Colour", distGraph.getBackgroundColour());

        // Set new background colour - unless cancel pressed
        if (newColour != null)
            distGraph.setBackgroundColour(newColour);
    }

    private void showHelpAbout_actionPerformed() {
        // The logo is used as the dialog icon only when it was loaded.
        JOptionPane.showMessageDialog(this, "QIMR ViewPoint Distribution Plotter v" + APPLICATION_VERSION + ", Alex Example & Sam Sample 2005" , "Help About", JOptionPane.INFORMATION_MESSAGE, (img != null) ? new ImageIcon(img) : null);
    }

    private void setAxisColour_actionPerformed() {
        Color newColour = JColorChooser.showDialog(this, "Choose new Axis Colour", distGraph.getAxisColour());

        // Set new axis colour - unless cancel pressed
        if (newColour != null)
            distGraph.setAxisColour(newColour);
    }

    private void setTitle_actionPerformed() {
        // An empty or cancelled entry leaves the title unchanged.
        String strNewTitle = Input.getUserStringInput("Enter new graph title", distGraph.getTitle(), null, this);
        if ((strNewTitle!=null) && (strNewTitle.length()>0))
            distGraph.setGraphTitle(strNewTitle);
    }

    private void setBaseFontSize_actionPerformed() {
        int intNewFontSize = Input.getUserInputInteger("Please enter the size of base font required (min " + MIN_BASE_FONT_SIZE + ", max " + MAX_BASE_FONT_SIZE +")", distGraph.getBaseFontSize(), MIN_BASE_FONT_SIZE, MAX_BASE_FONT_SIZE, this);
        // The prompt gets the same bounds, and the size is checked again here so that only 8 to 20
        // is ever applied.
        if ((intNewFontSize >= MIN_BASE_FONT_SIZE) && (intNewFontSize <= MAX_BASE_FONT_SIZE))
            distGraph.setBaseFontSize(intNewFontSize);
    }


    /**
     * Needs both an output file and a non-empty variable name, which defaults to
     * OUTPUT_VARIABLE_DEFAULT. Stopping at either prompt writes nothing.
     */
    private void mxOutput_actionPerformed() {
        boolean blnContinue = true;

        // Get output filename
        String strOutputVariableName="";
        File outfile = chooseFile(FILE_SAVE_DIALOG, "Output MX Script", strFileSaveLocation, DEFAULT_OUTPUT_FILENAME, null);
        if (outfile==null)
            blnContinue=false;

        // Get output variable name
        if (blnContinue)
        {
            strOutputVariableName = Input.getUserStringInput("Please enter a name for the variable in the output", OUTPUT_VARIABLE_DEFAULT, null, this);
            blnContinue = ((strOutputVariableName != null) && (strOutputVariableName.length()>0));
        }

        // Call DistributionGraph to output the selected data
        if (blnContinue)
            distGraph.outputMXScript(outfile, strOutputVariableName);
    }

    /**
     * Opens a new frame on each call, showing help1.html loaded from beside this class. A missing
     * resource is only logged, and the frame is then never shown.
     */
    private void helpViewPoint_actionPerformed() {

        // create JFrame and JEditorPane editorPane
        JFrame helpFrame = new JFrame("ViewPoint Help");

        // Set icon image for the help window
        helpFrame.setIconImage(img);

        try {
            URL url  = this.getClass().getResource( "help1.html" ) ;
            JEditorPane je = new JEditorPane( url ) ;
            je.setEditable(false);
            helpFrame.getContentPane().add(new JScrollPane(je), BorderLayout.CENTER);
            helpFrame.pack();
            helpFrame.setLocation(20, 50);
            // Calling setSize after pack fixes the window at 800 by 600, whatever the page's
            // preferred size.
            helpFrame.setSize(800, 600);
            helpFrame.show();
        } catch (Exception e) {
            System.out.println("Exception in helpViewPoint_actionPerformed(): " + e.getClass() + ", " + e.getMessage());
        }
    }

    /**
     * Any answer but Yes, including closing the dialog, keeps the current columns and returns
     * true, so the replot still goes ahead.
     */
    private boolean requestColumnNumbers()
    {
        boolean blnOK=true;
        // Ask whether the user wants to map the columns
        int intResult = JOptionPane.showConfirmDialog(this, "Do you want to define the column mappings for this file?",
                    "Map Columns", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (intResult == JOptionPane.YES_OPTION)
        {
            // User wants to specify column numbers
            blnOK = getColumnNumbers();
        }
        return blnOK;
    }

    /**
     * Checks the first-line width of both files, reads them, compares row counts, then builds
     * fileArray through createDifferenceData. Each failure shows its own dialog and skips the
     * remaining steps. Row counts include the heading row the reader inserts, so two files with
     * headers and 10 data rows each give 11 and 11. intFileColumnCount is left at 9 for later
     * column prompts.
     */
    private boolean parseDifferenceFiles()
    {
        boolean blnContinueProcess = true;
        ArrayList arrayList1 = new ArrayList();
        ArrayList arrayList2 = new ArrayList();

        // Verify the files each contain 9 columns
        intFileColumnCount = getFileColumnCount(differenceFile1);
        // A width other than 9 fails here, and so does -1 from an unreadable file.
        if (intFileColumnCount != PERCENT_P_FILE_EXPECTED_COLUMN_COUNT)
        {
            // Display error message and return
            JOptionPane.showMessageDialog(this, "An error occurred while trying to read data from " + differenceFile1.getPath() +".\nCheck file is of correct format " +
                "and column numbers are correct", "Read Error", JOptionPane.ERROR_MESSAGE);
                blnContinueProcess = false;
        }

        if (blnContinueProcess)
        {
            // Check the number of columns in the second file
            intFileColumnCount = getFileColumnCount(differenceFile2);
            if (intFileColumnCount != PERCENT_P_FILE_EXPECTED_COLUMN_COUNT)
            {
                // Display error message and return
                JOptionPane.showMessageDialog(this, "An error occurred while trying to read data from " + differenceFile2.getPath() +".\nCheck file is of correct format " +
                    "and column numbers are correct", "Read Error", JOptionPane.ERROR_MESSAGE);
                blnContinueProcess = false;
            }
        }

        if (blnContinueProcess)
        {
            // Read the files in
            blnContinueProcess = readInputFile(differenceFile1, arrayList1);
            if (blnContinueProcess == false)
                JOptionPane.showMessageDialog(this, "An error occurred while trying to read data from " + differenceFile1.getPath() +".\nCheck file is of correct format " +
                    "and column numbers are correct", "Read Error", JOptionPane.ERROR_MESSAGE);
        }

        if (blnContinueProcess)
        {
            // Read the files in
            blnContinueProcess = readInputFile(differenceFile2, arrayList2);
            if (blnContinueProcess == false)
                JOptionPane.showMessageDialog(this, "An error occurred while trying to read data from " + differenceFile2.getPath() +".\nCheck file is of correct format " +
                    "and column numbers are correct", "Read Error", JOptionPane.ERROR_MESSAGE);
        }

        // Rows are matched by label later, but equal sizes are still required.
        if ((blnContinueProcess == true) &&  (arrayList1.size() != arrayList2.size()))
        {
            // Inform user and return
            JOptionPane.showMessageDialog(this, "Error in differenceFileLoad_actionPerformed(): The input files contain different numbers of rows",
                "Files Differ", JOptionPane.ERROR_MESSAGE);
            blnContinueProcess = false;
        }

        if (blnContinueProcess)
        {
            // Get object arrays from the two arrayLists
            blnContinueProcess = createDifferenceData(arrayList1, arrayList2);
        }
        return blnContinueProcess;
    }

    /**
     * Matches each data row of file 2 to the row of file 1 with the same label and appends their
     * difference to a new fileArray. Output rows therefore follow file 2's order under file 1's
     * heading row. The label always comes from column 1, whatever -intInfoCol says. The first
     * unmatched label or failed difference stops the loop and returns false, leaving fileArray
     * partly filled.
     */
    private boolean createDifferenceData(ArrayList arrayList1, ArrayList arrayList2)
    {
        boolean blnRetVal = true;
        int intPosition=0;

        // Create string array of labels from arrayList1
        String[] labelArray = new String[arrayList1.size()];
        // Both lists always hold at least the heading row, so index 0 exists below.
        int intFirstArraySize = arrayList1.size();
        int intSecondArraySize = 0;

        // Add placeholder string as first element of array (headings row)
        labelArray[0] = "##?!???!?";

        // Extract label values from object arrays and create array of label data
        for (int i=1; i<intFirstArraySize; i++)
        {
            Object[] objArray1 = (Object[]) arrayList1.get(i);
            // labelArray index i is row i of arrayList1, so a search hit indexes straight back
            // into that list. Slot 0 holds a fixed placeholder in place of the heading row's
            // label.
            labelArray[i]  = (String) objArray1[Integer.parseInt(DEFAULT_INFO_COLUMN)-1];
        }

        // Go through the second array
        intSecondArraySize = arrayList2.size();

        // Create arrayList (to be read in to distGraph) 
        fileArray = new ArrayList(intFirstArraySize);

        // Add headings
        fileArray.add(arrayList1.get(0));

        for (int i=1; (i<intSecondArraySize) && (blnRetVal == true); i++)
        {
            // Get object array and label
            Object[] objArray2 = (Object[]) arrayList2.get(i);
            String strLabel = (String) objArray2[Integer.parseInt(DEFAULT_INFO_COLUMN)-1];

            // Find this label in the first array
            intPosition = General.searchArray(labelArray, strLabel);
            // A negative result from the search counts as not found.
            if (intPosition>=0)
            {
                // Get the first object array
                Object[] objArray1 = (Object[]) arrayList1.get(intPosition);

                // Difference the values
                blnRetVal = processDifferences(objArray1, objArray2);
            }
            else
            {
                blnRetVal = false;
                // Label wasn't found
                JOptionPane.showMessageDialog(this, "Error in createDifferenceData(): File 1 label " + strLabel + " missing from file 2 " +
                    "- load abandoned", "Missing Label", JOptionPane.ERROR_MESSAGE);
            }
        }

        return blnRetVal;
    }

    /**
     * Builds one 9-slot row. Indices 1 to 3, the file's columns 2 to 4, become file 1 minus file 2
     * as strings: "5.0" and "3.5" give "1.5", and "4" and "1" give "3.0". Every other slot is
     * copied from file 1. Labels are checked again first. A non-numeric or missing value in those
     * columns throws, and the handler shows a dialog and returns false without adding the row.
     */
    private boolean processDifferences(Object[] objArray1, Object[] objArray2)
    {
        boolean blnRetVal = true;
        // Rows from extractData have the first-line width, which parseDifferenceFiles checked to
        // be 9, so every index of objArray1 fits.
        Object[] objDiff = new Object[PERCENT_P_FILE_EXPECTED_COLUMN_COUNT];
        double dblValue1=0.0;
        double dblValue2=0.0;
        double dblResult=0.0;
        try{
            // First check that the labels match
            String strLabel1 = (String) objArray1[Integer.parseInt(DEFAULT_INFO_COLUMN)-1];
            String strLabel2 = (String) objArray2[Integer.parseInt(DEFAULT_INFO_COLUMN)-1];
            if (!strLabel1.equals(strLabel2))
            {
                blnRetVal = false;
                JOptionPane.showMessageDialog(this, "Error in processDifferences(): Mismatch between passed data labels: " + strLabel1 +
                    ", " + strLabel2, "Label Mismatch", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                // Difference columns 2-4, copy the rest from the first file
                for (int i=0; i<objArray1.length; i++)
                {
                    switch (i)
                    {
                        case 1:
                        case 2:
                        case 3:
                            dblValue1 = Double.parseDouble((String) objArray1[i]);
                            dblValue2 = Double.parseDouble((String) objArray2[i]);
                            dblResult = dblValue1 - dblValue2;
                            objDiff[i] = Double.toString(dblResult);
                            break;
                        default:
                            objDiff[i] = objArray1[i];
                            break;
                    }
                }

                // And add it to the difference arrayList
                fileArray.add(objDiff);

            }
        } catch (Exception e) {
            blnRetVal = false;        
            JOptionPane.showMessageDialog(this, "Exception in processDifferences(): " + e.getClass() + " " + e.getMessage(),
                    "Exception during Processing", JOptionPane.ERROR_MESSAGE);
        }
        return blnRetVal;
    }

    /**
     * The file is read twice: once whole into dataString, and again for its first-line token
     * count, which fixes the row width used by extractData and is kept in intFileColumnCount for
     * the column prompts.
     */
    private boolean readInputFile(File fileToOpen, ArrayList outputArrayList){
        boolean blnContinueProcess = false;
        blnContinueProcess = readInputStream(fileToOpen);

        if (blnContinueProcess)
        {
            // Runs after the whole file is in dataString; the count comes from the file on disk,
            // not from that string.
            intFileColumnCount = getFileColumnCount(fileToOpen);
            blnContinueProcess = extractData(intFileColumnCount, outputArrayList);
        }

        return blnContinueProcess;    
    }

    /**
     * Counts the space-separated tokens on the first line only, so "id score model" gives 3. An
     * empty file or any read error returns -1. The reader is closed in both cases.
     */
    private int getFileColumnCount(File fileToCheck)
    {
        int intCount = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileToCheck));
            StringTokenizer strTok = null;

            try {
                // line should contain heading or first line of data
                String line = br.readLine();
                strTok = new StringTokenizer(line, INPUT_FILE_DELIMITER);
                intCount = strTok.countTokens();
            }
            finally {
                br.close();
            }
        } catch (Exception e) {
            System.out.println("Exception in getFileColumnCount(): " + e.getClass() + " " + e.getMessage());
            intCount = -1;
        }
        return intCount;
    }

    /**
     * Prompts in order for the plot column, the label column and the model column. Each prompt is
     * bounded by intFileColumnCount and defaults to the current value; the observation-count
     * column is never asked for. A rejected answer stops the later prompts, but columns already
     * accepted keep their new values.
     */
    private boolean getColumnNumbers()
    {
        boolean blnContinueProcess = true;
        if (blnContinueProcess==true)
        {
        // The upper bound is the width of the most recently read file's first line.
        int intCol = Input.getUserInputInteger("Enter the file column of the \ndata to plot (1-" + intFileColumnCount + ")", intScoreCol, 1, intFileColumnCount, this);
            if (intCol>0)
               intScoreCol = intCol;
            else
               blnContinueProcess = false;
        }
        if (blnContinueProcess==true)
        {
        int intCol = Input.getUserInputInteger("Enter the file column for the \nlabel data (1-" + intFileColumnCount + ")", intInfoCol, 1, intFileColumnCount, this);
            if (intCol >0)
                intInfoCol = intCol;
            else
                blnContinueProcess = false;
        }
        if (blnContinueProcess==true)
        {
        // The model column allows -1 for none, and the test below accepts any value from -1 up.
        int intCol = Input.getUserInputInteger("Enter the file column for the \nModel No (1-" + intFileColumnCount + ", or -1 for none)", intModelCol, -1, intFileColumnCount, this);
            if (intCol >= -1 )
                intModelCol = intCol;
            else
                blnContinueProcess = false;
        }
        return blnContinueProcess;
    }

    /**
     * Modal dialog with three grouped radio buttons. After it hides, the caller reads
     * intSelectedType (1 normal, 2 chi squared, 3 internal) and blnSelectionOK. blnSelectionOK
     * stays false on Cancel or when the window is closed.
     */
    private static class PlotTypeSelector extends JDialog implements ActionListener{
        final StatsPlot parent;
		public int intSelectedType;
        public boolean blnSelectionOK;
        private Frame owner;
        private JRadioButton rbtnQQ;
        private JRadioButton rbtnChi;
        private JRadioButton rbtnInternal;
		private JButton btnOK;
		private JButton btnCancel;
        /**
         * Type to preselect; any value outside 1 to 3 preselects the normal plot.
         */
        private int intCurrentValue;


        
		public PlotTypeSelector(StatsPlot parent, Frame owner, String title, boolean modal, int intCurrentValue)
		{
			// With modal set, show does not return until hide is called in actionPerformed.
			super(owner, title, modal);
			this.parent = parent;
			intSelectedType = 0;
            blnSelectionOK = false;
            this.owner = owner;
            this.intCurrentValue = intCurrentValue;

           // The fields are set before init so that the preselection can use intCurrentValue.
           init();

        }


		private void init(){
            getContentPane().setLayout(new BorderLayout(5,5));

            // Create three radio buttons -- one per plot type
            rbtnQQ = new JRadioButton("Normal Plot", false);
            rbtnChi = new JRadioButton("Chi Squared Plot", false);
            rbtnInternal = new JRadioButton("Internal Plot", false);

            // Group the radio buttons
            ButtonGroup group = new ButtonGroup();
            // Grouping makes the choices exclusive. Because init always selects one, pressing OK
            // always yields a type.
            group.add(rbtnQQ);
            group.add(rbtnChi);
            group.add(rbtnInternal);

            // Put the buttons into a flowLayout panel, in order to constrain the size to the label and display this
            JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
            p1.add(rbtnQQ);
            p1.add(rbtnChi);
            p1.add(rbtnInternal);

            // Create the OK and Cancel buttons
            btnOK      = new JButton("OK");
            btnOK.addActionListener(this);

            btnCancel  = new JButton("Cancel");
            btnCancel.addActionListener(this);

            // Put the buttons into a panel
            JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
            p2.add(btnOK);
            p2.add(btnCancel);

   			// Create the display panel
            getContentPane().add(p1, BorderLayout.NORTH);
            getContentPane().add(p2, BorderLayout.SOUTH);
            // Packed before positioning because the centring uses the dialog's size. Only the
            // owner's size is used: for a 1000-wide owner and a 300-wide dialog, x is 350 in
            // screen coordinates.
            this.pack();

            // Set location to centre of owner
            setLocation((int) (owner.getSize().getWidth() - this.getSize().getWidth()) / 2, (int) (owner.getSize().getHeight() - this.getSize().getHeight()) / 2);

            // Set default
            switch (intCurrentValue)
            {
                case 1:     // normal
                    rbtnQQ.setSelected(true);
                    break;
                case 2:     // chi squared
                    rbtnChi.setSelected(true);
                    break;
                case 3:     // internal
                    rbtnInternal.setSelected(true);
                    break;
                default:
                    rbtnQQ.setSelected(true);
                    break;
            }
		}

		/**
		 * Any source other than OK counts as Cancel. hide ends the modal show so that the caller
		 * can read the fields.
		 */
		public void actionPerformed(ActionEvent e){
            if (e.getSource() == btnOK)
            {
                // Only one button can be selected, so at most one of these branches runs.
                if (rbtnQQ.isSelected())
                {
                    intSelectedType = 1;
                    blnSelectionOK = true;
                }
                if (rbtnChi.isSelected())
                {
                    intSelectedType = 2;
                    blnSelectionOK = true;
                }
                if (rbtnInternal.isSelected())
                {
                    intSelectedType = 3;
                    blnSelectionOK = true;
                }
            }
            else
            {
                // Thats cancel pressed
                blnSelectionOK = false;
            }
            hide();
		}
	}

}
