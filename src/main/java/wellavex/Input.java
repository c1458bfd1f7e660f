/*
 * Static helpers that prompt through modal Swing dialogs: text checked against an optional list of
 * allowed values, floats and ints checked against inclusive bounds, and a file chooser for save or
 * open. Each input method loops, showing an error dialog after a bad entry, until it gets an
 * accepted value or the user cancels. On cancel the string prompt returns an empty string and the
 * numeric prompts return their defaults.
 */
package wellavex;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Input
{
	
	// dialog types	
	public static final int	FILE_SAVE_DIALOG = 1;
	public static final int	FILE_OPEN_DIALOG = 2;
	
	private Input() {}



	public static String getUserStringInput(String strMsg, String strDefaultValue, String[] arValueList, JFrame owner) {
		
		String strInputValue = "";
			
		boolean blnValidEntry = false;

		while (!blnValidEntry) {
			
			// allow user to enter value
			Object objRslt=JOptionPane.showInputDialog(
				owner,
				strMsg, 
				"Enter Value",
				JOptionPane.QUESTION_MESSAGE, 
				null, // icon
				null, // list of possible values
				strDefaultValue);

			strInputValue = (String)objRslt;

			// Cancel (null) or empty text is accepted at once as an empty string, skipping list
			// validation.
			if (strInputValue == null || strInputValue.length() < 1) {
				strInputValue = "";
				blnValidEntry = true;
			}
		
			// With no list, any non-empty text is accepted; otherwise it must equal one entry
			// exactly, case-sensitive.
			if (arValueList != null && !blnValidEntry) {
				// validate input value
				for (int i=0; i<arValueList.length && !blnValidEntry; i++) {
					if (arValueList[i].equals(strInputValue)) {
						blnValidEntry = true;
					}
				}
			}
			else {
				blnValidEntry = true;	
			}

			if (!blnValidEntry) {  // entered value is invalid
				//	Display an error message
				JOptionPane.showConfirmDialog( 
					owner, 
					"Error - " + objRslt + " is not a valid value", 
					"Invalid Entry", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			}
		}
		return strInputValue;
	}

	public static float getUserInputFloat(String strMsg, float flDefaultValue, float flMinValue, float flMaxValue, JFrame owner) {
		
		float flInputValue = 0f;
			
		boolean blnValidEntry = false;

		while (!blnValidEntry) {
			
			// allow user to enter value
			Object objRslt=JOptionPane.showInputDialog(
				owner,
				strMsg, 
				"Enter Value",
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				null, 
				new Float(flDefaultValue));

			String strInputValue = (String)objRslt;			
			// Cancel returns the default without range checking.
			if (strInputValue == null) {
				blnValidEntry = true;
				flInputValue = flDefaultValue;
			}
			else {
				try {
					// A parse failure and an out-of-range value both reach the catch below, so the
					// user sees one error and is asked again. Bounds are inclusive: min 0, max 1
					// accepts 1.0 but not 1.01. NaN is rejected because comparisons with NaN are
					// false.
					flInputValue = Float.parseFloat(strInputValue);
					if (!(flInputValue >= flMinValue &&
					flInputValue <= flMaxValue)) {
						throw new Exception();
					}
					else {
						blnValidEntry = true;	
					}
				}	
				catch (Exception e) {
					//	Display a dialog with an error message
					JOptionPane.showConfirmDialog( 
						owner, 
						"Error - " + objRslt + " is not a valid value", 
						"Invalid Entry", 
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
				
					blnValidEntry = false;	
				}				
			}
		}
		return flInputValue;
	}

	public static int getUserInputInteger(String strMsg, int intDefaultValue, int intMinValue, int intMaxValue, JFrame owner) {
		
		int intInputValue = 0;
		
		boolean blnValidEntry = false;

		while (!blnValidEntry) {
			
			// allow user to enter value
			Object objRslt=JOptionPane.showInputDialog(
				owner,
				strMsg, 
				"Enter Value",
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				null, 
				new Integer(intDefaultValue));

			String strInputValue = (String)objRslt;			
			if (strInputValue == null) {
				blnValidEntry = true;
				intInputValue = intDefaultValue;
			}
			else {
				try {
					// parseInt does not trim, so " 3" or "3.0" fails and reaches the catch.
					intInputValue = Integer.parseInt(strInputValue);
				
					if (intInputValue < intMinValue ||
					intInputValue > intMaxValue) {
						throw new Exception();
					}
					else {
						blnValidEntry = true;	
					}
	
				}	
				catch (Exception e) {
					//	Display a dialog with an error message
					JOptionPane.showConfirmDialog( 
						owner, 
						"Error - " + objRslt + " is not a valid value", 
						"Invalid Entry", 
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
						blnValidEntry = false;	
				}				
			}
		}
		return intInputValue;
	}

	public static File chooseFile(int dialogStyle, String strTitle, String strDefaultDir, String strDefaultFilename, FileFilter filter, JFrame owner) {
		
		JFileChooser chooser = new JFileChooser(strDefaultDir);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // only files, not directories
		chooser.setDialogTitle(strTitle);
		chooser.setSelectedFile(new File(strDefaultFilename));
			
		if (filter != null) {
			chooser.addChoosableFileFilter(filter);
		}
			
		// Stays APPROVE_OPTION when dialogStyle matches neither constant, so the preselected
		// default file is returned without any dialog.
		int returnVal = JFileChooser.APPROVE_OPTION;
		
		if (dialogStyle == FILE_SAVE_DIALOG) {
			returnVal = chooser.showSaveDialog(owner);
		}
		if (dialogStyle == FILE_OPEN_DIALOG) {
			returnVal = chooser.showOpenDialog(owner);
		}
		
		// Cancel, close or a chooser error returns null.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		   File fileChosen = chooser.getSelectedFile();		
			return fileChosen;
		}
		else {
			return null;
		}
	}
}
