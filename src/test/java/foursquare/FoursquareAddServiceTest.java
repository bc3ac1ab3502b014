/*
 * Checks FoursquareAddService against a PostgreSQL database with PostGIS, reached through the
 * onplaces.db.* system properties or local defaults. Before each test the place tables are emptied
 * and one subcategory row is seeded. Venues are parsed with Gson from the venue.json resource,
 * sometimes edited as JSON first, and passed to add(), which returns the new place's id or null;
 * that id then goes to addOpinions(). The assertions read the rows back with plain SQL.
 */
package foursquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.jalbevia.foursquare.api.entities.CompleteVenue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Importa venues do Foursquare na base de lugares que o .ci/run sobe (PostgreSQL com PostGIS). */
public class FoursquareAddServiceTest {

	private Connection connection;
	private Statement command;
	/**
	 * JUnit makes a new test instance for each test, so each test also gets a new service.
	 */
	private final FoursquareAddService service = new FoursquareAddService();

	@Before
	public void openDatabase() throws Exception {
		connection = DriverManager.getConnection(
				System.getProperty("onplaces.db.url", "jdbc:postgresql://localhost:5432/onplaces"),
				System.getProperty("onplaces.db.user", "onplaces"),
				System.getProperty("onplaces.db.password", "onplaces"));
		command = connection.createStatement();
		// Empties every table the service writes, so each test starts with no places and the final
		// count can be exact.
		command.executeUpdate("TRUNCATE item, itemgroup, opinion, place, subcategory");
		// Seeds subcategory 7 in category 1, keyed by the Foursquare category id that venue.json's
		// first category carries; the subcategoryid and categoryid asserted later show add()
		// mapping the venue to this row.
		command.executeUpdate("INSERT INTO subcategory VALUES (7, 1, '4bf58dd8d48988d10c941735')");
	}

	@After
	public void closeDatabase() throws Exception {
		connection.close();
	}

	private JsonObject venueJson() {
		return JsonParser.parseReader(new InputStreamReader(
				getClass().getResourceAsStream("/foursquare/venue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private CompleteVenue venue(JsonObject json) {
		return new Gson().fromJson(json, CompleteVenue.class);
	}

	/* O venue passa por uma serialização, como num extra de Intent. */
	private CompleteVenue serialized(CompleteVenue venue) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(venue);
		return (CompleteVenue) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	private ResultSet query(String sql) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery(sql);
		// Fails the test when the query returns no row and leaves the cursor on the first row;
		// callers call next() themselves for any further rows.
		assertTrue(sql, rs.next());
		return rs;
	}

	@Test
	public void importsANewVenueWithItsSpecialsAndTips() throws Exception {
		CompleteVenue venue = serialized(venue(venueJson()));
		// add() returns the new place's id, and addOpinions() needs that id to link the tips, so
		// it must run after add().
		Long placeId = service.add(venue, command);
		assertNotNull(placeId);
		service.addOpinions(venue, command, placeId);

		ResultSet place = query("SELECT name, street, ddd, phonenumber, subcategoryid, categoryid, price, rating, verified, "
				+ "photourl, menuurl, ST_X(geom) AS lng, ST_Y(geom) AS lat FROM place WHERE id = " + placeId);
		assertEquals("Paris 6 Bistrô", place.getString("name"));
		assertEquals("Rua Haddock Lobo, 1240", place.getString("street"));
		assertEquals("11", place.getString("ddd"));
		assertEquals("3062-6000", place.getString("phonenumber"));
		assertEquals(7, place.getInt("subcategoryid"));
		assertEquals(1, place.getInt("categoryid"));
		assertEquals(3, place.getInt("price"));
		assertTrue(place.getBoolean("verified"));
		assertEquals("https://irs2.4sqi.net/img/general/340/6003_paris6.jpg", place.getString("photourl"));
		assertEquals(-46.666227, place.getDouble("lng"), 1e-9);
		assertEquals(-23.561802, place.getDouble("lat"), 1e-9);

		// só a primeira oportunidade passa: a segunda fala de check-in e a terceira tem "20" nas letras miúdas
		ResultSet items = query("SELECT i.description, i.tittle, i.specialid, g.name FROM item i JOIN itemgroup g ON g.id = i.itemgroupid "
				+ "WHERE g.placeid = " + placeId);
		assertEquals("Oportunidade", items.getString("name"));
		assertEquals("Sobremesa grátis para mesas de quatro!", items.getString("tittle"));
		// The description is the title, two blank lines, then the fine print.
		assertEquals("Sobremesa grátis para mesas de quatro!\n\n\nVálido de segunda a quinta.", items.getString("description"));
		assertEquals("51f1c3ef498e1f8a7f2c2b10", items.getString("specialid"));
		assertFalse(items.next());

		ResultSet opinions = query("SELECT text, type, creatorid, creatorname, creatorphotourl FROM opinion WHERE placeid = "
				+ placeId + " ORDER BY creationdate");
		assertEquals("POSITIVE_RECOMMENDATION", opinions.getString("type"));
		assertEquals("Ana Souza", opinions.getString("creatorname"));
		assertEquals("https://irs1.4sqi.net/img/user/100/ana.jpg", opinions.getString("creatorphotourl"));
		assertEquals(2585, opinions.getInt("creatorid"));
		assertTrue(opinions.next());
		assertEquals("NEGATIVE_RECOMMENDATION", opinions.getString("type"));
		assertEquals("Maximiliano Bartolomeu .", opinions.getString("creatorname"));
		// The long tip is cut to 200 characters, the last three being "...", which leaves 197
		// characters of its own text.
		assertEquals(200, opinions.getString("text").length());
		assertTrue(opinions.getString("text").endsWith("..."));
	}

	@Test
	public void addsNoPlaceTwiceNorUnderTheMinimumsNorOfAnUnknownSubcategory() throws Exception {
		assertNotNull(service.add(venue(venueJson()), command));
		// The same Foursquare id a second time makes add() return null and insert nothing.
		assertNull("já importado", service.add(venue(venueJson()), command));

		JsonObject fewLikes = venueJson();
		fewLikes.addProperty("id", "few-likes");
		// The new id keeps the duplicate rule from being the reason for refusal: 39 likes must be
		// refused, while venue.json's own count is accepted.
		fewLikes.getAsJsonObject("likes").addProperty("count", 39);
		assertNull("curtidas abaixo do mínimo", service.add(venue(fewLikes), command));

		JsonObject unknown = venueJson();
		unknown.addProperty("id", "unknown-subcategory");
		// Only the first category id changes, to one with no seeded subcategory row.
		unknown.getAsJsonArray("categories").get(0).getAsJsonObject().addProperty("id", "4bf58dd8d48988d1e0931735");
		assertNull("subcategoria desconhecida", service.add(venue(unknown), command));

		ResultSet count = query("SELECT count(*) FROM place");
		// Only the first import made a row.
		assertEquals(1, count.getInt(1));
	}
}
