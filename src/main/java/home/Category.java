package home;

import java.util.ArrayList;

/** A named category of the home list, one row of its stories (pages). */
public class Category {
    private final String name;
    public ArrayList<Story> pages;

    public Category(String name, ArrayList<Story> pages) {
        this.name = name;
        this.pages = pages;
    }

    public String getName() {
        return name;
    }
}
