package calrivo;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JPanel;

import ixmelio.BitMapProducer;

/**
*  Abstract class defining the basic framework for drawing a graph (as a JComponent)
*/

public abstract class BasicGraph extends JPanel implements Printable, BitMapProducer {

	protected static final float LINE_STROKE_WIDTH = 1.0f;
    protected static final String FONT_FOR_BASE_CHARS = "Arial";
  	protected static final int FONT_STYLE_FOR_BASE_CHARS = Font.PLAIN;
	protected static final int FONT_SIZE_FOR_BASE_CHARS = 12;
  	protected static final String FONT_FOR_TITLE_CHARS = "Arial"; 
	protected static final int FONT_STYLE_FOR_TITLE_CHARS = Font.BOLD;
   protected static final int FONT_SIZE_FOR_TITLE_CHARS = 18;
  	protected static final int FONT_SIZE_FOR_AUTHOR_CHARS = 9; 
   protected static final int BORDER_WIDTH = 1;
 	protected static final int DEFAULT_AXES_OFFSET = 50; // distance of axes from left and bottom borders
 	protected static final int PLOT_POINT_SIZE = 6;
	protected static final int EDGE_OFFSET = 10; // offset in output units
	protected static final Color TITLE_TEXT_COLOR = Color.blue;
	protected static final int TITLE_TOP_OFFSET = 20;
	protected static final int TITLE_RIGHT_OFFSET = 20; // offset between right hand edge of drawable area and title
	protected static final Color DEFAULT_AXIS_COLOR = Color.blue;
	protected static final int X_AXIS_LABEL_BASE_OFFSET = 5;
	protected static final int Y_AXIS_LABEL_LEFT_OFFSET = 15;
	protected static final int TICK_LENGTH = 5;
	protected static final int X_TICK_TEXT_OFFSET = 15; 
	protected static final int Y_AXIS_TOP_OFFSET = 40; // extra space to allow for drawing points slightly above highest value
	protected static final String AUTHOR_DETAILS = "A. Author & B. Author Example Lab 2004";
	protected static final int LEGEND_X_AXIS_OFFSET = 30;
	protected static final int LEGEND_TOP_OFFSET = 50;
	protected static final Color LEGEND_TEXT_COLOR = Color.black;
	protected static final Color DEFAULT_BACKGROUND_COLOUR = Color.white;
	
	
	/**
	 * True if graph has not been repainted after last view change
	 */
	public boolean blnViewHasChanged = true;
   	
	/**
	 * size of window when last repainted
	 */
	protected Dimension windowSize = new Dimension(); 

	/**
	 * basic Font
	 */
	protected Font baseFont = new Font(FONT_FOR_BASE_CHARS, FONT_STYLE_FOR_BASE_CHARS, FONT_SIZE_FOR_BASE_CHARS);

	/**
	 * Font used for Title chars
	 */
	protected Font titleFont =  new Font(FONT_FOR_TITLE_CHARS, FONT_STYLE_FOR_TITLE_CHARS, FONT_SIZE_FOR_TITLE_CHARS);
		
	/**
	 * The size here is FONT_SIZE_FOR_AUTHOR_CHARS (9) in the title face, not the base size.
	 */
	protected Font authorFont = new Font(FONT_FOR_TITLE_CHARS, FONT_STYLE_FOR_BASE_CHARS, FONT_SIZE_FOR_AUTHOR_CHARS);

	/**
	 * Holds metrics for baseFont between paints. drawFramework switches it to title or author
	 * metrics and restores it, and set2DGraphicFramework uses it to size the axes offset.
	 */
	FontMetrics fm = this.getFontMetrics(baseFont);

	/**
	 * graph origin as Point
	 */
	protected Point origin = new Point();

	/**
	 * Graph Title
	 */
	protected String graphTitle;
	// Distances per unit scale on screen/paper
	protected double xFactor =0d;
	protected double yFactor = 0d; 

	/**
	 * Label for left-side y axis
	 */
	protected String yAxisLabel = "";
	
	/**
	* Label for bottom x axis
	*/
	protected String xAxisLabel = "";

	/**
	 * backing image for off screen paint
	 */
	protected Image img;

	/**
	 * flag indicating that the current repaint request is for printing
	 */
	protected boolean isPrintRequest = false;

	/**
	 * flag indicating that the current repaint request is for a bitmap
	 */
	protected boolean isBitMapRequest = false;
	
	/**
	 * Printable region origins
	 */
	protected int printerImageableOriginX = 0;
	protected int printerImageableOriginY = 0;

	/**
	 * Printable region width & height
	 */
	protected int printerImageableWidth = 0;
	protected int printerImageableHeight = 0;
	
