package home;

/** One story of the home list's stories rows: its cover and the story set the stories screen loads. */
public class Story {
    private final String title;
    private final String image;
    private final String dietData;

    public Story(String title, String image, String dietData) {
        this.title = title;
        this.image = image;
        this.dietData = dietData;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDietData() {
        return dietData;
    }
}
