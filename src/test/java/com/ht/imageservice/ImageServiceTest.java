/*
 * Integration tests for ImageService, built on fixtures made once in makeRoots. These are an
 * SQLite dictionary created from the project's schema.sql two folders deep in root, images
 * encrypted the way EncryptTool decrypts them and spread over the child, teen and adult bundle
 * folders, an empty root, and a root holding an empty file with the database name. Service state
 * and bundle listeners are static and shared, so each test calls ImageService.load itself before
 * looking anything up. Only the empty-list test is pinned to run first.
 */
package com.ht.imageservice;

import static org.junit.jupiter.api.Assertions.*;

import com.ht.imageservice.ImageService.ImageBundle;
import com.ht.imageservice.param.DictionaryWord;
import com.ht.imageservice.param.DictionaryWord.SchoolLevel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImageServiceTest
{	@TempDir static Path root;
	@TempDir static Path emptyRoot;
	@TempDir static Path laterRoot;
	/**
	 * Plain ASCII image, stored in child as image 1.
	 */
	static byte[] childImage = "child image".getBytes(StandardCharsets.ISO_8859_1);
	/**
	 * Filled with every byte value from 0 to 255 in makeRoots, so the ISO-8859-1 round trip must
	 * keep each one.
	 */
	static byte[] adultImage = new byte[256];
	/**
	 * Just over 1 MiB (1,052,672 bytes), and its values mix i*31 with i/1000 so that a block
	 * returned at the wrong offset would not match.
	 */
	static byte[] largeImage = new byte[1024 * 1024 + 4096];

	@BeforeAll
	static void makeRoots() throws Exception
	{	for(int i = 0; i < adultImage.length; i++)
			adultImage[i] = (byte)i;
		for(int i = 0; i < largeImage.length; i++)
			largeImage[i] = (byte)(i * 31 + i / 1000);
		Files.createDirectories(root.resolve("data/sub"));
		// The database name is lower case with an upper-case extension and sits in data/sub, and
		// the tests expect load to find it there. The schema is run statement by statement after
		// splitting on semicolons.
		try(Connection c = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("data/sub/multilangimagesdictionary.DB")))
		{	for(String sql : Files.readString(Paths.get("src/main/resources/schema.sql")).split(";"))
				if(!sql.isBlank())
					c.createStatement().execute(sql);
			// The cat rows are inserted out of order. The English test expects NOM-b, NOM-a, ADJ,
			// VER, which is level ascending (3, 3, 12, then no level), with the tie at level 3
			// going to frequency 5 over 1.
			row(c, "EnglishTable", "cat", "VER", "m", null, 9, 2);
			row(c, "EnglishTable", "cat", "NOM-a", "m", 3, 1, 2);
			row(c, "EnglishTable", "cat", "ADJ", "m", 12, 9, 2);
			row(c, "EnglishTable", "cat", "NOM-b", "m", 3, 5, 2);
			// The levels test reads these dog rows back in this ascending level order, and all of
			// them point at image 9, which no bundle folder holds.
			for(int level : new int[] { 0, 7, 8, 12, 39, 40, 42, 43 })
				row(c, "EnglishTable", "dog", "NOM", null, level, 100 - level, 9);
			// le shares image 1 with chat, so the French test can check that the word after the
			// article is the one returned.
			row(c, "FrenchTable", "le", "ART", "m", 1, 1, 1);
			row(c, "FrenchTable", "chat", "NOM", "m", 2, 1, 1);
			// chien alone uses image 3, which exists only in child, so its lookup yields the large
			// image and nothing else.
			row(c, "FrenchTable", "chien", "NOM", "m", 2, 1, 3);
		}
		// Image 1 is real ciphertext in child and adult, but in teen it is 17 zero bytes, not a
		// whole number of 16-byte AES blocks, so it cannot decrypt and the images test expects it
		// dropped.
		encrypt(childImage, root.resolve("child/haylem_1.hcpt"));
		encrypt(largeImage, root.resolve("child/haylem_3.hcpt"));
		// Each bundle folder holds an empty marker file whose name differs in case per bundle, and
		// the load test expects ResourcePath to be the folder holding it, even teen/x one level
		// down.
		Files.writeString(root.resolve("child/CommonChild.conf"), "");
		Files.createDirectories(root.resolve("teen/x"));
		Files.write(root.resolve("teen/x/haylem_1.hcpt"), new byte[17]);
		Files.writeString(root.resolve("teen/x/commonteen.CONF"), "");
		encrypt(adultImage, root.resolve("adult/haylem_1.hcpt"));
		Files.writeString(root.resolve("adult/CommonAdult.conf"), "");
		// An empty file with the database name, in a root listed after root, shows that the first
		// root holding a database wins.
		Files.createFile(laterRoot.resolve("MultiLangImagesDictionary.db"));
	}

	static void row(Connection c, String table, String word, String catGramm, String gender, Integer level, double freq, int imageId) throws Exception
	{	PreparedStatement stmt = c.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, 's', ?, ?, 1, ?)");
		stmt.setString(1, word.substring(0, 1));
		stmt.setInt(2, word.length());
		stmt.setString(3, word);
		stmt.setString(4, catGramm);
		stmt.setString(5, gender);
		stmt.setObject(6, level);
		stmt.setDouble(7, freq);
		stmt.setInt(8, imageId);
		stmt.executeUpdate();
	}

	/** Encrypts as openssl enc -aes-256-ecb -K sha256(password) does. */
	static void encrypt(byte[] image, Path file) throws Exception
	{	byte[] key = MessageDigest.getInstance("SHA-256").digest("CHANGE_ME_DECRYPT_PASSWORD".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		Files.createDirectories(file.getParent());
		Files.write(file, cipher.doFinal(image));
	}

	/**
	 * Reads the stream to its end, so each image can be checked only once per lookup.
	 */
	static byte[] bytes(DictionaryWord.Image image)
	{	return image.Image.readAllBytes();
	}

	@Test
	@Order(1)
	void harmlessMistakesGiveEmptyLists() throws Exception
	{	ImageService.load(emptyRoot);
		assertTrue(ImageService.getDictionaryWordLst("chat", Locale.FRENCH).isEmpty());
		ImageService.load(root);
		// A lone letter in French and an empty word in English also give empty lists.
		assertTrue(ImageService.getDictionaryWordLst("a", Locale.FRENCH).isEmpty());
		assertTrue(ImageService.getDictionaryWordLst("", Locale.ENGLISH).isEmpty());
	}

	@Test
	void loadFindsDatabaseInFirstRootHoldingItAndEachBundleFolder() throws Exception
	{	ImageService.load(emptyRoot.resolve("missing"), emptyRoot, root, laterRoot);
		assertEquals(1, ImageService.getDictionaryWordLst("chat", Locale.FRENCH).size());
		assertTrue(ImageBundle.CHILD.IsInstalled && ImageBundle.TEEN.IsInstalled && ImageBundle.ADULT.IsInstalled);
		assertEquals(root.resolve("child"), ImageBundle.CHILD.ResourcePath);
		assertEquals(root.resolve("teen/x"), ImageBundle.TEEN.ResourcePath);
		assertEquals(root.resolve("adult"), ImageBundle.ADULT.ResourcePath);
	}

	@Test
	void rescanTellsEachListenerOncePerFoundBundleUntilRemoved() throws Exception
	{	ImageService.load(root);
		int[] calls = new int[1];
		// A success adds 1 and a failure adds 100, so the total shows both counts: 3 means three
		// successes and no failure.
		ImageBundle.ImageBundleListener listener = success -> calls[0] += success ? 1 : 100;
		for(ImageBundle imageBundle : ImageBundle.values())
			imageBundle.addImageBundleListener(listener);
		ImageService.loadResources();
		assertEquals(3, calls[0]);
		ImageBundle.CHILD.removeImageBundleListener(listener);
		ImageService.loadResources();
		// With child's listener gone, the rescan adds only 2.
		assertEquals(5, calls[0]);
		// The remaining listeners are removed because they live on shared enum constants and would
		// otherwise fire in later tests.
		ImageBundle.TEEN.removeImageBundleListener(listener);
		ImageBundle.ADULT.removeImageBundleListener(listener);
	}

	@Test
	void englishLookupTakesWordBeforeOneLetterPieceAndSortsRows() throws Exception
	{	ImageService.load(root);
		// The one-letter piece after the apostrophe is dropped, and cat is looked up.
		List<DictionaryWord> words = ImageService.getDictionaryWordLst("cat's", Locale.ENGLISH);
		assertEquals(Arrays.asList("NOM-b", "NOM-a", "ADJ", "VER"), words.stream().map(w -> w.CatGramm).collect(Collectors.toList()));
		assertEquals("cat", words.get(0).WordName);
		// The cat rows store gender m, yet the English results carry null.
		assertNull(words.get(0).Gender);
		// VER was stored with a null level and comes back as UNDEFINED, not null.
		assertEquals(SchoolLevel.UNDEFINED, words.get(3).Level);
		// A word stored only in the French table is not found in English.
		assertTrue(ImageService.getDictionaryWordLst("chat", Locale.ENGLISH).isEmpty());
	}

	@Test
	void frenchLookupTakesWordAfterArticleAndReadsGender() throws Exception
	{	ImageService.load(root);
		// le is itself a stored word, but only chat is returned.
		List<DictionaryWord> words = ImageService.getDictionaryWordLst("le chat", Locale.FRENCH);
		assertEquals(1, words.size());
		assertEquals("chat", words.get(0).WordName);
		assertEquals("m", words.get(0).Gender);
		assertEquals("s", words.get(0).Number);
	}

	@Test
	void imagesAreDecryptedFromEachBundleHoldingThemAndBadFilesDropped() throws Exception
	{	ImageService.load(root);
		List<DictionaryWord.Image> images = ImageService.getDictionaryWordLst("chat", Locale.FRENCH).get(0).ImageLst;
		// Teen's image 1 cannot be decrypted, so only the child and adult images remain, in that
		// order.
		assertEquals(Arrays.asList(ImageBundle.CHILD, ImageBundle.ADULT), images.stream().map(i -> i.Category).collect(Collectors.toList()));
		assertArrayEquals(childImage, bytes(images.get(0)));
		assertArrayEquals(adultImage, bytes(images.get(1)));
	}

	@Test
	void imageOverOneMebibyteComesBackWhole() throws Exception
	{	ImageService.load(root);
		List<DictionaryWord.Image> images = ImageService.getDictionaryWordLst("chien", Locale.FRENCH).get(0).ImageLst;
		assertEquals(1, images.size());
		assertArrayEquals(largeImage, bytes(images.get(0)));
	}

	@Test
	void levelsMapInBandsAndRenderForFranceAndFrenchCanada() throws Exception
	{	ImageService.load(root);
		List<SchoolLevel> levels = ImageService.getDictionaryWordLst("dog", Locale.ENGLISH).stream().map(w -> w.Level).collect(Collectors.toList());
		// Stored levels 0, 7, 8, 12, 39, 40, 42 and 43 map to these values. 40 and 42 share a
		// band, and 43 gives a null Level rather than UNDEFINED.
		assertEquals(Arrays.asList(SchoolLevel.UNDEFINED, SchoolLevel.PRIMAIRE2, SchoolLevel.PRIMAIRE3, SchoolLevel.PRIMAIRE4,
				SchoolLevel.SECONDAIRE4, SchoolLevel.SECONDAIRE5, SchoolLevel.SECONDAIRE5, null), levels);
		// The plain toString differs from both the Locale.FRANCE and the Locale.CANADA_FRENCH
		// forms checked below.
		assertEquals("3 ème année", SchoolLevel.PRIMAIRE4.toString());
		assertEquals("CE2", SchoolLevel.PRIMAIRE4.toString(Locale.FRANCE));
		assertEquals("4eme", SchoolLevel.PRIMAIRE4.toString(Locale.CANADA_FRENCH));
		assertEquals("Lycee", SchoolLevel.SECONDAIRE5.toMainLevel(Locale.FRANCE));
		assertEquals("Secondaire", SchoolLevel.SECONDAIRE5.toMainLevel(Locale.CANADA_FRENCH));
		assertEquals("", SchoolLevel.UNDEFINED.toString(Locale.FRANCE));
		// Locale.FRENCH, which has no country, and Locale.ENGLISH both throw.
		assertThrows(IllegalArgumentException.class, () -> SchoolLevel.PRIMAIRE4.toString(Locale.FRENCH));
		assertThrows(IllegalArgumentException.class, () -> SchoolLevel.PRIMAIRE4.toMainLevel(Locale.ENGLISH));
	}

	@Test
	void closeClosesTheConnection() throws Exception
	{	ImageService.load(root);
		// After close, lookups fail with SQLException until the next load, which every other test
		// calls first.
		ImageService.close();
		assertThrows(SQLException.class, () -> ImageService.getDictionaryWordLst("chat", Locale.FRENCH));
	}
}