	/**
	 * Column No of X Data
	 */
	protected int intXPlotColumnNo = 0;
	
	/**
	* Column No of Y Data
	*/
	protected int  intYPlotColumnNo = 0;
	
	/**
	 * Background colour
    */
	protected Color backGroundColour = DEFAULT_BACKGROUND_COLOUR;
	/**
	 * Axis colour
    */
	protected Color axisColour = DEFAULT_AXIS_COLOR;
	
	/**
	 * Base font size
    */
	protected int intBaseFontSize = FONT_SIZE_FOR_BASE_CHARS;
	/**
	 * distance of axes from left and bottom edges
	 */
	protected int intAxesOffset = DEFAULT_AXES_OFFSET;
	
	/**
	* get Background colour
	* @return current background colour
	*/
	public Color getBackgroundColour(){
		return backGroundColour;
	}
	/**
	* get Axis colour
	* @return current axis colour
	*/
	public Color getAxisColour(){
			return axisColour;
		}
	
	/**
	 * get graph title
	 * @return graph title
	 */
	public String getTitle() {
		return graphTitle;
	}
	
	/**
	 * get Base font Size
	 * @return base font size
	 */
	public int getBaseFontSize() {
		return intBaseFontSize;
	}

	/**
	 * set the X axis label
	 * @param newLabel new x axis label string
	 */
	public void setXAxisLabel(String newLabel) {
		xAxisLabel = newLabel;	
		repaint();
	}
	
	/**
	 * set the y axis label
	 * @param newLabel new y axis label string
	 */
	public void setYAxisLabel(String newLabel) {
		yAxisLabel = newLabel;
		repaint();
	}

	/**
	 * set graph title
	 * @param strTitle new title
	 */
	public void setGraphTitle(String strTitle) {
		graphTitle = strTitle;
		repaint();
	}
	
	/**
	 * set new background colour
	 * @param newColour new background colour
	 */
	public void setBackgroundColour(Color newColour) {
		backGroundColour = newColour;
		repaint();
	}
	/**
	 * set new Axis colour
	 * @param newColour new axis colour
	 */
	public void setAxisColour(Color newColour) {
		axisColour = newColour;
		repaint();
	}

	/**
	 * Set new Base font size
	 * @param intFontSize new base font size
	 */
	public void setBaseFontSize(int intFontSize) {
		baseFont = new Font(FONT_FOR_BASE_CHARS, FONT_STYLE_FOR_BASE_CHARS, intFontSize);
		intBaseFontSize = intFontSize;
		fm = this.getFontMetrics(baseFont);
		// A new font size changes text widths and therefore the axes offset, so the view is marked
		// as changed.
		blnViewHasChanged = true;
		repaint();		
	}


	/**
	 * method for painting component
	 */
	public void paintComponent(Graphics g) {	
		Graphics2D bufGraphic = (Graphics2D)g;
		
		if (isPrintRequest) {
			// set origin for printing
 			bufGraphic.translate(printerImageableOriginX, printerImageableOriginY);
 			// Scales the window-sized drawing to fit the printable area, with each axis scaled
 			// separately. For example, a 600-pixel-wide window on a 450-unit imageable width is
 			// drawn at 0.75.
 			bufGraphic.scale((double)printerImageableWidth/windowSize.width ,(double)printerImageableHeight/windowSize.height); 
  		}
			
		drawFramework(bufGraphic);
	}

