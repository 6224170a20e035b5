package home;

import java.util.ArrayList;

/** The stories server's answer for the home list: {"home":{"stories":[...],"categories":[...]}}. */
public class HomeStories {
    public Home home;

    public static class Home {
        public ArrayList<Story> stories;
        public ArrayList<Category> categories;
    }
}
