/*
 * Carries one course plan's values, each assigned once in the constructor and never reassigned.
 * Getters expose the name, package name, cover image, description and cover label. The short
 * description, quote, goals and raw JSON are kept with no getter here.
 */
package zb;

import java.util.ArrayList;

/** One course plan of the courses server's list, with the label it is shown under. */
public class CoursePlan {
    private final String name;
    private final String packageName;
    private final String coverImage;
    private final String description;
    private final String coverImageText;
    private final String shortDescription;
    private final String quote;
    /**
     * The goals list is stored as passed, so later changes made by the caller show through.
     */
    private final ArrayList<String> goals;
    private final String json;

    public CoursePlan(String name, String packageName, String coverImage, String description, String coverImageText, String shortDescription, String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.coverImageText = coverImageText;
        this.shortDescription = shortDescription;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both list adapters show this value as the small label that goes with the cover.
     */
    public String getCoverImageText() {
        return coverImageText;
    }
}
