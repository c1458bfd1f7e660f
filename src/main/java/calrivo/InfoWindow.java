/*
 * Shows a string in a borderless window owned by a parent frame, as one opaque pale-yellow label
 * with a space of padding on each side. The constructor builds the label through init, which
 * setInfoString relies on. Both init and setInfoString call pack after setting text, so the window
 * resizes to fit.
 */
package calrivo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * borderless window
 *
 */
public class InfoWindow extends JWindow {

	private static final String FONT_FOR_BASE_CHARS = "Arial";
	private static final int FONT_STYLE_FOR_BASE_CHARS = Font.PLAIN;
	private static final int FONT_SIZE_FOR_BASE_CHARS = 14;

	/**
	 * basic Font
	 */
	private Font baseFont = new Font(FONT_FOR_BASE_CHARS, FONT_STYLE_FOR_BASE_CHARS, FONT_SIZE_FOR_BASE_CHARS);

	private String infoString;
	Frame parent;
    JLabel label;

	public InfoWindow(Frame parentFrame, String infoString) {
		super(parentFrame);
		
		parent = parentFrame;
		this.infoString = infoString;
		init();
	}

	private void init() {
		label =
			new JLabel(" " + infoString + " ");
		label.setBackground(new Color(255, 255, 200));
		label.setOpaque(true);
		label.setFont(baseFont);
		label.setBorder(BorderFactory.createEmptyBorder());

		Container contentPane = getContentPane();

		contentPane.add(label, BorderLayout.CENTER);
		contentPane.setBackground(Color.white);
		// Nothing here makes the window visible; it is only sized.
		pack();
	}

	public void setInfoString(String infoString) {
		this.infoString = infoString;
		label.setText(" " + infoString + " ");
		pack();
	}
}
