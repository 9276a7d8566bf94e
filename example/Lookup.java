/*
 * Looks one word up: java -cp "target/classes:target/dependency/*" example/Lookup.java <root> <word> en|fr
 */
import com.ht.imageservice.ImageService;
import com.ht.imageservice.param.DictionaryWord;

import java.nio.file.Paths;
import java.util.Locale;

/**
 * Command-line demo that registers a listener on each image bundle to print whether it installed
 * and where, loads the service from the root given first, and prints every dictionary entry for
 * the word with its school level for France and French Canada and the size of each image. The
 * bundle listeners are added before load so they report the scan that load runs.
 */
public class Lookup
{	public static void main(String[] args) throws Exception
	{	for(ImageService.ImageBundle imageBundle : ImageService.ImageBundle.values())
			imageBundle.addImageBundleListener(success -> System.out.println("installed " + imageBundle + ": " + success + " at " + imageBundle.ResourcePath));
		ImageService.load(Paths.get(args[0]));
		// Any third argument other than exactly "en" selects French.
		for(DictionaryWord word : ImageService.getDictionaryWordLst(args[1], args[2].equals("en") ? Locale.ENGLISH : Locale.FRENCH))
		{	System.out.println(word.WordName + " " + word.CatGramm + " gender=" + word.Gender + " number=" + word.Number + " level=" + word.Level);
			// Level can be null, as the tests show for a stored level of 43, so the France and
			// French Canada names are printed only when it is set.
			if(word.Level != null)
				System.out.println("  France: " + word.Level.toString(Locale.FRANCE) + " / " + word.Level.toMainLevel(Locale.FRANCE)
						+ ", French Canada: " + word.Level.toString(Locale.CANADA_FRENCH) + " / " + word.Level.toMainLevel(Locale.CANADA_FRENCH));
			for(DictionaryWord.Image image : word.ImageLst)
				System.out.println("  image " + image.Category + ": " + image.Image.available() + " bytes");
		}
		// Releases the connection that load opened.
		ImageService.close();
	}
}
