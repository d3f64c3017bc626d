import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
   private GameCanvas host;
   protected int state2;
   private Image bgImage;
   private Image bannerImage2;
   public Image digitImage;
   private Image bonusImage;
   private Image bottomImage;
   public Image bannerImage;
   private Image tileImage;
   private Image iconImage;
   public static int frameCounter;
   public Actor[] sprites;
   public int[] stats;
   private int score;
   private byte cooldown = 0;
   private byte[] hitTimers;
   private int[] effectX;
   private int[] effectY;
   private Image hitImage;

   private void drawBackdrop(Graphics graphics, int offsetX, int frame) {
      graphics.setColor(10476030);
      graphics.fillRect(-offsetX, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(-offsetX, 95, 240, 5);
      graphics.fillRect(-offsetX, 220, 240, 5);
      graphics.setColor(9206526);
      graphics.fillRect(-offsetX, 100, 240, 120);
      graphics.setColor(16777215);
      graphics.fillRoundRect(80 - offsetX, 85, 80, 24, 20, 20);
      graphics.setColor(16751871);
      graphics.fillRoundRect(82 - offsetX, 87, 76, 20, 20, 20);
      graphics.setColor(16773686);
      graphics.fillRect(-offsetX, 130, 240, 70);
      graphics.setClip(-offsetX, 130, 240, 70);
      GameCanvas.drawRays(graphics, -30 - offsetX, 100, 300, 130, 16758326, 20, 8, frame * 17);
      graphics.fillArc(96 - offsetX, 141, 48, 48, 0, 360);
      graphics.setColor(16773686);
      graphics.fillArc(100 - offsetX, 145, 40, 40, 0, 360);
      graphics.setColor(16777215);
      graphics.fillArc(104 - offsetX, 149, 32, 32, 0, 360);
      int[] columnX = new int[]{6, 99, 192};

      for(int column = 0; column < 3; ++column) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16758326);
         graphics.fillArc(columnX[column] - offsetX, 203, 42, 42, 0, 360);
         graphics.setColor(16773686);
         graphics.fillArc(columnX[column] + 3 - offsetX, 206, 36, 36, 0, 360);
         graphics.setClip(columnX[column] - offsetX + 13, 205, 16, 16);
         System.out.println("qqqqq---");
         // The icon strip holds 16-pixel frames, and the clip shows a single frame per column;
         // column 0 is shifted by 32 and column 2 by 0.
         graphics.drawImage(this.iconImage, columnX[column] - offsetX + 13 - 16 * (2 - column), 205, 0);
         // Each decimal digit adds 4 pixels to the offset, half of the 8-pixel glyph, so the
         // right-aligned number sits centred on the column.
         int labelWidth = new StringBuffer(String.valueOf(GameCanvas.stageTable[frameCounter + 15][column])).toString().length() << 2;
         drawNumber(graphics, this.digitImage, columnX[column] - offsetX + 21 + labelWidth, 224, GameCanvas.stageTable[frameCounter + 15][column], 8, 11, false);
      }

      // Half of a 12-pixel glyph per digit is added to 120, so the score is centred on the screen.
      drawNumber(graphics, this.bottomImage, 120 + new StringBuffer(String.valueOf(this.score)).toString().length() * 6 - offsetX, 90, this.score, 12, 15, false);
      AnimationManager.clipWithin(graphics, 108 - offsetX, 146, 24, 38, AnimationManager.clipArea[0], AnimationManager.clipArea[1], AnimationManager.clipArea[2], AnimationManager.clipArea[3]);
      if (this.cooldown <= 0) {
         if (starRating(frameCounter, this.score) == -1) {
            // The -180 offset selects the frame reserved for no rating.
            graphics.drawImage(this.tileImage, -180 - offsetX, 146, 0);
         } else {
            // The rating picks a 4-frame group in the tile strip, and tick % 8 / 2 steps through
            // those frames every two ticks.
            graphics.drawImage(this.tileImage, 108 - ((starRating(frameCounter, this.score) << 2) + GameCanvas.tick % 8 / 2) * 24, 146, 0);

            // sparkles: more slots are active the better the rating
            for(int index = 0; index < starRating(frameCounter, this.score) + 3; ++index) {
               // Sparkle slots count down from 10. The frame drawn is chosen by the remaining
               // count, so 10, 9 and 8 draw and later counts stay hidden until the slot is
               // reseeded.
               if (this.hitTimers[index] <= 0) {
                  if (SpriteEffect.randomBelow(100) < 30) {
                     this.hitTimers[index] = 10;
                     this.effectX[index] = 100 + SpriteEffect.randomBelow(24);
                     this.effectY[index] = 138 + SpriteEffect.randomBelow(38);
                  }
               } else {
                  if (this.hitTimers[index] == 9) {
                     AnimationManager.clipRect(graphics, this.effectX[index], this.effectY[index], 16, 16);
                     graphics.drawImage(this.hitImage, this.effectX[index] - 16, this.effectY[index], 0);
                  } else if (this.hitTimers[index] == 10 || this.hitTimers[index] == 8) {
                     AnimationManager.clipRect(graphics, this.effectX[index], this.effectY[index], 16, 16);
                     graphics.drawImage(this.hitImage, this.effectX[index], this.effectY[index], 0);
                  }

                  --this.hitTimers[index];
               }
            }

            // Falling particles are used only for the top rating; finished particles are cleared
            // before new ones are spawned and drawn.
            if (starRating(frameCounter, this.score) == 2) {
               graphics.setClip(0, 0, 240, 320);

               for(int index = 0; index < this.host.particles.length; ++index) {
                  if (this.host.particles[index] != null && GameCanvas.updateParticle(this.host.particles[index])) {
                     this.host.particles[index] = null;
                  }
               }

               if (GameCanvas.tick % 7 == 0 && SpriteEffect.randomBelow(100) < 60) {
                  this.host.spawnParticle(-1, 20, SpriteEffect.randomBelow(240), -50, 24, 24, 80);
               }

               for(int index = 0; index < this.host.particles.length; ++index) {
                  int[] colors = new int[]{16721046, 681673, 1684480};
                  if (this.host.particles[index] != null) {
                     GameCanvas.drawParticle(graphics, this.host.particles[index], colors[SpriteEffect.randomBelow(3)], -1, 5, false);
                  }
               }
            }
         }
      }

   }

   private static String replaceCharAt(String text, char ch, int index) {
      String head = "";
      String tail = "";

      try {
         // With index 0 there is no head. If substring throws, the parts already taken are kept
         // and the char is still inserted, so an index past the end appends the char after the
         // whole text.
         if (index != 0) {
            head = text.substring(0, index);
         }

         tail = text.substring(index + 1);
      } catch (Exception ignored) {
         ;
      }

      return new StringBuffer(String.valueOf(head)).append(ch).append(tail).toString();
   }

   private void drawLayer(Graphics graphics, int layer) {
      // Layers 1 to 16 map to cases 47 to 62; any other value draws nothing.
      switch(layer + 46) {
         case 47:
            this.paintLevelOne(graphics);
            return;
         case 48:
            this.paintLevelTwo(graphics);
            return;
         case 49:
            this.paintStageOne(graphics);
            return;
         case 50:
            this.paintStageTwo(graphics);
            return;
         case 51:
            this.paintStageThree(graphics);
            return;
         case 52:
            this.drawScene(graphics);
            return;
         case 53:
            this.drawPlayer(graphics);
            return;
         case 54:
            this.paintScene1(graphics);
            return;
         case 55:
            this.paintScene2(graphics);
            return;
         case 56:
            this.paintScene3(graphics);
            return;
         case 57:
            this.paintBoard(graphics);
            return;
         case 58:
            this.paintPhase(graphics);
            return;
         case 59:
            this.paintSceneA(graphics);
            return;
         case 60:
            this.paintSceneB(graphics);
            return;
         case 61:
            this.paintSceneC(graphics);
            return;
         case 62:
            this.paintSceneD(graphics);
            return;
         default:
            return;
      }
   }

   // steps the actor towards the target, splitting speed between the axes; returns false once it arrived
   private static boolean moveTowards(Actor actor, int targetX, int targetY, int speed) {
      if (actor.x == targetX && actor.y == targetY) {
         return false;
      } else {
         // The speed is split in proportion to the remaining distance on each axis; for dx 30, dy
         // 10 and speed 8, stepY is 2 and stepX is 6. The divisor is never zero because the
         // exact-arrival case returned above.
         int stepY = Math.abs(targetY - actor.y) * speed / (Math.abs(targetX - actor.x) + Math.abs(targetY - actor.y));
         int stepX = speed - stepY;
         // Each step is capped at the remaining distance so the actor never overshoots the target
         // on either axis.
         if (stepX > Math.abs(actor.x - targetX)) {
            stepX = Math.abs(actor.x - targetX);
         }

         if (stepY > Math.abs(actor.y - targetY)) {
            stepY = Math.abs(actor.y - targetY);
         }

         if (actor.x > targetX) {
            actor.x -= stepX;
         } else if (actor.x < targetX) {
            actor.x += stepX;
         }

         if (actor.y > targetY) {
            actor.y -= stepY;
         } else if (actor.y < targetY) {
            actor.y += stepY;
         }

         // Integer division can leave stepY at 0 for small distances, so the actor may need more
         // calls than expected; the result is true until both coordinates match.
         if (actor.x == targetX && actor.y == targetY) {
            return false;
         } else {
            return true;
         }
      }
   }

   // 2, 1 or 0 for the thresholds reached, -1 if none
   private static int starRating(int stage, int points) {
      // Thresholds are checked from index 0 to 2, so index 0 holds the highest score needed. A
      // stage outside the table range throws.
      return points >= GameCanvas.stageTable[stage + 15][0] ? 2 : (points >= GameCanvas.stageTable[stage + 15][1] ? 1 : (points >= GameCanvas.stageTable[stage + 15][2] ? 0 : -1));
   }

   /**
    * Rank and column run in opposite orders: rank 0 reads column 2 and rank 2 reads column 0. The
    * stage is 1-based, and any other rank yields 0.
    */
   private static int getStageValue(int stage, int rank) {
      switch(rank) {
         case 0:
            return GameData.rewardTableAlt[stage - 1][2];
         case 1:
            return GameData.rewardTableAlt[stage - 1][1];
         case 2:
            return GameData.rewardTableAlt[stage - 1][0];
         default:
            return 0;
      }
   }

   // draws the value right-aligned at x using a horizontal strip of digit glyphs
   public static void drawNumber(Graphics graphics, Image digits, int x, int y, int value, int digitWidth, int digitHeight, boolean nested) {
      // Powers of ten select each digit from the right; the loop ends once value / divisor is 0,
      // so a negative value draws nothing.
      int divisor = 1;
      // Zero needs its own branch because the digit loop below would draw nothing for it; the
      // strip is drawn unshifted so the first glyph shows through the clip.
      if (value == 0) {
         if (!nested) {
            graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
         } else {
            AnimationManager.clipWithin(graphics, x - digitWidth, y, digitWidth, digitHeight, AnimationManager.clipArea[0], AnimationManager.clipArea[1], AnimationManager.clipArea[2], AnimationManager.clipArea[3]);
         }

         graphics.drawImage(digits, x - digitWidth, y, 20);
         return;
      }

      int position = 0;
      // Clips are set at x - digitWidth, x - 2 * digitWidth and so on, so the last digit ends at x
      // and the number grows leftwards.
      while(value / divisor > 0) {
         if (!nested) {
            graphics.setClip(x - (position + 1) * digitWidth, y, digitWidth, digitHeight);
         } else {
            AnimationManager.clipWithin(graphics, x - (position + 1) * digitWidth, y, digitWidth, digitHeight, AnimationManager.clipArea[0], AnimationManager.clipArea[1], AnimationManager.clipArea[2], AnimationManager.clipArea[3]);
         }

         // The strip is shifted left by the digit value times digitWidth so the clip window shows
         // that glyph; with digitWidth 8, digit 3 in the first slot draws the strip at x - 8 - 24.
         graphics.drawImage(digits, x - (position + 1) * digitWidth - value / divisor % 10 * digitWidth, y, 20);
         divisor *= 10;
         ++position;
      }
   }

   static {
      frameCounter = 0;
   }
}
