package com.calvolia.samrajya.armystatus.utilsfile;

/** One wallpaper by its image URL; type 2 marks an ad slot. */
public class ImageItem {
    private String image;
    /**
     * Defaults to 0 when never set, so a fresh item is not an ad slot.
     */
    private int type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
