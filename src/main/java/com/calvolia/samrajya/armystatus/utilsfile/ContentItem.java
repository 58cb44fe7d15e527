package com.calvolia.samrajya.armystatus.utilsfile;

/** One text status; type 2 marks an ad slot. */
public class ContentItem {
    private String text;
    /**
     * Defaults to 0 when never set, which is not the ad value 2.
     */
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
