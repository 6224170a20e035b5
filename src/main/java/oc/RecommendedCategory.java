package oc;

/** A video category the home list recommends: its name and image. */
public class RecommendedCategory {
    private final String name;
    private final String imageUrl;

    public RecommendedCategory(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
