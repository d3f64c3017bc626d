import java.io.IOException;

/**
 * Holds one parsed .anj animation. Arrays are indexed by part, then by action block, then by
 * action key. readFrom must follow the exact field order of the file.
 */
final class AnimationData {
    private byte tableSize;
    private int[] table;
    private short partCount;
    private byte[] partTypes;
    private short[] partSourceX;
    private short[] partSourceY;
    private short[] partWidths;
    private short[] partHeights;
    private short actionCount;
    private byte[] actionOffsetX;
    private byte[] actionOffsetY;
    private byte[] actionFrameCount;
    private byte[][] frameLayerIndices;
    private byte[][] frameOffsetX;
    private byte[][] frameOffsetY;
    private byte[][] frameLayerBits;
    private byte[] layerCount;
    private byte[][] layerPartIndices;
    private short[][] layerOffsetX;
    private short[][] layerPartX;
    private short[][] layerScaleX;
    private short[][] layerScaleY;
    private int actionTotal;
    private short[] actionKeys;
    private short[] actionFrameCounts;
    private short[][] frameKeys;
    private short[][] frameParts;
    private AnimationManager owner;

    /**
     * The byte parameter only sets this constructor apart from the package one.
     */
    private AnimationData(AnimationManager manager, byte unused) {
        this.owner = manager;
    }

    static byte getTableSize(AnimationData data) {
        return data.tableSize;
    }

    static int[] getTable(AnimationData data) {
        return data.table;
    }

    AnimationData(AnimationManager manager) {
        this(manager, (byte)0);
    }