		/**
		 * Draws basic framework for graph
		 *
		 */
	 		protected void drawFramework(Graphics2D bufGraphic) {
				
				bufGraphic.setPaintMode();
				
				// The size is refreshed on every paint. Print scaling and produceBitMap use the
				// size from the last paint.
				windowSize = getSize();
				
				bufGraphic.setFont(baseFont);
				// The superclass clears the panel with the component background;
				// set2DGraphicFramework then fills it again with backGroundColour.
				super.paintComponent(bufGraphic);
				
				// This must run before the axes are drawn because it recomputes intAxesOffset.
				set2DGraphicFramework(bufGraphic);
				// title
				if (graphTitle != null && graphTitle.length() > 0) {
					bufGraphic.setColor(TITLE_TEXT_COLOR);
					bufGraphic.setFont(titleFont);
					// Metrics are switched to the title font only to measure the title, then
					// restored, because later width calculations assume baseFont.
					fm = this.getFontMetrics(titleFont);
					int titleStrLen = fm.stringWidth(graphTitle);
					bufGraphic.drawString(graphTitle, windowSize.width/2 - titleStrLen/2, TITLE_TOP_OFFSET);
					fm = this.getFontMetrics(baseFont);
					bufGraphic.setFont(baseFont);
				}
	
				// draw axes
				bufGraphic.setColor(axisColour);
				bufGraphic.drawLine(intAxesOffset, BORDER_WIDTH, intAxesOffset, windowSize.height - BORDER_WIDTH);
    		    bufGraphic.drawLine(BORDER_WIDTH, windowSize.height - intAxesOffset, windowSize.width - BORDER_WIDTH, windowSize.height - intAxesOffset);
				// x axis label
				int strWidth = fm.stringWidth(xAxisLabel);
				bufGraphic.drawString(xAxisLabel, windowSize.width/2 - strWidth/2, windowSize.height - EDGE_OFFSET/2);
				// Author
				bufGraphic.setFont(authorFont);
				fm = this.getFontMetrics(authorFont);
				strWidth = fm.stringWidth(AUTHOR_DETAILS );
				bufGraphic.drawString(AUTHOR_DETAILS, windowSize.width - (strWidth + EDGE_OFFSET), windowSize.height - EDGE_OFFSET/2);	
				// y axis title
				bufGraphic.setFont(baseFont);
				fm = this.getFontMetrics(baseFont);
				strWidth = fm.stringWidth(yAxisLabel);
				// After the -90 degree rotation the label runs upward from yStart, which centres
				// it vertically. For example, height 400 and a label 100 wide give yStart 250, and
				// the text ends at 150.
				int yStart = (windowSize.height + strWidth)/2;
				// draw y axis title rotated counter clockwise around its start point
				bufGraphic.rotate(-Math.PI/2d, fm.getHeight(), yStart); // note fm.getHeight() position is tricky!
				bufGraphic.drawString(yAxisLabel, fm.getHeight(), yStart);
				// Undoes the rotation so that later drawing uses unrotated coordinates.
				bufGraphic.rotate(Math.PI/2d, fm.getHeight(), yStart);	
			
				// set origin point
				
				origin = new Point(intAxesOffset +BORDER_WIDTH, windowSize.height - intAxesOffset - BORDER_WIDTH );
				// The origin sits one border width inside the point where the axes cross.
				origin.x = intAxesOffset +BORDER_WIDTH;
				origin.y = windowSize.height - intAxesOffset - BORDER_WIDTH;

			}
			
 			/**
 			 * Fills the background, draws the border just inside the window, then sets
 			 * intAxesOffset to the width of "-10.0" plus the text height plus 2. This replaces
 			 * DEFAULT_AXES_OFFSET on every paint.
 			 */
 			protected void set2DGraphicFramework(Graphics2D g) {
				g.setColor(backGroundColour); 
 			    
	 			 g.fillRect(0, 0, windowSize.width,windowSize.height);
				 g.setColor(Color.black);
				 
				 g.setStroke(new BasicStroke(LINE_STROKE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
 			    
				 // border just inside the window
 			    Rectangle2D.Double border = new Rectangle2D.Double(BORDER_WIDTH, 
 			    			BORDER_WIDTH,
							windowSize.width - 2*BORDER_WIDTH,
							windowSize.height - 2*BORDER_WIDTH);
 		 		g.draw(border);

				// set intAxesOffset to consider size of width of largest output on axis
				intAxesOffset = fm.stringWidth("-10.0") + fm.getHeight() + 2;
	 		}

		/**
		 * Only page 0 exists. isPrintRequest is set around paintComponent so that painting
		 * translates and scales to the printable area.
		 */
		public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
			if (pi >= 1) {
				return Printable.NO_SUCH_PAGE;
			}

			isPrintRequest = true;
			
			printerImageableOriginX = (int)pf.getImageableX();
			printerImageableOriginY = (int)pf.getImageableY();
			printerImageableWidth = (int)pf.getImageableWidth();
			printerImageableHeight = (int)pf.getImageableHeight();
			
			
			paintComponent(g);
			
			isPrintRequest = false;

			return Printable.PAGE_EXISTS;
		}

		/**
		 * Needs an earlier on-screen paint, because the image size comes from windowSize, and
		 * BufferedImage rejects a zero width or height. The image is JPEG-encoded and write errors
		 * are printed, not thrown.
		 */
		public void produceBitMap(String strFilename) {
			// create in memory image
		    BufferedImage image =
		         new BufferedImage(windowSize.width, windowSize.height, BufferedImage.TYPE_INT_RGB);
		    // get Graphics2D
		    Graphics2D g2 = image.createGraphics();
		      isBitMapRequest = true;
		     // paint chart
		     paint(g2);
		     isBitMapRequest = false;
		  
	      try {
	        OutputStream out = new FileOutputStream(strFilename);
	        try {
	          JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	          encoder.encode(image);
	        }
	        finally {
	          out.close();
	        }
	      }
	      catch (Exception e) {
	         System.out.println(e);
	      }
   }
}
