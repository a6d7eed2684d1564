/*
 * Holds one listed place: image and review-image URLs, name, address, review count, category,
 * mobile page URL and coordinates. All nine values are set once by the constructor and have no
 * setters, so an instance never changes after it is built. The adapter and the list fragments only
 * read these values, and equals compares every field.
 */
package galvodex.hotspots;

public class Attraction {

    /**
     * An empty string makes the list row show a placeholder drawable instead of loading an image.
     */
    private String imgResourceUrl;
    private String name;
    private String address;
    /**
     * Loaded into the row's review image with no emptiness check, unlike the main image.
     */
    private String rvwResourceUrl;
    private int reviewCount;
    private String category;
    /**
     * An empty string leaves the mobile-page entry out of a fragment's context menu.
     */
    private String mobileUrl;
    /**
     * A zero in either coordinate leaves the directions entry out of a fragment's context menu.
     */
    private double latitude;
    private double longitude;

    public Attraction(String imgResourceUrl, String name, String address,
                      String rvwResourceUrl, int reviewCount, String category,
                      String mobileUrl, double latitude, double longitude) {
        this.imgResourceUrl = imgResourceUrl;
        this.name = name;
        this.address = address;
        this.rvwResourceUrl = rvwResourceUrl;
        this.reviewCount = reviewCount;
        this.category = category;
        this.mobileUrl = mobileUrl;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getImgResourceUrl() {
        return imgResourceUrl;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRvwResourceUrl() {
        return rvwResourceUrl;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getCategory() {
        return category;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Attraction{" +
                "imgResourceUrl=" + imgResourceUrl +
                ", name=\"" + name + "\"" +
                ", address=\"" + address + "\"" +
                ", rvwResourceUrl=\"" + rvwResourceUrl + "\"" +
                ", reviewCount=" + reviewCount +
                ", category=\"" + category + "\"" +
                ", mobileUrl=\"" + mobileUrl + "\"" +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                "}";
    }

    @Override
    public boolean equals(Object other) {
        boolean matches = false;

        if (other != null && other instanceof Attraction) {
            Attraction otherAttraction = (Attraction) other;

            // Strings are compared by content and numbers with ==, so a NaN coordinate never
            // matches and 0.0 matches -0.0.
            if (imgResourceUrl.equals(otherAttraction.imgResourceUrl) &&
                    name.equals(otherAttraction.name) &&
                    address.equals(otherAttraction.address) &&
                    rvwResourceUrl.equals(otherAttraction.rvwResourceUrl) &&
                    reviewCount == otherAttraction.reviewCount &&
                    category.equals(otherAttraction.category) &&
                    mobileUrl.equals(otherAttraction.mobileUrl) &&
                    latitude == otherAttraction.latitude &&
                    longitude == otherAttraction.longitude) {
                matches = true;
            }
        }
        return matches;
    }
}
