/*
 * Holds a favourite video's code, name and image. All three fields are final and are set only by
 * the constructor.
 */
package com.ixnonor.crafts.others;

/** A video the user marked as a favourite. */
public class FavVideo {
    private final String code;
    private final String name;
    private final String image;

    public FavVideo(String code, String name, String image) {
        this.code = code;
        this.name = name;
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
