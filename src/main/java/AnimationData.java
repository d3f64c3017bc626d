/*
 * Stores one animation read from an .anj stream: image references, rectangular parts cut from
 * those images, frames that place parts and hit boxes, and actions that map time keys to frames.
 * AnimationManager creates an instance, opens the stream and checks its header, then calls
 * readFrom. readFrom pulls every value through the manager's shared stream and registers each
 * image name with the manager, keeping the returned resource index. The static getters then hand
 * the manager the stored arrays themselves, so writing into them changes this instance; the
 * manager does this when it renumbers image indices. Frame entries refer to parts by index, parts
 * refer to image entries by index, and action steps refer to frames by index.
 */
import java.io.IOException;

/**
 * Holds one parsed .anj animation. Arrays are indexed by part, then by frame (with its hit
 * boxes), then by action key. readFrom must follow the exact field order of the file.
 */
final class AnimationData {
    private byte imageCount;
    /**
     * Resource indices returned by the manager's registry, one per image name, in file order; the
     * manager overwrites them when it carries this animation over to a new set.
     */
    private int[] imageIds;
    private short partCount;
    /**
     * Per part, an index into imageIds rather than a resource index; drawFrame resolves it through
     * imageIds to reach the image.
     */
    private byte[] partImages;
    /**
     * Top-left corner of each part inside its image, 0 to 255; drawFrame shifts the whole image
     * left and up by these amounts so that the part lands at its screen position.
     */
    private short[] partSourceX;
    private short[] partSourceY;
    private short[] partWidths;
    private short[] partHeights;
    private short frameCount;
    /**
     * Signed per-frame origin, -128 to 127, added to the draw position before each part's own
     * offset.
     */
    private byte[] frameOriginX;
    private byte[] frameOriginY;
    private byte[] framePartCount;
    /**
     * Per frame, the part indices to draw, in the order they are drawn, so later entries are
     * painted over earlier ones.
     */
    private byte[][] framePartIndices;
    private byte[][] frameOffsetX;
    private byte[][] frameOffsetY;
    private byte[][] framePartFlags;
    private byte[] boxCount;
    private byte[][] boxIds;
    /**
     * Hit box centres and sizes, 0 to 255 each; the manager derives a box's left edge as centre
     * minus half the width.
     */
    private short[][] boxCenterX;
    private short[][] boxCenterY;
    private short[][] boxWidths;
    private short[][] boxHeights;
    private int actionTotal;
    private short[] actionKeys;
    private short[] actionFrameCounts;
    /**
     * Per action, the time key of each step; findKeyframe stops at the first key greater than the
     * given time.
     */
    private short[][] frameKeys;
    /**
     * Per action, the frame index shown at each step; drawing and hit box queries go through this
     * table before touching any frame array.
     */
    private short[][] keyframeFrames;
    /**
     * Supplies the input stream and the resource registry while readFrom runs.
     */
    private AnimationManager owner;

    private AnimationData(AnimationManager manager, byte unused) {
        this.owner = manager;
    }

    static byte getImageCount(AnimationData data) {
        return data.imageCount;
    }

    static int[] getImageIds(AnimationData data) {
        return data.imageIds;
    }

    AnimationData(AnimationManager manager) {
        this(manager, (byte)0);
    }

