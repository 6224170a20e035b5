package cc;

/** One article of the home list's articles row, under the heading it is shown with. */
public class ArticleItem {
    private final String heading;
    private final String title;
    private final int id;
    private final String image;
    private final String description;

    public ArticleItem(String heading, String title, int id, String image, String description) {
        this.heading = heading;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
    }

    public String getHeading() {
        return heading;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
