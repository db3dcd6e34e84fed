// Stand-in for the image chooser library's ImageChooserListener (not served here): how
// ImageChooserManager.submit reports the picked image, on the main thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
