/*
 * Runs one short-lived on-screen effect at a time, selected by the state byte: 0 is idle, 4 plays
 * one pass of an animation, 5 shows a rising level-up image or number, 3 draws rising outlined
 * text and 1 only sets a clip. showText and playAnimation start an effect. Each update advances it
 * and sets state back to 0 when it is done, and paint draws it relative to the view position. The
 * owning GameScene supplies the level-up and digit images. Static helpers cover random numbers,
 * rectangle overlap, the soft-key icon and panel drawing from a 3x3 tile image.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteEffect {

    /**
     * Effect kind that update and paint switch on; paint draws nothing for 0.
     */
    public byte state;

    private GameScene owner;
    private byte duration;

    private String text;
    private int posX;
    private int posY;
    private int color;
    /**
     * Frames left for the timed states, counting down from duration.
     */
    private byte remaining;

    private AnimationManager animations;
    private int typeIndex;
    private int actionIndex;
    private short tick;
    private int keyframeCount;
    private short keyframe;

    public SpriteEffect(AnimationManager animations, GameScene owner) {
        this.owner = owner;
        state = 0;
        this.animations = animations;
    }

    /**
     * In state 5, paint reads color not as a colour but as a style: 1 for the level-up image, 2
     * for a digit number. duration is stored as a byte, so values above 127 wrap.
     */
    public final void showText(int value, int x, int y, int color, int duration) {
        this.state = 5;
        this.text = (new StringBuffer()).append(value).toString();
        this.posX = x;
        this.posY = y;
        this.color = color;
        this.duration = (byte) duration;
        this.remaining = this.duration;
    }

    /**
     * Type, action and frame count are looked up once; update ends the effect when the keyframe
     * reaches the last frame, so it plays a single time.
     */
    public final void playAnimation(short spriteId, int action, int x, int y) {
        this.state = 4;
        this.typeIndex = this.animations.getTypeIndex(spriteId);
        this.actionIndex = this.animations.getActionIndex(this.typeIndex, action);
        this.keyframeCount = this.animations.getActionFrameCount(this.typeIndex, this.actionIndex);
        this.tick = 0;
        this.keyframe = 0;
        this.posX = x;
        this.posY = y;
    }

    public final void update() {
        // Text effects rise 2 px per frame: with duration 10, state 3 ends 20 px higher and
        // becomes 0 on the 11th update.
        if (this.state == 3) {
            if (this.remaining == 0) {
                this.state = 0;
                return;
            }

            this.posY -= 2;
            this.remaining--;
        } else if (this.state == 5) {
            if (this.remaining == 0) {
                this.state = 0;
                return;
            }

            // State 5 also drifts 1 px right per frame.
            this.posX++;
            this.posY -= 2;
            this.remaining--;
        } else if (this.state == 4) {
            this.tick++;
            this.keyframe = this.animations.findKeyframe(this.typeIndex, this.actionIndex, this.tick);
            if (this.keyframe >= this.keyframeCount - 1) {
                this.state = 0;
            }
        } else {
            // States other than 3, 4 and 5 count remaining down and become 0 when it reaches 0.
            this.remaining--;
            if (this.remaining == 0) {
                this.state = 0;
            }
        }
    }

    public final void paint(Graphics g, int viewX, int viewY) {
        if (this.state == 3) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The clip is opened to the full 240x320 screen so that no clip left by earlier
            // drawing cuts the text.
            g.setClip(0, 0, 240, 320);
            // outlined text: border in the effect color, white fill on top
            int x = this.posX - viewX;
            int y = this.posY - viewY;
            int anchor = Graphics.HCENTER | Graphics.BOTTOM;
            g.setColor(this.color);
            // The four copies one pixel left, right, up and down form the border around the final
            // copy.
            g.drawString(this.text, x - 1, y, anchor);
            g.drawString(this.text, x + 1, y, anchor);
            g.drawString(this.text, x, y - 1, anchor);
            g.drawString(this.text, x, y + 1, anchor);
            g.setColor(0xFFFFFF);
            g.drawString(this.text, x, y, anchor);
        } else if (this.state == 5) {
            switch (this.color) {

                case 1:
                    // The level-up image holds two frames stacked vertically. The clip shows one
                    // half-height area, and the image is lifted by half its height on odd
                    // frameCount values, so the halves alternate. For a 40x60 image the clip is
                    // 40x30, and the image is drawn at the effect y or 30 px above it.
                    g.setClip(this.posX - viewX - this.owner.levelUpImage.getWidth() / 2,
                            this.posY - viewY, this.owner.levelUpImage.getWidth(),
                            this.owner.levelUpImage.getHeight() / 2);
                    g.drawImage(this.owner.levelUpImage,
                            this.posX - viewX - this.owner.levelUpImage.getWidth()
                            / 2, this.posY - viewY
                            - this.owner.levelUpImage.getHeight() / 2
                            * (GameCanvas.frameCount % 2), 0);
                    break;

                case 2:
                    // One 8x11 cell is shown left of the number, 8 px per digit plus one more cell
                    // away. The digit strip is drawn 80 px further left, so the cell shows the
                    // strip's area from x 80 to 88. For "25" the cell starts 24 px left of the
                    // effect point.
                    g.setClip(this.posX - viewX - 8 * this.text.length() - 8,
                            this.posY - viewY, 8, 11);
                    g.drawImage(this.owner.digitImage,
                            this.posX - viewX - 8 * this.text.length() - 8 - 80,
                            this.posY - viewY, 0);

                    // The text came from an int in showText, so parsing it gives back the original
                    // value.
                    GameScene.drawNumber(g, this.owner.digitImage, this.posX - viewX,
                            this.posY - viewY, Integer.parseInt(this.text), 8, 11,
                            false);
                    break;
            }
        } else if (this.state == 4) {
            // An effect at (0, 0) is drawn in screen coordinates without the view offset; any
            // other position is treated as a world position.
            if (this.posX == 0 && this.posY == 0) {
                this.animations.drawFrame(g, this.posX, this.posY, this.typeIndex,
                        this.actionIndex, this.keyframe);
            } else {
                this.animations.drawFrame(g, this.posX - viewX, this.posY - viewY,
                        this.typeIndex, this.actionIndex, this.keyframe);
            }
        } else if (this.state == 1) {
            // State 1 draws nothing; it only leaves a 16x16 clip at the effect position.
            g.setClip(this.posX, this.posY, 16, 16);
        }
    }

    public SpriteEffect() {
    }

    /**
     * For a positive max, returns 0 to max - 1: the remainder of the summed random ints lies
     * strictly between -max and max, and abs makes it non-negative. A max of 0 returns 0 instead
     * of dividing by zero.
     */
    public static int randomBelow(int max) {
        if (max == 0) {
            return 0;
        }
        return Math.abs((GameCanvas.random.nextInt() + GameCanvas.random.nextInt())
                % max);
    }

    /**
     * Overlap test for [x, y, width, height] arrays, returning 1 or 0. Doubling the offset and
     * adding the width difference gives twice the distance between centres, which must be below
     * the sum of the widths, and likewise for heights. For A = (0,0,10,10) and B = (8,0,10,10),
     * |-16| = 16 < 20, so they overlap. With B at x = 10, 20 is not below 20, so touching edges
     * don't count. A null array counts as no hit.
     */
    public static byte hitTest(int[] rectA, int[] rectB) {
        if (rectA == null || rectB == null) {
            return 0;
        }

        return (byte) (Math.abs((rectA[0] - rectB[0] << 1) + rectA[2] - rectB[2])
                < (rectA[2] + rectB[2]) && Math.abs((rectA[1] - rectB[1] << 1)
                + rectA[3] - rectB[3]) < (rectA[3] + rectB[3]) ? 1 : 0);
    }

    public static void drawSoftKey(Graphics g, Image iconImage, int softKeySide) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int iconOffsetX = 0;
        // The icon sheet has 24 px cells side by side: side 1 and any unknown value use the cell
        // at 0, side 2 the one at 24, and side 3 the one at 48.
        switch (softKeySide) {

            default:
            case 1:
                iconOffsetX = 0;
                break;

            case 2:
                iconOffsetX = 24;
                break;

            case 3:
                iconOffsetX = 48;
        }

        // Side 2 is drawn at the right edge (x 214) and every other side at the left (x 2).
        // frameCount % 4 / 2 gives 0, 0, 1, 1, so the icon bobs by 1 px every two frames.
        if (softKeySide == 2) {
            g.setClip(214, 297 + GameCanvas.frameCount % 4 / 2, 24, 24);
            g.drawImage(iconImage, 214 - iconOffsetX,
                    297 + GameCanvas.frameCount % 4 / 2, 0);
        } else {
            g.setClip(2, 297 + GameCanvas.frameCount % 4 / 2, 24, 24);
            g.drawImage(iconImage, 2 - iconOffsetX, 297
                    + GameCanvas.frameCount % 4 / 2, 0);
        }
    }

    /**
     * At full size the panel always spans x 10 to 230; its vertical placement comes from viewY and
     * viewH.
     */
    public static void drawScaledPanel(Graphics panelGraphics, Image panelImage, int viewX, int viewY,
                                       int viewW, int viewH, int fillAmount, int maxAmount, int scalingMode) {
        // Below the maximum, the panel is scaled by fillAmount / maxAmount around its centre: mode
        // 1 vertically, mode 2 horizontally, mode 3 both ways, and any other mode draws nothing.
        // With viewH 100, fill 30 and max 60, mode 1 gives height 50 starting 25 px below viewY.
        // maxAmount must be non-zero whenever fillAmount is below it.
        if (fillAmount < maxAmount) {
            if (scalingMode == 1) {
                drawTiledPanel(panelGraphics, panelImage, 10, viewY + (viewH - viewH * fillAmount / maxAmount)
                        / 2, 220, viewH * fillAmount / maxAmount);
            } else if (scalingMode == 2) {
                drawTiledPanel(panelGraphics, panelImage, 10 + (220 - fillAmount * 220 / maxAmount)
                        / 2, viewY, fillAmount * 220 / maxAmount, viewH);
            } else if (scalingMode == 3) {
                drawTiledPanel(panelGraphics, panelImage, 10 + (220 - fillAmount * 220 / maxAmount)
                        / 2, viewY + (viewH - viewH * fillAmount / maxAmount) / 2, fillAmount
                        * 220 / maxAmount, viewH * fillAmount / maxAmount);
            }
        } else {
            drawTiledPanel(panelGraphics, panelImage, 10, viewY, 220, viewH);
        }
    }

    /**
     * Draws a nine-slice panel. The image is cut into a 3x3 grid of tileW x tileH cells; corners
     * are drawn once, while edges and centre repeat per tile. Each draw is preceded by a
     * clipToRect call for the cell it fills, and the branch taken depends on whether the panel is
     * at least two tiles wide and two tiles tall.
     */
    public static void drawTiledPanel(Graphics panelGraphics, Image panelImage, int viewX, int viewY,
                                      int viewW, int viewH) {
        int tileW = panelImage.getWidth() / 3;
        int tileH = panelImage.getHeight() / 3;

        int dy;
        if (viewW >= tileW << 1 || viewH >= tileH << 1) {
            // Narrow but tall: each tile row is split at mid-width, with the left half showing the
            // image's left column and the right half its right column.
            if (viewW < tileW << 1) {
                for (int k = 0; k < viewH; k += tileH) {
                    if (k == 0) {
                        AnimationManager.clipToRect(panelGraphics, viewX, viewY, viewW / 2 + 1,
                                tileH);
                        panelGraphics.drawImage(panelImage, viewX, viewY, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX + viewW / 2 + 1,
                                viewY, viewW / 2, tileH);
                        // viewX - (3 * tileW - viewW) lines the image's right edge up with the
                        // panel's right edge.
                        panelGraphics.drawImage(panelImage,
                                viewX - (tileW * 3 - viewW), viewY, 0);
                    } else if (viewH - k <= tileH) {
                        AnimationManager.clipToRect(panelGraphics, viewX, viewY + k,
                                viewW / 2 + 1, viewH - k);
                        // viewY + viewH - 3 * tileH puts the image's bottom row on the panel's
                        // last, possibly partial, row.
                        panelGraphics.drawImage(panelImage, viewX,
                                viewY + viewH - tileH - tileH * 2, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX + viewW / 2 + 1,
                                viewY + k, viewW / 2, viewH - k);
                        panelGraphics.drawImage(panelImage,
                                viewX - (tileW * 3 - viewW),
                                viewY + viewH - tileH - tileH * 2, 0);
                    } else {
                        AnimationManager.clipToRect(panelGraphics, viewX, viewY + k,
                                viewW / 2 + 1, tileH);
                        // Middle rows draw the image one tile higher, so its centre row falls
                        // inside the clip.
                        panelGraphics.drawImage(panelImage, viewX, viewY + k
                                - tileH, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX + viewW / 2 + 1,
                                viewY + k, viewW / 2, tileH);
                        panelGraphics.drawImage(panelImage,
                                viewX - (tileW * 3 - viewW), viewY + k - tileH,
                                0);
                    }
                }
            } else if (viewH < tileH << 1) {
                // Wide but short: the mirror case, splitting each tile column at mid-height
                // between the image's top and bottom rows.
                for (int l = 0; l < viewW; l += tileW) {
                    if (l == 0) {
                        AnimationManager.clipToRect(panelGraphics, viewX, viewY, tileW,
                                viewH / 2 + 1);
                        panelGraphics.drawImage(panelImage, viewX, viewY, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX, viewY + viewH / 2 + 1,
                                tileW, viewH / 2);
                        panelGraphics.drawImage(panelImage, viewX, viewY
                                - (tileH * 3 - viewH), 0);
                    } else if (viewW - l <= tileW) {
                        AnimationManager.clipToRect(panelGraphics, viewX + l, viewY,
                                viewW - l, viewH / 2 + 1);
                        panelGraphics.drawImage(panelImage, viewX + viewW
                                - tileW - tileW * 2, viewY, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX + l, viewY + viewH / 2
                                + 1, viewW - l, viewH / 2);
                        panelGraphics.drawImage(panelImage, viewX + viewW
                                - tileW - tileW * 2, viewY - (tileH * 3 - viewH),
                                0);
                    } else {
                        AnimationManager.clipToRect(panelGraphics, viewX + l, viewY, tileW,
                                viewH / 2 + 1);
                        panelGraphics.drawImage(panelImage, viewX + l - tileW,
                                viewY, 0);
                        AnimationManager.clipToRect(panelGraphics, viewX + l, viewY + viewH / 2
                                + 1, tileW, viewH / 2);
                        panelGraphics.drawImage(panelImage, viewX + l - tileW,
                                viewY - (tileH * 3 - viewH), 0);
                    }
                }

            } else {
                // Wide and tall: the full grid. With a 48x48 image the tiles are 16x16. For viewW
                // 100, column dx 96 has 4 px left, so it takes the right-column cell, clipped to 4
                // px wide, with the image drawn at viewX + 52 so that the column's last 4 px show.
                for (int dx = 0; dx < viewW; dx += tileW) {
                    for (dy = 0; dy < viewH; dy += tileH) {
                        if (dx == 0) {
                            if (dy == 0) {
                                AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                        tileW, tileH);
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT, the same placement
                                // the other branches get with 0.
                                panelGraphics.drawImage(panelImage, viewX + dx,
                                        viewY + dy, 20);
                                continue;
                            }
                            if (viewH - dy <= tileH) {
                                AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                        tileW, viewH - dy);
                                panelGraphics.drawImage(panelImage, viewX + dx,
                                        viewY + viewH - tileH - tileH * 2, 20);
                                continue;
                            }
                            AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                    tileW, tileH);
                            panelGraphics.drawImage(panelImage, viewX + dx, viewY
                                    + dy - tileH, 20);
                            continue;
                        }
                        if (viewW - dx <= tileW) {
                            if (dy == 0) {
                                AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                        viewW - dx, tileH);
                                panelGraphics.drawImage(panelImage, viewX + viewW
                                        - tileW - tileW * 2, viewY + dy, 20);
                                continue;
                            }
                            if (viewH - dy <= tileH) {
                                AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                        viewW - dx, viewH - dy);
                                panelGraphics.drawImage(panelImage, viewX + viewW
                                        - tileW - tileW * 2, viewY + viewH - tileH
                                        - tileH * 2, 20);
                                continue;
                            }
                            AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                    viewW - dx, tileH);
                            panelGraphics.drawImage(panelImage, viewX + viewW
                                    - tileW - tileW * 2, viewY + dy - tileH, 20);
                            continue;
                        }
                        // Inner columns shift the image one tile left so its middle column shows:
                        // the top edge in the first row, the bottom edge in the last row and the
                        // centre in between.
                        if (dy == 0) {
                            AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                    tileW, tileH);
                            panelGraphics.drawImage(panelImage, viewX + dx - tileW,
                                    viewY + dy, 20);
                            continue;
                        }
                        if (viewH - dy <= tileH) {
                            AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                    tileW, viewH - dy);
                            panelGraphics.drawImage(panelImage, viewX + dx - tileW,
                                    viewY + viewH - tileH - tileH * 2, 20);
                            continue;
                        }
                        AnimationManager.clipToRect(panelGraphics, viewX + dx, viewY + dy,
                                tileW, tileH);
                        panelGraphics.drawImage(panelImage, viewX + dx - tileW,
                                viewY + dy - tileH, 20);
                    }

                }

            }

        } else
        {
            // Under two tiles both ways: four quadrant clips show the image's four corners, each
            // aligned to the matching panel corner.
            AnimationManager.clipToRect(panelGraphics, viewX, viewY, viewW / 2 + 1, viewH / 2 + 1);
            panelGraphics.drawImage(panelImage, viewX, viewY, 0);
            AnimationManager.clipToRect(panelGraphics, viewX + viewW / 2 + 1, viewY, viewW / 2, viewH / 2);
            panelGraphics.drawImage(panelImage, viewX - (tileW * 3 - viewW), viewY, 0);
            AnimationManager.clipToRect(panelGraphics, viewX + viewW / 2, viewY + viewH / 2, viewW / 2, viewH / 2);
            panelGraphics.drawImage(panelImage, viewX - (tileW * 3 - viewW), viewY - (tileH * 3 - viewH), 0);
            AnimationManager.clipToRect(panelGraphics, viewX, viewY + viewH / 2 + 1, viewW / 2, viewH / 2);
            panelGraphics.drawImage(panelImage, viewX, viewY - (tileH * 3 - viewH), 0);
        }
        // Ends with a clipToRect over the area 3 px inside each edge, e.g. (13, 53, 214, 94) for a
        // 220x100 panel at (10, 50), for the caller's content.
        AnimationManager.clipToRect(panelGraphics, viewX + 3, viewY + 3, viewW - 6, viewH - 6);
    }
}
