// Stand-in for the host program's drawn component picture: keeps the style it is given.
package com.almenix.nfc.api;

public class DDrawPicture {
    public int style;
    public int stretch;

    public void SetStyle(int style, int flags) {
        this.style = style;
    }

    public void setStretch(int stretch) {
        this.stretch = stretch;
    }
}
