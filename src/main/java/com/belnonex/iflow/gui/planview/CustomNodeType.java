package com.belnonex.iflow.gui.planview;

import java.awt.Image;

/** The look of a custom node kind: its default image and the font of its label. */
public class CustomNodeType {
    private Image image;
    private String fontName;
    private int fontStyle, fontSize;

    public CustomNodeType(Image image, String fontName, int fontStyle, int fontSize) {
        this.image = image;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
    }

    public Image getDefaultImage() {
        return image;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getFontSize() {
        return fontSize;
    }
}
