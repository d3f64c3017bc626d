import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public ImageLoader() {
    }

    /**
     * Loads "/" + name + ".png" from the jar. An empty or missing name, or an image that cannot
     * be read, gives null; nothing is cached, so callers free an image by dropping it.
     */
    public final Image loadImage(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            // The leading slash makes the name absolute from the jar root, so it does not depend
            // on this class's package.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}
