package at.asit.pruefdienst.data;

import at.iaik.commons.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Constant text parts from a profile file; text matches when they occur in this order.
 */
public class Profile {

	private static final Logger log = Logger.getLogger(Profile.class);

	private static final String SRB_PROFILES_PATH = "srbProfiles/";

	private final Properties prop = new Properties();
	public Properties getProperties()
	{
		return prop;
	}
	
	private final String profileName;
	private final Vector<ProfileEntry> profileEntries;
	
	public Profile (String cfgFileName) throws IOException {
		final String cfgFile = SRB_PROFILES_PATH + cfgFileName;
		InputStream stream = null;
		try {
			stream = IOUtil.getResourceAsStream(cfgFile);
			// A missing resource surfaces as IOException naming the path.
			if (stream == null) throw new NullPointerException();

		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IOException("File '"+cfgFile+"' not found", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			prop.load(stream);
		} finally {
			stream.close();
		}
		profileName = prop.getProperty("define_profile");
		
		// Keys "<profile>.<n>" become entries; a non-integer n throws NumberFormatException.
		Enumeration<Object> keys = prop.keys();
		
		// Numeric order: keys p.10, p.2, p.1 give entries 1, 2, 10; p.1 and p.01 collapse to one.
		TreeMap<Integer, String> profileKeys = new TreeMap<Integer, String>();

		while(keys.hasMoreElements())
		{
			String curKey = (String)keys.nextElement();
			if(curKey.startsWith(profileName + "."))
			{
				String sequenceNumber = curKey.substring(profileName.length()+1);
				int num = Integer.parseInt(sequenceNumber);
				profileKeys.put(num, curKey);
			}
		}
		
	    Collection<String> allVals = profileKeys.values();
	    
	    String[] sortedProfileKeys = allVals.toArray(new String[allVals.size()]);
	    
	    profileEntries = new Vector<ProfileEntry>(allVals.size());
	    
	    for(int i=0;i<allVals.size();i++)
	    {
	    	profileEntries.add(new ProfileEntry(prop.getProperty(sortedProfileKeys[i])));
	    }
	}
	
	/**
	 * Try to match the given text with the parts from the profile. 
	 * @param text Text to match
	 * @return True if the given text matches the profile
	 */
	public boolean matches(String text) {		
		// Each search starts after the previous match ends: parts "A", "B" in "xAyB" match at 1
		// and 3. No entries matches anything.
		int startIndex = 0;
		for(int i=0;i<profileEntries.size();i++)
		{
			//Compare our constant part and see if it appears in the given text somewhere			
			String textSegment = profileEntries.get(i).getConstText().trim();			
			String textToSearchThrough = text.substring(startIndex);
			if(!textToSearchThrough.contains(textSegment))
			{
				log.debug("Constant text " + textSegment + " not found in given string");
				return false;
			}
			startIndex = startIndex+textToSearchThrough.indexOf((textSegment))+textSegment.length();
		}
		return true;
	}
	
	/**
	 * To be called after {@link Profile#matches(String)}!
	 * @param text Text to extract the variable parts from
	 */
	public void parseVariableElements(String text)
	{		
		// Uses the first occurrence of each untrimmed constant in the whole text: "Name:", "Date:"
		// in "Name: Bob Date: 1" yield " Bob " and " 1".
		for(int i=0;i<profileEntries.size();i++)
		{
			if(i == profileEntries.size() -1)
			{
				//Last entry -> whole string after entry is variable
				String curVal = profileEntries.get(i).getConstText();
				int indexInText= text.indexOf(curVal);
				profileEntries.get(i).setVarText(text.substring(indexInText+curVal.length()));
			}
			else
			{
				//There is an entry behind current item
				String curVal = profileEntries.get(i).getConstText();
				String nextVal = profileEntries.get(i+1).getConstText();

				int indexInText = text.indexOf(curVal);
				int nextIndex = text.indexOf(nextVal);
				
				String varText = null;
				// Next constant starts before this one ends, so the variable part is null.
				if(nextIndex < indexInText+curVal.length())
				{
					//Variable part is empty
					varText = null;
				}
				else
				{
					varText = text.substring(indexInText+curVal.length(), nextIndex);
				}

				profileEntries.get(i).setVarText(varText);					
			}				
		}
	}
	
	/**
	 * First entry whose constant contains label, or null.
	 */
	public ProfileEntry getEntryContainingConstString(String label)
	{
		for(int i=0;i<profileEntries.size();i++)
		{
			ProfileEntry currentEntry = profileEntries.get(i);
			
			if(currentEntry.getConstText().contains(label))
			{
				return currentEntry;
			}
		}
		return null;
	}
}
