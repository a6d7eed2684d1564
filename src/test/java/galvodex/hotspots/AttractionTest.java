/*
 * Pins down Attraction's value behaviour: equals must weigh all nine constructor fields, and
 * toString must print each of them in one fixed layout.
 */
package galvodex.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AttractionTest {
    private final Attraction park = new Attraction("img", "Park", "1 Main St", "rating", 5,
            "Parks", "mobile", 38.9, -77.2);

    @Test
    public void equalsComparesAllNineFields() {
        assertEquals(park, new Attraction("img", "Park", "1 Main St", "rating", 5, "Parks", "mobile", 38.9, -77.2));
        // Each entry differs from park in exactly one field, taken in constructor order, so a
        // field that equals skips makes its entry compare equal and fail the loop.
        Attraction[] oneFieldOff = {
                new Attraction("", "Park", "1 Main St", "rating", 5, "Parks", "mobile", 38.9, -77.2),
                new Attraction("img", "", "1 Main St", "rating", 5, "Parks", "mobile", 38.9, -77.2),
                new Attraction("img", "Park", "", "rating", 5, "Parks", "mobile", 38.9, -77.2),
                new Attraction("img", "Park", "1 Main St", "", 5, "Parks", "mobile", 38.9, -77.2),
                new Attraction("img", "Park", "1 Main St", "rating", 6, "Parks", "mobile", 38.9, -77.2),
                new Attraction("img", "Park", "1 Main St", "rating", 5, "", "mobile", 38.9, -77.2),
                new Attraction("img", "Park", "1 Main St", "rating", 5, "Parks", "", 38.9, -77.2),
                new Attraction("img", "Park", "1 Main St", "rating", 5, "Parks", "mobile", 0, -77.2),
                new Attraction("img", "Park", "1 Main St", "rating", 5, "Parks", "mobile", 38.9, 0)};
        for (Attraction other : oneFieldOff) {
            // The entry's toString is the failure message, which shows which field was not
            // compared.
            assertNotEquals(other.toString(), park, other);
        }
        // Null and an object of another type must both compare unequal rather than throw.
        assertNotEquals(park, null);
        assertNotEquals(park, "Park");
    }

    @Test
    public void toStringShowsAllNineFields() {
        // The image URL is printed without quotes while the other strings are quoted, and the
        // numbers appear as Java prints them, such as 38.9 and -77.2.
        assertEquals("Attraction{imgResourceUrl=img, name=\"Park\", address=\"1 Main St\", "
                + "rvwResourceUrl=\"rating\", reviewCount=5, category=\"Parks\", mobileUrl=\"mobile\", "
                + "latitude=38.9, longitude=-77.2}", park.toString());
    }
}
