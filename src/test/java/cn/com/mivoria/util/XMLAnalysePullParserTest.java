/*
 * Runs the XMLAnalyse pull parsers under Robolectric, which supplies android.util.Xml, on
 * catalogue pages, category lists and single item details given as strings or byte streams. Each
 * test parses a small document and then checks the counts and fields of the objects it gets back.
 * Some results are also serialized with Java object streams and with Gson, to show the parsed
 * items survive those round trips. The ItemType test reaches one Category element by three
 * different parse paths and checks all of them.
 */
package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.Person;
import cn.com.ixsavo.entities.PlayableItem;

/** The pull parsers of XMLAnalyse (catalogue pages, categories, item detail), which need android.util.Xml. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class XMLAnalysePullParserTest {

	@Test
	public void itemsPageKeepsTotalAndItemsThroughIntentsAndGson() throws Exception {
		// An Asset and a TVEpisode are both children of ListingResult, and both must come back as
		// PlayableItem entries. The Theme element nested in the Asset must not become an item of
		// its own.
		ListingResult<PlayableItem> page = XMLAnalyse.getlistingitems("<ListingResult TotalCount=\"45\" StartIndex=\"0\" Timestamp=\"t\">"
				+ "<Asset Id=\"A1\" Title=\"First\" PosterUri=\"http://p/a1.jpg\" Duration=\"5400\" StarRating=\"4\" IsPurchased=\"true\">"
				+ "<Theme Color=\"red\"><Image Name=\"n\" Type=\"poster\" Uri=\"http://p/t.jpg\"/></Theme></Asset>"
				+ "<TVEpisode Id=\"A2\" Title=\"Second\" PosterUri=\"http://p/a2.jpg\"/></ListingResult>");
		// The count comes from the TotalCount attribute (45), not from the two items actually
		// present.
		assertEquals(45, page.getCount());
		List<PlayableItem> items = page.getItems();
		assertEquals(2, items.size());
		assertEquals("First", items.get(0).getTitle());
		// The Duration attribute is parsed into a number, which is only reachable after casting to
		// Asset.
		assertEquals(5400, ((Asset) items.get(0)).getDuration().intValue());
		assertTrue(items.get(0).isIsPurchased());
		assertEquals("A2", items.get(1).getId());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An in-memory round trip through Java serialization shows that Asset can be written and
		// read back with its fields, which is the form Intent extras carry.
		new ObjectOutputStream(bytes).writeObject(items.get(0));
		Asset copy = (Asset) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("A1", copy.getId());
		assertEquals("http://p/a1.jpg", copy.getPosterUri());

		Gson gson = new Gson();
		// The TypeToken keeps the element type for Gson, so the list comes back typed as
		// PlayableItem and the second title survives.
		List<PlayableItem> back = gson.fromJson(gson.toJson(items), new TypeToken<List<PlayableItem>>() {}.getType());
		assertEquals("Second", back.get(1).getTitle());
	}

	@Test
	public void categoriesListCollectsEveryCategory() throws Exception {
		ListingResult<Category> r = XMLAnalyse.getListCategories("<ListingResult TotalCount=\"3\" StartIndex=\"0\" Timestamp=\"t\">"
				+ "<Category Id=\"12\" Title=\"点播\" IsAdultLocked=\"false\"/><Category Id=\"13\" Title=\"回看\" IsSvod=\"true\"/>"
				+ "<Category Id=\"14\" Title=\"应用\"/></ListingResult>");
		assertEquals(3, r.getCount());
		assertEquals(3, r.getItems().size());
		assertEquals("点播", r.getItems().get(0).getTitle());
		assertEquals("13", r.getItems().get(1).getId());
		// IsSvod="true" is read as a boolean. The first and third categories either leave it out
		// or set other flags.
		assertTrue(r.getItems().get(1).isIsSvod());
	}

	@Test
	public void categoriesKeepTheirItemType() throws Exception {
		// The same Category element is parsed as a list entry, on its own and nested inside an
		// Asset, and each result must serialize with ItemType Movie.
		String cat = "<Category Id=\"12\" Title=\"点播\" ItemType=\"Movie\"/>";
		String type = "\"ItemType\":\"Movie\"";
		Gson gson = new Gson();
		ListingResult<Category> r = XMLAnalyse.getListCategories("<ListingResult TotalCount=\"1\" StartIndex=\"0\" Timestamp=\"t\">" + cat + "</ListingResult>");
		assertTrue(gson.toJson(r.getItems().get(0)).contains(type));
		// analysecategory takes a stream holding just one Category element.
		assertTrue(gson.toJson(XMLAnalyse.analysecategory(new ByteArrayInputStream(cat.getBytes("UTF-8")))).contains(type));
		Asset a = XMLAnalyse.analyzeitemdetials(new ByteArrayInputStream(("<Asset Id=\"A1\" Title=\"Film\"><Categories>" + cat
				+ "</Categories></Asset>").getBytes("UTF-8")));
		assertTrue(gson.toJson(a.getCategories().get(0)).contains(type));
	}

	@Test
	public void itemDetailReadsPeopleCategoriesAndImages() throws Exception {
		// The first category nests a Theme with its own Images, and the parser must still reach
		// the second category and the People section after it.
		Asset a = XMLAnalyse.analyzeitemdetials(new ByteArrayInputStream(("<Asset Id=\"A1\" Title=\"Film\" Description=\"Plot\" ExternalId=\"x/EXT1\" MetadataUrl=\"http://m/1\">"
				+ "<Images><Image Name=\"n\" Type=\"still\" Uri=\"http://p/s.jpg\"/></Images>"
				+ "<Categories><Category Id=\"12\" Title=\"点播\"><Theme Color=\"blue\"><Images><Image Name=\"c\" Type=\"t\" Uri=\"http://p/c.jpg\"/></Images></Theme></Category>"
				+ "<Category Id=\"20\" Title=\"Drama\"/></Categories>"
				+ "<People><Person FirstName=\"Ann\" FullName=\"Ann Lee\" Role=\"Director\"/><Person FirstName=\"Bo\" FullName=\"Bo Chen\" Role=\"Actor\"/></People></Asset>")
				.getBytes("UTF-8")));
		assertEquals("Film", a.getTitle());
		assertEquals("http://m/1", a.getMetadataUrl());
		// Exactly two categories come back, so neither the asset's top-level Images nor the Theme
		// inside a category adds entries.
		assertEquals(2, a.getCategories().size());
		assertEquals("20", a.getCategories().get(1).getId());
		List<Person> people = a.getPeople();
		assertEquals(2, people.size());
		// The role is compared without regard to case, so Director matches director.
		assertTrue(people.get(0).getRole().equalsIgnoreCase("director"));
		assertEquals("Ann Lee", people.get(0).getFullname());
		assertEquals("Bo", people.get(1).getFirstname());
	}
}