    // Reads one .anj animation from the owner's current stream.
    static void readFrom(AnimationData data) throws IOException {
        // One signed byte is read here, so at most 127 image names are read.
        data.imageCount = AnimationManager.getStream(data.owner).readByte();
        data.imageIds = new int[data.imageCount];

        for (int i = 0; i < data.imageCount; ++i) {
            // Each name is preceded by a short, and that value minus 3 gives the number of name
            // bytes read; only the name's resource index is kept.
            data.imageIds[i] = AnimationManager.registerResourceOf(data.owner, AnimationManager.readString(data.owner, AnimationManager.getStream(data.owner).readShort() - 3));
        }

        // Read unsigned, so up to 255 parts, but frame entries store part indices as signed bytes,
        // which reach only parts 0 to 127.
        data.partCount = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
        data.partImages = new byte[data.partCount];
        data.partSourceX = new short[data.partCount];
        data.partSourceY = new short[data.partCount];
        data.partWidths = new short[data.partCount];
        data.partHeights = new short[data.partCount];

        for (int i = 0; i < data.partCount; ++i) {
            data.partImages[i] = AnimationManager.getStream(data.owner).readByte();
            data.partSourceX[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partSourceY[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partWidths[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partHeights[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
        }

        // Frame count is a signed short; every per-frame array is allocated before the loop fills
        // it.
        data.frameCount = AnimationManager.getStream(data.owner).readShort();
        data.frameOriginX = new byte[data.frameCount];
        data.frameOriginY = new byte[data.frameCount];
        data.boxCount = new byte[data.frameCount];
        data.boxIds = new byte[data.frameCount][];
        data.boxCenterX = new short[data.frameCount][];
        data.boxCenterY = new short[data.frameCount][];
        data.boxWidths = new short[data.frameCount][];
        data.boxHeights = new short[data.frameCount][];
        data.framePartCount = new byte[data.frameCount];
        data.framePartIndices = new byte[data.frameCount][];
        data.frameOffsetX = new byte[data.frameCount][];
        data.frameOffsetY = new byte[data.frameCount][];
        data.framePartFlags = new byte[data.frameCount][];

        for (int i = 0; i < data.frameCount; ++i) {
            data.frameOriginX[i] = AnimationManager.getStream(data.owner).readByte();
            data.frameOriginY[i] = AnimationManager.getStream(data.owner).readByte();
            data.boxCount[i] = AnimationManager.getStream(data.owner).readByte();
            // When the count is zero or negative, the box arrays for this frame stay null.
            // findBox checks the count before reading them.
            if (data.boxCount[i] > 0) {
                data.boxIds[i] = new byte[data.boxCount[i]];
                data.boxCenterX[i] = new short[data.boxCount[i]];
                data.boxCenterY[i] = new short[data.boxCount[i]];
                data.boxWidths[i] = new short[data.boxCount[i]];
                data.boxHeights[i] = new short[data.boxCount[i]];

                for (int j = 0; j < data.boxCount[i]; ++j) {
                    data.boxIds[i][j] = AnimationManager.getStream(data.owner).readByte();
                    data.boxCenterX[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.boxCenterY[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.boxWidths[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.boxHeights[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                }
            }

            // Unlike the box rows, a part count of zero still gives empty arrays rather than null
            // rows.
            data.framePartCount[i] = AnimationManager.getStream(data.owner).readByte();
            data.framePartIndices[i] = new byte[data.framePartCount[i]];
            data.frameOffsetX[i] = new byte[data.framePartCount[i]];
            data.frameOffsetY[i] = new byte[data.framePartCount[i]];
            data.framePartFlags[i] = new byte[data.framePartCount[i]];

            for (int j = 0; j < data.framePartCount[i]; ++j) {
                data.framePartIndices[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.frameOffsetX[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.frameOffsetY[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.framePartFlags[i][j] = AnimationManager.getStream(data.owner).readByte();
            }
        }

        // Read as a signed byte, so a file gives at most 127 actions.
        data.actionTotal = AnimationManager.getStream(data.owner).readByte();
        data.actionKeys = new short[data.actionTotal];
        data.actionFrameCounts = new short[data.actionTotal];
        data.frameKeys = new short[data.actionTotal][];
        data.keyframeFrames = new short[data.actionTotal][];

        for (int i = 0; i < data.actionTotal; ++i) {
            // Each action has a key, matched by getActionIndex, followed by one pair of time key
            // and frame index per step.
            data.actionKeys[i] = AnimationManager.getStream(data.owner).readShort();
            data.actionFrameCounts[i] = AnimationManager.getStream(data.owner).readShort();
            data.frameKeys[i] = new short[data.actionFrameCounts[i]];
            data.keyframeFrames[i] = new short[data.actionFrameCounts[i]];

            for (int j = 0; j < data.actionFrameCounts[i]; ++j) {
                data.frameKeys[i][j] = AnimationManager.getStream(data.owner).readShort();
                data.keyframeFrames[i][j] = AnimationManager.getStream(data.owner).readShort();
            }
        }

    }

    static short[] getActionKeys(AnimationData data) {
        return data.actionKeys;
    }

    static int getActionTotal(AnimationData data) {
        return data.actionTotal;
    }

    static short[] getActionFrameCounts(AnimationData data) {
        return data.actionFrameCounts;
    }

    static byte[] getBoxCounts(AnimationData data) {
        return data.boxCount;
    }

    static short[][] getKeyframeFrames(AnimationData data) {
        return data.keyframeFrames;
    }

    static byte[][] getBoxIds(AnimationData data) {
        return data.boxIds;
    }

    static short[][] getBoxCenterX(AnimationData data) {
        return data.boxCenterX;
    }

    static short[][] getBoxWidths(AnimationData data) {
        return data.boxWidths;
    }

    static short[][] getBoxCenterY(AnimationData data) {
        return data.boxCenterY;
    }

    static short[][] getBoxHeights(AnimationData data) {
        return data.boxHeights;
    }

    static short[][] getFrameKeys(AnimationData data) {
        return data.frameKeys;
    }

    static byte[] getFramePartCounts(AnimationData data) {
        return data.framePartCount;
    }

    static byte[][] getFramePartIndices(AnimationData data) {
        return data.framePartIndices;
    }

    static byte[] getPartImages(AnimationData data) {
        return data.partImages;
    }

    static byte[] getFrameOriginX(AnimationData data) {
        return data.frameOriginX;
    }

    static byte[][] getFrameOffsetXs(AnimationData data) {
        return data.frameOffsetX;
    }

    static byte[] getFrameOriginY(AnimationData data) {
        return data.frameOriginY;
    }

    static byte[][] getFrameOffsetYs(AnimationData data) {
        return data.frameOffsetY;
    }

    static short[] getPartWidths(AnimationData data) {
        return data.partWidths;
    }

    static short[] getPartHeights(AnimationData data) {
        return data.partHeights;
    }

    static short[] getPartSourceXs(AnimationData data) {
        return data.partSourceX;
    }

    static short[] getPartSourceYs(AnimationData data) {
        return data.partSourceY;
    }
}
