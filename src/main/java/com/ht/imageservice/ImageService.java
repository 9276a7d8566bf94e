/*
 * Finds a SQLite dictionary database and image bundle config files under root folders that the
 * caller passes in, then answers word lookups from that database. load stores the roots, opens a
 * connection to the first root that holds the database file, and calls loadResources, which marks
 * each ImageBundle constant installed and records its folder. The connection, the roots and the
 * bundle fields are static state shared across the process, so load must run before lookups. Each
 * result row becomes a DictionaryWord, whose constructor reads images from the bundle folders
 * recorded here.
 */
package com.ht.imageservice;

import com.ht.imageservice.param.DictionaryWord;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ImageService
{	public static void load(Path... rootPaths) throws Exception
	{	ImageService.mRootPaths = rootPaths;
		
		//Load database access
		for(Path path : mRootPaths)
		{	String strPath = null;
			// Only the first match of a recursive, case-insensitive search of this root is used;
			// the loop breaks after one element.
			for (Iterator<String> iterator = searchFileInDirectory(path, "MultiLangImagesDictionary.db").iterator(); iterator.hasNext();)
			{	strPath = iterator.next();
				break;
			}			
			
			// The first root that holds the database wins, and later roots are not searched; if no
			// root holds it the connection keeps its earlier value, null on the first load, and
			// lookups then return empty lists.
			if(strPath != null)
			{	mDataBaseConnection = DriverManager.getConnection("jdbc:sqlite:" + strPath);
				break;
			}
		}
		
		//Load resources
		loadResources();
	}
	
	/**
	 * Reads the roots stored by load, so calling it before load throws NullPointerException on the
	 * null array. For each bundle, the first root with a file named after the bundle plus .conf,
	 * matched ignoring case, marks it installed and sets ResourcePath to that file's folder: CHILD
	 * found at /r/a/CommonChild.conf gets /r/a. Bundles not found keep their earlier values and
	 * trigger no listener call.
	 */
	public static void loadResources() throws Exception
	{	//Load resources
		for(ImageBundle imageBundle : ImageBundle.values())
		{	for(Path path : mRootPaths)
			{	String strPath = null;
				for (Iterator<String> iterator = searchFileInDirectory(path, imageBundle.toString() + ".conf").iterator(); iterator.hasNext();)
				{	strPath = iterator.next();
					break;
				}
				
				if(strPath != null)
				{	imageBundle.IsInstalled = true;
					// The folder, not the .conf file, is what DictionaryWord joins image file
					// names onto.
					imageBundle.ResourcePath = Paths.get(strPath).getParent();
					
					//Call listener
					for(ImageBundle.ImageBundleListener l : imageBundle.ImageBundleListenerVector)
						l.onImageBundleInstalled(true);
					
					// Stopping at the first matching root means listeners fire at most once per
					// bundle per call.
					break;
				}
			}
		}
	}
	
	/**
	 * Each constant carries mutable public state set by loadResources; since enum constants are
	 * singletons, that state and the listener list are shared by every user.
	 */
	public enum ImageBundle { CHILD("CommonChild"), TEEN("CommonTeen"), ADULT("CommonAdult");

		public boolean IsInstalled;
		public Path ResourcePath;
		/**
		 * Vector's methods are synchronized; listeners are only ever called with true, on a bundle
		 * being found.
		 */
		public Vector<ImageBundleListener> ImageBundleListenerVector;
		
		private String mName;
		ImageBundle(String name)
		{	this.IsInstalled = false;
			this.mName = name;
			this.ImageBundleListenerVector = new Vector<ImageBundleListener>();
		}

		/**
		 * Returns the constructor name, which loadResources also uses as the base name of the
		 * .conf file.
		 */
		@Override
		public String toString()
		{	return mName;
		}
		
		public void addImageBundleListener(ImageBundleListener l)
		{	ImageBundleListenerVector.add(l);
		}
		
		public void removeImageBundleListener(ImageBundleListener l)
		{	ImageBundleListenerVector.remove(l);
		}
		
		public interface ImageBundleListener
		{	void onImageBundleInstalled(boolean success);
		}
	}
	
	/**
	 * Leaves the field non-null, so lookups after close do not take the empty-list shortcut.
	 */
	public static void close() throws Exception
	{	if(mDataBaseConnection != null)
			mDataBaseConnection.close();
	}
	
	/**
	 * Returns the rows for the single word picked out of wordName, in query order, or an empty
	 * list when no connection is open or wordName has at most one character. Locale.ENGLISH
	 * selects the English table and rule; any other locale selects the French ones.
	 */
	public static List<DictionaryWord> getDictionaryWordLst(String wordName, Locale language) throws Exception
	{	List<DictionaryWord> result = new ArrayList<DictionaryWord>();
		if(mDataBaseConnection == null || wordName.length() <= 1)
			return result;
		
		boolean isEnglish = language.equals(Locale.ENGLISH);
		
		//Split word name
		String[] wordsLstTmp = wordName.split("[^-\\p{L}]+");
		// With more than two pieces, splitting again with limit 2 keeps everything after the first
		// delimiter as one piece: "a big red dog" gives "a" and "big red dog".
		if(wordsLstTmp.length > 2)
			wordsLstTmp = wordName.split("[^-\\p{L}]+", 2);
		List<String> wordsLst = new ArrayList<String>();
		for(String wordInLstTmp : wordsLstTmp)
			if(wordInLstTmp.length() != 0)
				wordsLst.add(wordInLstTmp);
		
		//Select word to search
		String word = null;
		// With one piece, that piece is used. For non-English input with two pieces and a first
		// piece of one or two letters, as in "le chat", the second piece "chat" is used. For
		// English input with two pieces and a one-letter last piece, as in "cat's", the first
		// piece "cat" is used. Otherwise the whole input is lowercased.
		if(wordsLst.size() == 1)
			word = wordsLst.get(0).toLowerCase();
		else if(!isEnglish && wordsLst.size() == 2 && (wordsLst.get(0).length() == 1 || wordsLst.get(0).length() == 2))
			word = wordsLst.get(wordsLst.size() - 1).toLowerCase();
		else if(isEnglish && wordsLst.size() == 2 && (wordsLst.get(wordsLst.size() - 1).length() == 1))
			word = wordsLst.get(0).toLowerCase();
		else
			word = wordName.toLowerCase();
		
		//Create request query
		String query = "SELECT * FROM FrenchTable WHERE WordIndex = ? AND WordLength = ? AND WordName = ? ORDER BY Level ASC NULLS LAST, FreqSpeech DESC, FreqText DESC;";
	    // The two queries differ only in the table name; rows sort by Level with NULL levels last,
	    // then by descending frequencies.
	    if(isEnglish)
	    	query = "SELECT * FROM EnglishTable WHERE WordIndex = ? AND WordLength = ? AND WordName = ? ORDER BY Level ASC NULLS LAST, FreqSpeech DESC, FreqText DESC;";
	   
	    //Execute SQL query
	    PreparedStatement stmt;
	    stmt  = mDataBaseConnection.prepareStatement(query);
	    // The index and length columns are bound as strings: "chat" binds "c", "4" and "chat".
	    stmt.setString(1, String.valueOf(word.charAt(0)));
	    stmt.setString(2, String.valueOf(word.length()));
	    stmt.setString(3, word);
	    ResultSet sqlResult = stmt.executeQuery();
	    // getInt returns 0 for SQL NULL, so a row with no Level becomes SchoolLevel.UNDEFINED;
	    // Gender is not read for English rows, and the image file name wraps ImageId in a fixed
	    // prefix and the .hcpt extension.
	    if(sqlResult.next())
	    	do //Create dictionaryWordLst
	    	{	result.add(new DictionaryWord(sqlResult.getString("WordName"), sqlResult.getString("CatGramm"),
	    			(isEnglish ? null : sqlResult.getString("Gender")), sqlResult.getString("Number"), sqlResult.getInt("Level"), IMG_PREFIX + sqlResult.getInt("ImageId") + ".hcpt"));
	    	} while(sqlResult.next());
	    
	    //Close result set and statement
	    sqlResult.close(); stmt.close();
		
	    //Return result
	    return result;
	}

	/**
	 * Returns the absolute paths of all files at any depth under directory whose name equals
	 * fileNameToSearch ignoring case, or an empty list when directory is not a directory.
	 */
	private static List<String> searchFileInDirectory(Path directory, String fileNameToSearch)
	{	List<String> result = new ArrayList<String>();
	
		if(directory.toFile().isDirectory())
			search(directory.toFile(), fileNameToSearch, result);
	
		return result;
	}
		
	/**
	 * Searches depth-first: each subfolder is searched as soon as it is met, so its matches come
	 * before later files of the same folder; plain files and unreadable folders passed in add
	 * nothing.
	 */
	private static void search(File file, String fileNameToSearch, List<String> result)
	{	if(!file.isDirectory() || !file.canRead())
			return;
		
		for(File temp : file.listFiles())
			if(temp.isDirectory())
				search(temp, fileNameToSearch, result);
			else if(fileNameToSearch.toLowerCase().equals(temp.getName().toLowerCase()))
				result.add(temp.getAbsoluteFile().toString());
	}

	//Private declaration
	private static final String IMG_PREFIX = "haylem_";
	/**
	 * Set by load and read again by loadResources on every rescan.
	 */
	private static Path[] mRootPaths;
	/**
	 * Opened by load and used by getDictionaryWordLst; stays null until a root that holds the
	 * database is found.
	 */
	private static Connection mDataBaseConnection;
}
