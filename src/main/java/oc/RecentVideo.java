/*
 * Holds a recently watched video's channel, name, code and image. Every field is final and is set
 * once, by the constructor.
 */
package oc;

/** A video the user watched lately, as stored under "recentVideo". */
public class RecentVideo {
    private final String channel;
    private final String name;
    private final String code;
    private final String image;

    public RecentVideo(String channel, String name, String code, String image) {
        this.channel = channel;
        this.name = name;
        this.code = code;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }
}
