/*
 * Holds one dictionary entry from an ImageService lookup together with its decoded images and a
 * school level. The constructor copies the row's text fields. Then, for each
 * ImageService.ImageBundle that loadResources gave a folder, it reads the named file from that
 * folder, decrypts it and keeps it as an in-memory stream. Last, it maps the numeric level onto
 * SchoolLevel, which renders levels as French grade labels, with separate schemes for France and
 * French Canada.
 */
package com.ht.imageservice.param;

import com.ht.imageservice.ImageService;
import com.ht.imageservice.crypt.EncryptTool;
import com.ht.imageservice.file.FileManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DictionaryWord
{	public DictionaryWord(String wordName, String catGramm, String gender, String number, int level, String imageFileName)
	{	this.WordName = wordName;
		this.CatGramm = catGramm;
		this.Gender = gender;
		this.Number = number;
		this.ImageLst = new ArrayList<DictionaryWord.Image>();
		// Bundles without a folder are skipped, and a file that fails to read or decrypt is
		// dropped silently, so ImageLst holds zero to three images, one per installed bundle.
		for(ImageService.ImageBundle imageBundle : ImageService.ImageBundle.values())
			if(imageBundle.ResourcePath != null)
				try
				{	ImageLst.add(new DictionaryWord.Image(imageBundle, readCryptImgFile(imageBundle.ResourcePath + "/" + imageFileName)));
				}
				catch(Exception ex) {}
		
		// 1–7 maps to PRIMAIRE2, then bands of four (8–11, 12–15 and so on) run up to SECONDAIRE4
		// at 36–39, and 40–42 maps to SECONDAIRE5; for example, 12 gives PRIMAIRE4. A negative
		// level or one above 42 matches no branch and leaves Level null.
		if(level == 0)
			this.Level = SchoolLevel.UNDEFINED;
		else if(level > 0 && level <= 7)
			this.Level = SchoolLevel.PRIMAIRE2;
		else if(level > 7 && level <= 11)
			this.Level = SchoolLevel.PRIMAIRE3;
		else if(level > 11 && level <= 15)
			this.Level = SchoolLevel.PRIMAIRE4;
		else if(level > 15 && level <= 19)
			this.Level = SchoolLevel.PRIMAIRE5;
		else if(level > 19 && level <= 23)
			this.Level = SchoolLevel.PRIMAIRE6;
		else if(level > 23 && level <= 27)
			this.Level = SchoolLevel.SECONDAIRE1;
		else if(level > 27 && level <= 31)
			this.Level = SchoolLevel.SECONDAIRE2;
		else if(level > 31 && level <= 35)
			this.Level = SchoolLevel.SECONDAIRE3;
		else if(level > 35 && level <= 39)
			this.Level = SchoolLevel.SECONDAIRE4;
		else if(level > 39 && level <= 42)
			this.Level = SchoolLevel.SECONDAIRE5;
	}
	
	/**
	 * A non-static inner class, so each instance is tied to the DictionaryWord that built it;
	 * Category tells which bundle folder the bytes came from.
	 */
	public class Image
	{	public ImageService.ImageBundle Category;
		public ByteArrayInputStream Image;
		
		public Image(ImageService.ImageBundle category, ByteArrayInputStream image)
		{	this.Category = category;
			this.Image = image;
		}
	}

	public enum SchoolLevel { UNDEFINED, PRIMAIRE2, PRIMAIRE3, PRIMAIRE4, PRIMAIRE5, PRIMAIRE6, SECONDAIRE1, SECONDAIRE2, SECONDAIRE3, SECONDAIRE4, SECONDAIRE5;
	
		/**
		 * Gives the grade as an ordinal year label; every constant has a case, so the final throw
		 * is reached only if a constant is added without one.
		 */
		@Override
		public String toString()
		{	switch(this)
			{	case PRIMAIRE2: return "1 ère année";
				case PRIMAIRE3: return "2 ème année";
				case PRIMAIRE4: return "3 ème année";
				case PRIMAIRE5: return "4 ème année";
				case PRIMAIRE6: return "5 ème année";
				case SECONDAIRE1: return "6 ème année";
				case SECONDAIRE2: return "7 ème année";
				case SECONDAIRE3: return "8 ème année";
				case SECONDAIRE4: return "9 ème année";
				case SECONDAIRE5: return "10 ème année";
				case UNDEFINED: return "";
			}
			
			throw new IllegalArgumentException();
		}
		
		/**
		 * Covers only France and French Canada; any other locale throws IllegalArgumentException,
		 * including Locale.FRENCH, because Locale equality also compares the country. PRIMAIRE2
		 * gives "CP" for France but "2eme" for French Canada.
		 */
		public String toString(Locale locale)
		{	if(locale.equals(Locale.FRANCE))
			{	switch(this)
				{	case PRIMAIRE2: return "CP";
					case PRIMAIRE3: return "CE1";
					case PRIMAIRE4: return "CE2";
					case PRIMAIRE5: return "CM1";
					case PRIMAIRE6: return "CM2";
					case SECONDAIRE1: return "6eme";
					case SECONDAIRE2: return "5eme";
					case SECONDAIRE3: return "4eme";
					case SECONDAIRE4: return "3eme";
					case SECONDAIRE5: return "Seconde";
					case UNDEFINED: return "";
				}
			}
			else if(locale.equals(Locale.CANADA_FRENCH))
		 	{	switch(this)
				{	case PRIMAIRE2: return "2eme";
					case PRIMAIRE3: return "3eme";
					case PRIMAIRE4: return "4eme";
					case PRIMAIRE5: return "5eme";
					case PRIMAIRE6: return "6eme";
					case SECONDAIRE1: return "Secondaire 1";
					case SECONDAIRE2: return "Secondaire 2";
					case SECONDAIRE3: return "Secondaire 3";
					case SECONDAIRE4: return "Secondaire 4";
					case SECONDAIRE5: return "Secondaire 5";
					case UNDEFINED: return "";
				}
			}
			else
				throw new IllegalArgumentException();
			
			throw new IllegalArgumentException();
		}
		
		/**
		 * Groups grades into school stages for the same two locales and throws for any other;
		 * SECONDAIRE5 is a stage of its own for France but joins the other secondary grades for
		 * French Canada.
		 */
		public String toMainLevel(Locale locale)
		{	if(locale.equals(Locale.FRANCE))
			{	switch(this)
				{	case PRIMAIRE2:
					case PRIMAIRE3:
					case PRIMAIRE4:
					case PRIMAIRE5:
					case PRIMAIRE6: return "Elementaire";
					case SECONDAIRE1:
					case SECONDAIRE2:
					case SECONDAIRE3:
					case SECONDAIRE4: return "College";
					case SECONDAIRE5: return "Lycee";
					case UNDEFINED: return "";
				}
			}
			else if(locale.equals(Locale.CANADA_FRENCH))
		 	{	switch(this)
				{	case PRIMAIRE2:
					case PRIMAIRE3:
					case PRIMAIRE4:
					case PRIMAIRE5:
					case PRIMAIRE6: return "Primaire";
					case SECONDAIRE1:
					case SECONDAIRE2:
					case SECONDAIRE3:
					case SECONDAIRE4:
					case SECONDAIRE5: return "Secondaire";
					case UNDEFINED: return "";
				}
			}
			else
				throw new IllegalArgumentException();
			
			throw new IllegalArgumentException();
		}
	}
	
	//Private declaration
	private static final String IMG_CHARSET_ENCODING = "ISO-8859-1";
	private static final String IMG_DECRYPT_PASSWORD = "CHANGE_ME_DECRYPT_PASSWORD";
	
	/**
	 * ISO-8859-1 maps each byte 0–255 to exactly one char and back, so reading the file as text
	 * and re-encoding the decrypted text with the same charset carries the bytes unchanged through
	 * the String-based EncryptTool.decrypt.
	 */
	private ByteArrayInputStream readCryptImgFile(String filename) throws Exception
	{	String imgCryptFileStr = FileManager.readFileEncoding(filename, IMG_CHARSET_ENCODING);
			   imgCryptFileStr = EncryptTool.decrypt(imgCryptFileStr, IMG_DECRYPT_PASSWORD);
		
		return new ByteArrayInputStream(imgCryptFileStr.getBytes(IMG_CHARSET_ENCODING));
	}

	//public declaration
	public String WordName;
	public String CatGramm;
	/**
	 * Null for entries from the English table, whose Gender column is not read.
	 */
	public String Gender;
	public String Number;
	public SchoolLevel Level;
	/**
	 * Filled by the constructor in ImageBundle declaration order.
	 */
	public List<Image> ImageLst;
}
