// Stand-in for the image chooser library's ChosenImage (not served here): the local file of the
// picked image (see ImageChooserManager).
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    @Override
    public String toString() {
        return "{ChosenImage " + filePathOriginal + "}";
    }
}