    // Reads one .anj animation from the owner's current stream.
    static void readFrom(AnimationData data) throws IOException {
        // One signed byte is read here, so the table holds at most 127 resource names.
        data.tableSize = AnimationManager.getStream(data.owner).readByte();
        data.table = new int[data.tableSize];

        for (int i = 0; i < data.tableSize; ++i) {
            // Each name is stored with a length short that counts 3 bytes more than the text. For
            // example, a value of 10 reads 7 bytes.
            data.table[i] = AnimationManager.registerResourceOf(data.owner, AnimationManager.readString(data.owner, AnimationManager.getStream(data.owner).readShort() - 3));
        }

        // Read as unsigned, giving 0 to 255 parts.
        data.partCount = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
        data.partTypes = new byte[data.partCount];
        data.partSourceX = new short[data.partCount];
        data.partSourceY = new short[data.partCount];
        data.partWidths = new short[data.partCount];
        data.partHeights = new short[data.partCount];

        for (int i = 0; i < data.partCount; ++i) {
            data.partTypes[i] = AnimationManager.getStream(data.owner).readByte();
            // Coordinates and sizes are unsigned bytes, from 0 to 255.
            data.partSourceX[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partSourceY[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partWidths[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
            data.partHeights[i] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
        }

        // A negative count would make the array allocation throw.
        data.actionCount = AnimationManager.getStream(data.owner).readShort();
        data.actionOffsetX = new byte[data.actionCount];
        data.actionOffsetY = new byte[data.actionCount];
        data.layerCount = new byte[data.actionCount];
        data.layerPartIndices = new byte[data.actionCount][];
        data.layerOffsetX = new short[data.actionCount][];
        data.layerPartX = new short[data.actionCount][];
        data.layerScaleX = new short[data.actionCount][];
        data.layerScaleY = new short[data.actionCount][];
        data.actionFrameCount = new byte[data.actionCount];
        data.frameLayerIndices = new byte[data.actionCount][];
        data.frameOffsetX = new byte[data.actionCount][];
        data.frameOffsetY = new byte[data.actionCount][];
        data.frameLayerBits = new byte[data.actionCount][];

        for (int i = 0; i < data.actionCount; ++i) {
            data.actionOffsetX[i] = AnimationManager.getStream(data.owner).readByte();
            data.actionOffsetY[i] = AnimationManager.getStream(data.owner).readByte();
            data.layerCount[i] = AnimationManager.getStream(data.owner).readByte();
            // When the count is zero or negative, the layer arrays for this entry stay null.
            // findFrameIndex checks the count before reading them.
            if (data.layerCount[i] > 0) {
                data.layerPartIndices[i] = new byte[data.layerCount[i]];
                data.layerOffsetX[i] = new short[data.layerCount[i]];
                data.layerPartX[i] = new short[data.layerCount[i]];
                data.layerScaleX[i] = new short[data.layerCount[i]];
                data.layerScaleY[i] = new short[data.layerCount[i]];

                for (int j = 0; j < data.layerCount[i]; ++j) {
                    data.layerPartIndices[i][j] = AnimationManager.getStream(data.owner).readByte();
                    data.layerOffsetX[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.layerPartX[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.layerScaleX[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                    data.layerScaleY[i][j] = (short)AnimationManager.getStream(data.owner).readUnsignedByte();
                }
            }

            // A negative frame count throws NegativeArraySizeException.
            data.actionFrameCount[i] = AnimationManager.getStream(data.owner).readByte();
            data.frameLayerIndices[i] = new byte[data.actionFrameCount[i]];
            data.frameOffsetX[i] = new byte[data.actionFrameCount[i]];
            data.frameOffsetY[i] = new byte[data.actionFrameCount[i]];
            data.frameLayerBits[i] = new byte[data.actionFrameCount[i]];

            for (int j = 0; j < data.actionFrameCount[i]; ++j) {
                data.frameLayerIndices[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.frameOffsetX[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.frameOffsetY[i][j] = AnimationManager.getStream(data.owner).readByte();
                data.frameLayerBits[i][j] = AnimationManager.getStream(data.owner).readByte();
            }
        }

        // The total is a signed byte, so at most 127 action keys are read.
        data.actionTotal = AnimationManager.getStream(data.owner).readByte();
        data.actionKeys = new short[data.actionTotal];
        data.actionFrameCounts = new short[data.actionTotal];
        data.frameKeys = new short[data.actionTotal][];
        data.frameParts = new short[data.actionTotal][];

        for (int i = 0; i < data.actionTotal; ++i) {
            data.actionKeys[i] = AnimationManager.getStream(data.owner).readShort();
            data.actionFrameCounts[i] = AnimationManager.getStream(data.owner).readShort();
            data.frameKeys[i] = new short[data.actionFrameCounts[i]];
            data.frameParts[i] = new short[data.actionFrameCounts[i]];

            for (int j = 0; j < data.actionFrameCounts[i]; ++j) {
                // Each frame is a pair of a time key and a block index. findKeyframe expects the
                // keys in rising order.
                data.frameKeys[i][j] = AnimationManager.getStream(data.owner).readShort();
                data.frameParts[i][j] = AnimationManager.getStream(data.owner).readShort();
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

    static byte[] getLayerCounts(AnimationData data) {
        return data.layerCount;
    }

    static short[][] getFrameParts(AnimationData data) {
        return data.frameParts;
    }

    static byte[][] getLayerPartIndices(AnimationData data) {
        return data.layerPartIndices;
    }

    static short[][] getLayerOffsetX(AnimationData data) {
        return data.layerOffsetX;
    }

    static short[][] getLayerScaleX(AnimationData data) {
        return data.layerScaleX;
    }

    static short[][] getLayerPartX(AnimationData data) {
        return data.layerPartX;
    }

    static short[][] getLayerScaleY(AnimationData data) {
        return data.layerScaleY;
    }

    static short[][] getFrameKeys(AnimationData data) {
        return data.frameKeys;
    }

    static byte[] getFrameCountsOfAction(AnimationData data) {
        return data.actionFrameCount;
    }

    static byte[][] getFrameLayerIndices(AnimationData data) {
        return data.frameLayerIndices;
    }

    static byte[] getPartTypes(AnimationData data) {
        return data.partTypes;
    }

    static byte[] getActionOffsetX(AnimationData data) {
        return data.actionOffsetX;
    }

    static byte[][] getFrameOffsetXs(AnimationData data) {
        return data.frameOffsetX;
    }

    static byte[] getActionOffsetY(AnimationData data) {
        return data.actionOffsetY;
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
