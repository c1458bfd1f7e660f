package wellavex;

/**
* General convenience operations.
* 
*/
public class General
{
	
private General() {}

  
	/**
	 * search for a string in an array
	 * @param arString array of strings
	 * @param strSearchString target string
	 * @return index of match or -1 if no match
	 */
	public static int searchArray (String[] arString, String strSearchString) {
		
		int index=-1;
		int intSize = arString.length;
		
		// The loop stops at the first match, so duplicates return the lowest index. A null element
		// throws NullPointerException.
		for (int i=0; i<intSize && index<0;i++) {	
			if (arString[i].equals(strSearchString)) {
				index = i;
			}
		}
		
		return index;
	}

}
