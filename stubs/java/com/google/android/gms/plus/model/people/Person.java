// Stand-in for Google Play services' Person (not served here): the signed-in Google+ person that
// Plus.PeopleApi.getCurrentPerson returns.
package com.google.android.gms.plus.model.people;

/**
 * Person is an Android Play services interface, but this stub makes it a concrete class with a
 * public constructor.
 */
public class Person {

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;

        private Gender() {
        }
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;

    /**
     * @param gender Gender.MALE, Gender.FEMALE, or -1 when unknown
     */
    public Person(String id, String displayName, String imageUrl, int gender) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }
}
