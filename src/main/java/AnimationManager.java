/*
 * Loads sets of .anj animations and their images in numbered stages, then answers frame, hit box
 * and drawing queries against the loaded set. loadStage is the single entry point. Stage 3 keeps
 * the current set aside and sizes a new one, stage 4 carries over animations whose type key is in
 * both sets, and stages 5 to 8 read the rest a quarter at a time. Stage 10 carries over images by
 * name, stages 11 to 14 load the rest, stage 15 drops the image loader and stage 16 releases the
 * set kept aside. While an animation is read, AnimationData pulls bytes through this object's
 * shared stream and registers image names in resourceNames, whose positions also index images.
 * Queries take a type index from getTypeIndex and an action index from getActionIndex.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationManager {
    /**
     * Shared input for the animation being read; AnimationData reads through getStream, so only
     * one file can be read at a time.
     */
    private DataInputStream stream;
    private String currentName;
    /**
     * Position i of typeKeys matches position i of animations.
     */
    private int typeCount;
    private short[] typeKeys;
    private AnimationData[] animations;
    /**
     * Names in use in resourceNames, which can be fewer than its slots; images is allocated with
     * this count at stage 10, so each name's position also indexes its image.
     */
    private int resourceCount;
    private String[] resourceNames;
    private Image[] images;
    /**
     * Previous set, kept from stage 3 until stages 4, 10 and 16 release its parts, so shared
     * animations and images are reused instead of read again.
     */
    private int oldTypeCount;
    private short[] oldTypeKeys;
    private AnimationData[] oldAnimations;
    private int oldResourceCount;
    private String[] oldResourceNames;
    private Image[] oldImages;
    private String lastString;
    /**
     * Scratch values holding drawFrame's current frame and part.
     */
    private int frameIndex;
    private int partIndex;
    private Runtime runtime;
    /**
     * Free memory before a load minus free memory after it, so a positive value is what the load
     * took.
     */
    private long memoryDelta;
    private long freeMemory;
    private ImageLoader imageLoader;
    /**
     * Screen area, as x, y, width, height, that every drawn part is clipped to; static, so shared
     * by all instances, and starts as 240 by 320.
     */
    static int[] clipRect = new int[]{0, 0, 240, 320};

    /**
     * Stages must run in rising order from 3: later stages use the arrays and runtime set here,
     * and stages 4 and 10 match against the set kept aside. Stage 9 and stages outside 3 to 16 do
     * nothing.
     */
    public final void loadStage(int count, short[] keys, int stage) {
        if (stage == 3) {
            // keep the previous set so that shared animations and images can be reused
            if (this.animations != null) {
                this.oldTypeCount = this.typeCount;
                this.oldTypeKeys = this.typeKeys;
                this.oldAnimations = this.animations;
                this.oldResourceCount = this.resourceCount;
                this.oldResourceNames = this.resourceNames;
                this.oldImages = this.images;
                this.typeCount = 0;
                this.resourceCount = 0;
                this.typeKeys = null;
                this.animations = null;
                this.resourceNames = null;
                this.images = null;
            }

            this.typeCount = count;
            this.typeKeys = new short[count];
            this.animations = new AnimationData[count];
            this.resourceNames = new String[count];

            // The keys are copied, so later changes to the caller's array do not affect this set.
            for (int i = 0; i < count; ++i) {
                this.typeKeys[i] = keys[i];
            }

            this.runtime = Runtime.getRuntime();
            // Garbage is collected before measuring so the printed free memory is less skewed by
            // unreachable objects.
            System.gc();
            this.freeMemory = this.runtime.freeMemory();
            System.out.println("total:" + this.freeMemory + "B (" + (this.freeMemory >> 10) + "KB)");
            System.out.println("//===========================================//");
            System.out.println("//             ANJ Memory State              //");
            System.out.println("//===========================================//");
        } else if (stage < 10) {
            this.loadAnimations(stage);
        } else if (stage < 16) {
            this.loadImages(stage);
        } else if (stage == 16) {
            // Releases the rest of the previous set; animations and images still in use stay
            // reachable through the current arrays.
            this.oldTypeCount = 0;
            this.oldTypeKeys = null;
            this.oldAnimations = null;
            this.oldResourceCount = 0;
            this.oldResourceNames = null;
            this.oldImages = null;
        }

    }

    private void loadAnimations(int stage) {
        if (stage == 4) {
            for (int type = 0; type < this.typeCount; ++type) {
                for (int oldType = 0; oldType < this.oldTypeCount; ++oldType) {
                    // An animation carried over keeps its data, but its resource imageIds is
                    // rewritten to point at indices in the new name list.
                    if (this.typeKeys[type] == this.oldTypeKeys[oldType]) {
                        this.animations[type] = this.oldAnimations[oldType];

                        // Each old image index is turned back into its name through the old name
                        // list and registered again. Registering reuses an existing entry, so a
                        // name shared by several animations keeps one index. The AnimationData
                        // object is shared, so its imageIds are overwritten in place.
                        for (int entry = 0; entry < AnimationData.getImageCount(this.oldAnimations[oldType]); ++entry) {
                            AnimationData.getImageIds(this.animations[type])[entry] = this.registerResource(this.oldResourceNames[AnimationData.getImageIds(this.oldAnimations[oldType])[entry]]);
                        }
                        break;
                    }
                }
            }

            // Carried-over animations stay reachable through animations; the old name list is
            // still needed until stage 10.
            this.oldAnimations = null;
        } else {
            // stages 5 to 8 each load one quarter of the types
            int start = 0;
            int end = 0;
            // With 10 types the ranges are 0-2, 2-5, 5-6 and 6-10: each end equals the next start,
            // so integer division leaves no type out or read twice.
            if (stage == 5) {
                start = 0;
                end = this.typeCount / 4;
            } else if (stage == 6) {
                start = this.typeCount / 4;
                end = this.typeCount / 2;
            } else if (stage == 7) {
                start = this.typeCount / 2;
                end = this.typeCount / 4 * 3;
            } else if (stage == 8) {
                start = this.typeCount / 4 * 3;
                end = this.typeCount;
            }

            for (int index = start; index < end; ++index) {
                // Slots filled at stage 4 are skipped, so only new types are read from files.
                if (this.animations[index] == null) {
                    this.animations[index] = new AnimationData(this);
                    this.currentName = getTypeName(this.typeKeys[index]);

                    try {
                        // Files are looked up as class resources named after the type with the
                        // .anj suffix.
                        this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.currentName + ".anj"));
                    } catch (Exception e) {
                        System.out.println(this.currentName + ".anj not exist!");
                        this.animations[index] = null;
                    }

                    try {
                        // header value of the supported .anj format version
                        if (this.stream.readInt() != 1634349568) {
                            System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");
                            // A wrong header stops this whole stage, and the remaining types in
                            // this quarter are not loaded. The slot is left null.
                            this.animations[index] = null;
                            this.stream.close();
                            return;
                        }
                    } catch (Exception e) {
                        // A missing file gives a stream over null, which fails here and leaves the
                        // slot null.
                        this.animations[index] = null;
                    }

                    System.gc();
                    this.memoryDelta = this.runtime.freeMemory();
                    // Only slots that passed the header check are parsed; a read failure is
                    // swallowed and leaves the slot holding whatever fields were read before it.
                    if (this.animations[index] != null) {
                        try {
                            AnimationData.readFrom(this.animations[index]);
                        } catch (Exception e) {
                        }
                    }

                    System.gc();
                    this.memoryDelta -= this.runtime.freeMemory();
                    System.out.println(this.currentName + ".anj used " + this.memoryDelta + "B (" + (this.memoryDelta >> 10) + "KB)");

                    // Closing is attempted for every type read here, and any exception from it is
                    // ignored.
                    try {
                        this.stream.close();
                        this.stream = null;
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    private void loadImages(int stage) {
        if (stage == 10) {
            this.imageLoader = new ImageLoader();
            // Sized to every name registered during stages 4 to 8.
            this.images = new Image[this.resourceCount];

            for (int resource = 0; resource < this.resourceCount; ++resource) {
                for (int oldResource = 0; oldResource < this.oldResourceCount; ++oldResource) {
                    // Images are matched by name, so an image used by both sets is kept instead of
                    // loaded again.
                    if (this.resourceNames[resource].equals(this.oldResourceNames[oldResource])) {
                        this.images[resource] = this.oldImages[oldResource];
                        break;
                    }
                }
            }

            this.oldImages = null;
        } else {
            // stages 11 to 14 each load one quarter of the images
            int start = 0;
            int end = 0;
            if (stage == 11) {
                start = 0;
                end = this.resourceCount / 4;
            } else if (stage == 12) {
                start = this.resourceCount / 4;
                end = this.resourceCount / 2;
            } else if (stage == 13) {
                start = this.resourceCount / 2;
                end = this.resourceCount / 4 * 3;
            } else if (stage == 14) {
                start = this.resourceCount / 4 * 3;
                end = this.resourceCount;
            }

            for (int index = start; index < end; ++index) {
                // Images carried over at stage 10 are skipped.
                if (this.images[index] == null) {
                    System.gc();
                    this.memoryDelta = this.runtime.freeMemory();
                    this.images[index] = this.imageLoader.loadImage(this.resourceNames[index]);
                    System.gc();
                    this.memoryDelta -= this.runtime.freeMemory();
                    System.out.println(this.resourceNames[index] + " used " + this.memoryDelta + "B (" + (this.memoryDelta >> 10) + "KB)");
                }
            }

            // Stage 15 has an empty range and only drops the loader.
            if (stage == 15) {
                this.imageLoader = null;
            }
        }

    }

    /**
     * Linear search of the parallel GameData tables; an unknown key is reported and gives null.
     */
    private static String getTypeName(short key) {
        int index = 0;

        do {
            if (key == GameData.spriteIds[index]) {
                return GameData.spriteNames[index];
            }

            ++index;
        } while (index != GameData.spriteIds.length);

        System.out.println("Type Key Error:" + key + " doesn't exit in type imageIds.");
        return null;
    }

    /**
     * Returns the name's position, appending it when absent. With a and b filling a two-slot
     * array, b returns 1, while c grows the array to three slots, is stored at 2 and returns 2.
     * The first name goes straight into slot 0.
     */
    private int registerResource(String name) {
        int index = 0;
        if (this.resourceCount != 0) {
            while (!name.equals(this.resourceNames[index])) {
                ++index;
                if (index == this.resourceCount) {
                    break;
                }
            }

            if (index == this.resourceCount) {
                // not registered yet: append, growing the imageIds when it is full
                if (this.resourceCount == this.resourceNames.length) {
                    String[] previous = this.resourceNames;
                    this.resourceNames = new String[previous.length + 1];

                    for (int i = 0; i < previous.length; ++i) {
                        this.resourceNames[i] = previous[i];
                    }
                }

                this.resourceNames[index] = name;
                ++this.resourceCount;
            }

            return index;
        }

        this.resourceNames[0] = name;
        ++this.resourceCount;
        return index;
    }

    /**
     * A key not in the set is reported and gives 0, the same as the first type, so callers cannot
     * tell the two apart.
     */
    public final int getTypeIndex(short key) {
        int index = 0;

        do {
            if (key == this.typeKeys[index]) {
                return index;
            }

            ++index;
        } while (index != this.typeCount);

        System.out.println("Resource Type " + key + " haven't load.");
        return 0;
    }

    /**
     * An unknown action is reported and gives 0, the same as the first action.
     */
    public final int getActionIndex(int type, int actionKey) {
        int index = 0;

        do {
            if (actionKey == AnimationData.getActionKeys(this.animations[type])[index]) {
                return index;
            }

            ++index;
        } while (index != AnimationData.getActionTotal(this.animations[type]));

        System.out.println("Action " + actionKey + " not found in " + getTypeName(this.typeKeys[type]));
        return 0;
    }

    public final int getActionFrameCount(int type, int action) {
        return AnimationData.getActionFrameCounts(this.animations[type])[action];
    }

    /**
     * Left edge is centre minus half the width, rounded down by the shift: centre 30 and width 11
     * give 25. The byte cast wraps results above 127, so centre 200 and width 20 give 190,
     * returned as -66.
     */
    public final byte getBoxLeft(int type, int action, int frame, int box) {
        return (byte)(AnimationData.getBoxCenterX(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box] - (AnimationData.getBoxWidths(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box] >> 1));
    }

    /**
     * Same as getBoxLeft on the vertical axis.
     */
    public final byte getBoxTop(int type, int action, int frame, int box) {
        return (byte)(AnimationData.getBoxCenterY(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box] - (AnimationData.getBoxHeights(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box] >> 1));
    }

    public final short getBoxWidth(int type, int action, int frame, int box) {
        return AnimationData.getBoxWidths(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box];
    }

    public final short getBoxHeight(int type, int action, int frame, int box) {
        return AnimationData.getBoxHeights(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][box];
    }

    /**
     * Returns the last step whose time key is at or below time. With keys 0, 5, 12: time 7 stops
     * at key 12 and returns 1, time 20 runs past the end and returns 2, and a time below the first
     * key returns -1.
     */
    public final short findKeyframe(int type, int action, int time) {
        short frame;
        for (frame = 0; frame < AnimationData.getActionFrameCounts(this.animations[type])[action]; ++frame) {
            if (time < AnimationData.getFrameKeys(this.animations[type])[action][frame]) {
                return (short)(frame - 1);
            }
        }

        return (short)(frame - 1);
    }

    /**
     * The returned position indexes the box arrays of the frame chosen through keyframeFrames, as
     * the box getters above expect.
     */
    public final int findBox(int type, int action, int frame, int boxId) {
        // -1 means the frame has no boxes or the box id is not among them.
        if (AnimationData.getBoxCounts(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]] == 0) {
            return -1;
        } else {
            int index = 0;

            do {
                if (boxId == AnimationData.getBoxIds(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]][index]) {
                    return index;
                }

                ++index;
            } while (index != AnimationData.getBoxCounts(this.animations[type])[AnimationData.getKeyframeFrames(this.animations[type])[action][frame]]);

            return -1;
        }
    }

    /**
     * Changes the shared area used by drawFrame and clipToRect for every instance.
     */
    static void setClipRect(int x, int y, int width, int height) {
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = width;
        clipRect[3] = height;
    }

    static void clipToRect(Graphics graphics, int x, int y, int width, int height) {
        intersectClip(graphics, x, y, width, height, clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
    }

    // Sets the clip to the overlap of both rectangles, or to an empty clip when they do not overlap.
    static void intersectClip(Graphics graphics, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
        // Two spans overlap when twice the distance between their centres is less than the sum of
        // their lengths. For x 10, width 20 against 0, width 240: |20 + 20 - 240| = 200 < 260, so
        // they overlap. Edges that only touch give equality and count as no overlap.
        if (Math.abs((x - clipX << 1) + width - clipWidth) < width + clipWidth && Math.abs((y - clipY << 1) + height - clipHeight) < height + clipHeight) {
            int[] rect = new int[4];
            // Each axis keeps the later start and the earlier end: x -5 with width 20 against 0 to
            // 240 gives a clip starting at 0 and 15 wide.
            if (x < clipX) {
                rect[0] = clipX;
                if (x + width < clipX + clipWidth) {
                    rect[2] = width - (clipX - x);
                } else {
                    rect[2] = clipWidth;
                }
            } else {
                rect[0] = x;
                if (x + width < clipX + clipWidth) {
                    rect[2] = width;
                } else {
                    rect[2] = clipWidth - (x - clipX);
                }
            }

            if (y < clipY) {
                rect[1] = clipY;
                if (y + height < clipY + clipHeight) {
                    rect[3] = height - (clipY - y);
                } else {
                    rect[3] = clipHeight;
                }
            } else {
                rect[1] = y;
                if (y + height < clipY + clipHeight) {
                    rect[3] = height;
                } else {
                    rect[3] = clipHeight - (y - clipY);
                }
            }

            graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        } else {
            // An empty clip makes the following drawImage draw nothing.
            graphics.setClip(0, 0, 0, 0);
        }

    }

    public final void drawFrame(Graphics graphics, int x, int y, int type, int action, int frame) {
        // An out-of-range step is reported and replaced by the first step.
        if (frame >= AnimationData.getActionFrameCounts(this.animations[type])[action]) {
            System.out.println("Action Frame Overflow:");
            System.out.println("type: " + getTypeName(this.typeKeys[type]));
            System.out.println("action: " + AnimationData.getActionKeys(this.animations[type])[action]);
            System.out.println("frame state: " + (frame + 1) + "/" + AnimationData.getActionFrameCounts(this.animations[type])[action]);
            frame = 0;
        }

        // Turns the action step into a frame index; every later lookup uses the frame.
        this.frameIndex = AnimationData.getKeyframeFrames(this.animations[type])[action][frame];

        for (int part = 0; part < AnimationData.getFramePartCounts(this.animations[type])[this.frameIndex]; ++part) {
            this.partIndex = AnimationData.getFramePartIndices(this.animations[type])[this.frameIndex][part];
            // Goes from part to image entry to resource index to image; parts whose image is not
            // loaded are skipped.
            if (this.images[AnimationData.getImageIds(this.animations[type])[AnimationData.getPartImages(this.animations[type])[this.partIndex]]] != null) {
                // The clip is the part's rectangle on screen, at the draw position plus frame
                // origin plus the part's offset, cut down to clipRect.
                intersectClip(graphics, x + AnimationData.getFrameOriginX(this.animations[type])[this.frameIndex] + AnimationData.getFrameOffsetXs(this.animations[type])[this.frameIndex][part], y + AnimationData.getFrameOriginY(this.animations[type])[this.frameIndex] + AnimationData.getFrameOffsetYs(this.animations[type])[this.frameIndex][part], AnimationData.getPartWidths(this.animations[type])[this.partIndex], AnimationData.getPartHeights(this.animations[type])[this.partIndex], clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                // The whole image is drawn shifted back by the part's source position, so only the
                // part's region falls inside the clip; anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(this.images[AnimationData.getImageIds(this.animations[type])[AnimationData.getPartImages(this.animations[type])[this.partIndex]]], x + AnimationData.getFrameOriginX(this.animations[type])[this.frameIndex] + AnimationData.getFrameOffsetXs(this.animations[type])[this.frameIndex][part] - AnimationData.getPartSourceXs(this.animations[type])[this.partIndex], y + AnimationData.getFrameOriginY(this.animations[type])[this.frameIndex] + AnimationData.getFrameOffsetYs(this.animations[type])[this.frameIndex][part] - AnimationData.getPartSourceYs(this.animations[type])[this.partIndex], 20);
            }
        }

    }

    static DataInputStream getStream(AnimationManager manager) {
        return manager.stream;
    }

    /**
     * Decodes the bytes with the platform's default character encoding and also keeps the result
     * in lastString.
     */
    static String readString(AnimationManager manager, int length) throws IOException {
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; ++i) {
            bytes[i] = manager.stream.readByte();
        }

        manager.lastString = new String(bytes, 0, length);
        return manager.lastString;
    }

    /**
     * Lets AnimationData register image names while it reads.
     */
    static int registerResourceOf(AnimationManager manager, String name) {
        return manager.registerResource(name);
    }
}
