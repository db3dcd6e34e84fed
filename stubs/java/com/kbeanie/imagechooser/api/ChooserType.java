// Stand-in for the image chooser library's ChooserType (not served here): the request code of a
// gallery pick, which ImageChooserManager also uses as its chooser type.
package com.kbeanie.imagechooser.api;

public final class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;

    private ChooserType() {
    }
}
