/*
 * Runs the game's frame loop and screen state machine on a canvas. A thread started by the
 * constructor calls repaint about every 50 ms, and paint switches on c.M[5], drawing several
 * screens inline (splash, a confirmation prompt, info, title menu, settings, error) and forwarding
 * the rest to methods of the a instance. The key and touch handlers never write c.M[5]: keyPressed
 * records a key value in c.aj and passes it to d.a, and touch regions become key presses,
 * selection changes in c.M[19] or setting changes, all acted on by the next paint. Volume,
 * vibration and the pack name persist in a 128-byte record that the constructor loads and the
 * settings screen writes back. A static helper downloads a URL into memory.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

/**
 * Most state lives in static fields of c, which paint, the input handlers and run all read and
 * write, so input and drawing meet only through those fields.
 */
public final class GameView extends GameCanvas implements Runnable {
   /**
    * Used with store in startup and in case 29: resources.a(false) runs first, and
    * resources.a(true) runs only when store.b() returns false, after which store.b() is called
    * once more.
    */
   private Resources resources;
   private d store;
   /**
    * The instance most paint cases forward to; inline cases 1, 6, 20 and 27 put a new d in its a
    * field on each frame they run, and case 6 also replaces its b.
    */
   private a screen;
   /**
    * running and needsRefresh are written by showNotify and hideNotify and read by run on the
    * frame thread; when both are true, run makes one d.a() and store.playMusic(1) call and then
    * clears needsRefresh.
    */
   private boolean running = true;
   private boolean needsRefresh = false;

   /**
    * Builds the helpers, lays out a logical 360 by 640 area in c.M, loads or creates the 128-byte
    * settings record, and starts the frame thread only as its last step, so run begins after every
    * field here is set.
    */
   public GameView(boolean fullScreen) {
      // Passing false keeps key events flowing to keyPressed and keyReleased instead of
      // suppressing them.
      super(false);
      this.store = new d();
      this.resources = new Resources();
      new c();
      this.screen = new a();
      this.setFullScreenMode(true);
      // c.M[2] and c.M[12] follow the height of the font c.a, which paint sets on each Graphics;
      // c.M[12] is one line plus 3 pixels and serves as the row height in the touch test of screen
      // 13.
      c.M[2] = -c.a.getHeight();
      c.M[12] = c.a.getHeight() + 3;
      c.M[0] = this.getWidth();
      c.M[1] = this.getHeight();
      // c.M[10] centres the fixed 360-pixel layout across the real width, e.g. a 480-pixel-wide
      // screen gives (480 - 360) / 2 = 60; paint shifts its bottom band by -c.M[10].
      c.M[3] = 360;
      c.M[4] = 640;
      c.M[10] = (c.M[0] - c.M[3]) / 2;
      c.M[11] = 0;
      c.M[16] = -1;
      // Defaults used when no record exists: volume 3 within the 0 to 5 range that screen 20
      // cycles through, and vibration 1, which screen 20 shows as on.
      c.M[30] = 3;
      c.M[31] = 1;
      c.M[33] = -1;
      c.M[34] = -1;
      // When readRecord returns null the defaults stay and a new buffer is made; otherwise they
      // are replaced by the five ints at offsets 0 to 16 and the string at offset 80.
      c.record = Resources.readRecord(128, "renaidata");
      if (c.record != null) {
         c.M[30] = d.readInt(c.record, 0);
         c.M[31] = d.readInt(c.record, 4);
         c.M[33] = d.readInt(c.record, 8);
         c.M[34] = d.readInt(c.record, 12);
         c.M[35] = d.readInt(c.record, 16);
         c.packName = d.readString(c.record, 80, 48);
      } else {
         // A zeroed buffer of the same 128 bytes, so the later writeInt, writeString and
         // writeRecord calls have a buffer to write into.
         c.record = new byte[128];
      }

      // Applied before the frame thread starts, so the stored or default level is in place before
      // run can reach playMusic.
      d.setVolume(c.M[30]);
      // Slot 15 survives screen changes: screen 6 empties slots 0 to 15 except this one, and the
      // splash and settings screens draw pieces of it.
      c.C[15] = d.loadPng("iccp");
      if (c.packName == "") {
         // The same pack name the new-game choice on the title menu sets.
         c.packName = "s101_1.pck";
         // Writes the defaults back at offsets 0, 4, 8, 12 and 80, the same ones read above; -1 at 8
         // says that there is no save.
         d.writeInt(c.record, 0, c.M[30]);
         d.writeInt(c.record, 4, c.M[31]);
         d.writeInt(c.record, 8, c.M[33]);
         d.writeInt(c.record, 12, c.M[34]);
         d.writeString(c.record, 80, c.packName);
         d.writeRecord(c.record, 128, "renaidata");
      }

      // Gives the first 101 entries empty strings, so readers of c.events get "" rather than null.
      for(int i = 0; i < 101; ++i) {
         c.events[i] = "";
      }

      // paint increments c.M[17] once at the end of each frame, so starting from -1 the first
      // frame leaves it at 0.
      c.M[17] = -1;
      Thread thread = new Thread(this);
      thread.start();
   }

   /**
    * The outer loop with its catch restarts the inner loop after any Throwable, so one failing
    * frame only prints a trace and the loop goes on. repaint only queues a request; the platform
    * calls paint on its own event thread.
    */
   public final void run() {
      while(true) {
         try {
            while(true) {
               this.repaint();
               System.gc();

               // wait until the next 50 ms frame is due
               while(true) {
                  Thread.yield();
                  // Yields until 50 ms have passed since c.frameTime, at most about 20 frames per
                  // second.
                  if (System.currentTimeMillis() >= c.frameTime + 50L) {
                     c.frameTime = System.currentTimeMillis();
                     break;
                  }

                  // Checked inside the wait loop, so a resume is acted on within one 50 ms frame
                  // of showNotify.
                  if (this.running && this.needsRefresh) {
                     d.a();
                     this.store.playMusic(1);
                     this.needsRefresh = false;
                  }
               }
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   /**
    * Maps each key to one value kept in c.aj and given to d.a(value, true); paint tests the same
    * values with d.c. There, 4096 moves a selection up, 32768 down, 8192 and 16384 step a setting
    * down and up, 65568 confirms, 131072 opens screen 20 and 262144 goes back or exits. Codes 50,
    * 56, 52, 54 and 53 are the MIDP codes of number keys 2, 8, 4, 6 and 5.
    */
   public final void keyPressed(int keyCode) {
      // Math.abs folds a negative code onto the same case as its positive value, e.g. -3 and 3
      // both give 8192.
      switch(Math.abs(keyCode)) {
      case 1:
      case 50:
         c.aj = 4096;
         d.a(4096, true);
         break;
      case 2:
      case 56:
         c.aj = 32768;
         d.a(32768, true);
         break;
      case 3:
      case 52:
         c.aj = 8192;
         d.a(8192, true);
         break;
      case 4:
      case 54:
         c.aj = 16384;
         d.a(16384, true);
         break;
      case 5:
      case 53:
         // 65568 is 65536 plus 32, not a single bit like the other values; the confirm tests in
         // paint use this exact value.
         c.aj = 65568;
         d.a(65568, true);
         break;
      case 6:
         c.aj = 131072;
         d.a(131072, true);
         break;
      case 7:
         c.aj = 262144;
         d.a(262144, true);
      }

      // Any press sets c.keyDown, even an unmapped key. Any release clears it.
      c.keyDown = true;
   }

   /**
    * Called by the platform when the canvas is shown again; restarting c.player and setting both
    * flags lets run restart the music during its next wait.
    */
   public final void showNotify() {
      try {
         if (c.player != null) {
            c.player.start();
         }

         // If c.player.start() throws, these flags keep their old values.
         this.running = true;
         this.needsRefresh = true;
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Called when the canvas is hidden; stopping c.player and clearing both flags keeps run from
    * restarting music while hidden.
    */
   public final void hideNotify() {
      try {
         if (c.player != null) {
            c.player.stop();
         }

         this.running = false;
         this.needsRefresh = false;
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

      // This is outside the try, so it runs even when stopping c.player fails.
      d.setVolume(c.M[30]);
   }

   /**
    * Turns taps on regions of the current screen into the same actions as keys. On list screens a
    * tap on a row that is not selected only selects it through c.M[19], and a tap on the selected
    * row calls keyPressed(53), the confirm key. All tests use strict inequalities, so a tap
    * exactly on a border hits nothing.
    */
   public final void pointerPressed(int x, int y) {
      switch(c.M[5]) {
      case 1:
         // Two 60 by 40 boxes: the left sets volume 3, the right sets 0, and both set c.G to 1,
         // which moves screen 1 from its splash branch to its fade branch.
         if (x > 200 && x < 260 && y > 315 && y < 355) {
            c.M[30] = 3;
            d.setVolume(c.M[30]);
            c.G = 1;
         } else if (x > 260 && x < 320 && y > 315 && y < 355) {
            c.M[30] = 0;
            d.setVolume(c.M[30]);
            c.G = 1;
         }
         break;
      case 6:
         // Rows start at c.bY, set by screen 6, and are one line plus 30 pixels tall. Because +
         // binds tighter than <<, (h + 30 << 1) means 2 * (h + 30); with a 20-pixel font rows are
         // 50 px, so the second row spans c.bY + 50 to c.bY + 100.
         if (x > c.M[3] / 2 && x < c.M[3] / 2 + c.a.stringWidth("開新遊戲")) {
            if (y > c.bY && y < c.bY + c.a.getHeight() + 30) {
               if (c.M[19] != 0) {
                  c.M[19] = 0;
               } else {
                  this.keyPressed(53);
               }
            } else if (y > c.bY + (c.a.getHeight() + 30) && y < c.bY + (c.a.getHeight() + 30 << 1)) {
               if (c.M[19] != 1) {
                  c.M[19] = 1;
               } else {
                  this.keyPressed(53);
               }
            } else if (y > c.bY + (c.a.getHeight() + 30 << 1) && y < c.bY + (c.a.getHeight() + 30) * 3) {
               if (c.M[19] != 2) {
                  c.M[19] = 2;
               } else {
                  this.keyPressed(53);
               }
            } else if (y > c.bY + (c.a.getHeight() + 30) * 3 && y < c.bY + (c.a.getHeight() + 30 << 2)) {
               if (c.M[19] != 3) {
                  c.M[19] = 3;
               } else {
                  this.keyPressed(53);
               }
            }
         }
         break;
      case 13:
         if (c.M[9] == 1 && x > 0 && x < c.K) {
            // With c.M[9] at 1, a tap inside the box confirms; any other tap above the bottom 25
            // pixels sends 50 (up), or 56 (down) when the selection is 0.
            if (y > c.boxTop - 4 && y < c.boxTop - 4 + 7 + c.M[12] * (c.optionCount + c.bY)) {
               this.keyPressed(53);
            } else if (y < c.L - 25) {
               if (c.M[19] != 0) {
                  this.keyPressed(50);
               } else {
                  this.keyPressed(56);
               }
            }
         }

         if (c.M[9] == 2 && y > 0 && y < c.L - 25 && x > 0 && x < c.K) {
            this.keyPressed(53);
         }
         break;
      case 20:
         // Three 30-pixel bands matching the rows screen 20 draws at y 180, 240 and 300.
         if (y > 180 && y < 210) {
            if (c.M[19] != 0) {
               c.M[19] = 0;
            } else {
               this.keyPressed(53);
            }
         }

         if (y > 240 && y < 270) {
            if (c.M[19] != 1) {
               c.M[19] = 1;
            } else {
               this.keyPressed(53);
            }
         }

         if (y > 300 && y < 330) {
            if (c.M[19] != 2) {
               c.M[19] = 2;
            } else {
               this.keyPressed(53);
            }
         }
         break;
      case 22:
      case 24:
         // Two 72-pixel-wide targets centred on the layout; with its 640-pixel height they span y
         // 320 to 352 and 372 to 404.
         if (x > c.M[3] / 2 - 36 && x < c.M[3] / 2 + 36) {
            if (y > c.M[4] / 2 && y < c.M[4] / 2 + 32) {
               if (c.M[19] != 0) {
                  c.M[19] = 0;
               } else {
                  this.keyPressed(53);
               }
            }

            if (y > c.M[4] / 2 + 32 + 20 && y < c.M[4] / 2 + 64 + 20) {
               if (c.M[19] != 1) {
                  c.M[19] = 1;
               } else {
                  this.keyPressed(53);
               }
            }
         }
      }

      // soft-key areas in the bottom corners
      if (y > c.L - 40 && y < c.L) {
         if (x > 0 && x < 80) {
            this.keyPressed(6);
         }

         if (x > c.K - 80 && x < c.K) {
            this.keyPressed(7);
         }
      }

   }

   public final void pointerReleased(int x, int y) {
      // c.aj is not touched here; only c.keyDown changes on release.
      c.keyDown = false;
   }

   public final void keyReleased(int keyCode) {
      c.keyDown = false;
   }

   /**
    * One frame: the switch on c.M[5] draws and updates the current screen, and a screen is left by
    * writing a new c.M[5] together with c.M[8] = 0. Inline screens treat c.M[8] == 0 as their
    * first frame, run setup, then set it to 1. After the switch each frame passes the band below
    * the layout to a.a, steps c.M[17] and counts down vibration.
    */
   public final void paint(Graphics g) {
      g.setFont(c.a);
      // c.M[5] holds the current screen
      switch(c.M[5]) {
      case 0: {
         // Startup runs for one frame: a PackLoader is started with this canvas, the background
         // and resources are loaded, and the screen moves to 1.
         new PackLoader(this).start();
         c.background = d.loadImage("bace.bmp");
         // If store.b() returns false, resources.a(true) runs and store.b() is tried a second
         // time; the title menu and case 29 repeat this pattern.
         this.resources.a(false);
         if (!this.store.b()) {
            this.resources.a(true);
            this.store.b();
         }

         c.M[5] = 1;
         c.M[8] = 0;
         break;
      }
      case 1: {
         a view = this.screen;
         view.a = new d();
         int shade = 0;
         if (c.M[8] == 0) {
            // Marks the splash as started and restarts the frame counter c.M[17] at 0.
            c.M[8] = 1;
            c.M[17] = 0;
         }

         ++c.F;
         if (c.G == 0) {
            if (c.I[0] == null) {
               try {
                  c.I[0] = Image.createImage("/log_0.png");
                  c.I[1] = Image.createImage("/log_1.png");
                  c.J[0] = Image.createImage("/music_0.png");
                  c.J[1] = Image.createImage("/music_1.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            g.setColor(0);
            g.fillRect(0, 0, c.K, c.L);
            // c.E steps the splash: values 0 and 1 show I[0], the default branch shows I[1] and
            // advances c.E until it reaches 50, where it stops and the two J images stay until a
            // tap sets c.G. The left J image sits 3 px lower for four frames and 3 px higher for
            // the next four, by c.F % 8.
            switch(c.E) {
            case 0:
            case 1:
               g.drawImage(c.I[0], (c.K - c.I[0].getWidth()) / 2, (c.L - c.I[1].getHeight()) / 2, 0);
               ++c.E;
               break;
            case 50:
               g.setColor(16777215);
               g.fillRect(0, 0, c.K, c.L);
               if (c.F % 8 < 4) {
                  g.drawImage(c.J[0], (c.K - c.J[0].getWidth() - c.J[1].getWidth()) / 2, (c.L - c.J[0].getHeight()) / 2 + 3, 0);
               } else if (c.F % 8 < 8) {
                  g.drawImage(c.J[0], (c.K - c.J[0].getWidth() - c.J[1].getWidth()) / 2, (c.L - c.J[0].getHeight()) / 2 - 3, 0);
               }

               g.drawImage(c.J[1], (c.K - c.J[0].getWidth() - c.J[1].getWidth()) / 2 + c.J[0].getWidth(), (c.L - c.J[1].getHeight()) / 2, 0);
               break;
            default:
               g.drawImage(c.I[1], (c.K - c.I[0].getWidth()) / 2, (c.L - c.I[1].getHeight()) / 2, 0);
               ++c.E;
            }
         } else {
            if (c.G == 1) {
               // The splash images are released once the fade branch runs.
               c.I[0] = null;
               c.I[1] = null;
               g.setColor(255, 255, 255);
               a.a(g, 0, 0, c.K, c.L, 2);
               // c.ak counts fade frames: shade drops 25 a frame from 255 (c.ak 4 gives 155),
               // stays 0 for c.ak 10 to 29, climbs again (c.ak 35 gives 125), then from 40
               // view.o(g) is drawn and shade drops once more; at 50 the screen moves to 6.
               if (c.ak == 0) {
                  shade = 255 - c.ak * 25;
               } else if (c.ak < 10) {
                  shade = 255 - c.ak * 25;
               } else if (c.ak >= 10 && c.ak < 30) {
                  shade = 0;
               } else if (c.ak < 40) {
                  shade = (c.ak - 30) * 25;
               } else if (c.ak < 50) {
                  view.o(g);
                  shade = 255 - (c.ak - 40) * 25;
               } else {
                  view.o(g);
                  c.M[5] = 6;
                  c.M[8] = 0;
                  c.M[25] = 0;
               }

               // The two logo pieces from c.C[15] are drawn only before c.ak reaches 40 and while
               // the screen is still 1.
               if (c.ak < 40 && c.M[5] == 1) {
                  a.a(g, c.C[15], c.M[3] / 2, c.M[4] / 2 - 16, 0, 79, 94, 32, true);
                  a.a(g, c.C[15], c.M[3] / 2, c.M[4] / 2 + 16, 94, 79, 94, 16, true);
               }

               a.a(-c.M[10], -c.M[11], c.M[0], c.M[1], shade, shade, shade, 2);
               ++c.ak;
            }
            break;
         }
         break;
      }
      case 2: {
         a view = this.screen;
         if (c.M[8] == 0) {
            c.M[8] = 1;
            c.M[19] = 0;
         }

         view.o(g);
         view.a(g, "應用程式需使用網路", c.M[3] / 2, 40, true, 255, 255, 255, 64, 64, 64);
         view.a(g, "你確認要允許使用嗎？", c.M[3] / 2, 60, true, 255, 255, 255, 64, 64, 64);
         view.a(g, c.M[3] / 2, c.M[4] / 2, c.M[19]);
         if (c.M[8] == 1) {
            // Up and down wrap over the two choices 0 and 1; on confirm, 0 goes to screen 4 with
            // c.M[6] set to 26 and 1 exits.
            if (d.c(4096)) {
               --c.M[19];
               if (c.M[19] < 0) {
                  c.M[19] = 1;
               }

               c.M[25] = 0;
            }

            if (d.c(32768)) {
               ++c.M[19];
               if (c.M[19] > 1) {
                  c.M[19] = 0;
               }

               c.M[25] = 0;
            }

            if (d.c(65568)) {
               if (c.M[19] == 0) {
                  c.M[5] = 4;
                  c.M[8] = 0;
                  c.M[6] = 26;
               } else if (c.M[19] == 1) {
                  Renai_MIDlet.exit();
               }

               c.M[25] = 0;
            }
         }
         break;
      }
      case 3: {
         a view = this.screen;
         // Loads the info picture once and keeps it in c.H until the back key sets it to null.
         if (c.H == null) {
            try {
               c.H = Image.createImage("/info.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }

         view.o(g);
         g.drawImage(c.H, 0, (c.L - c.H.getHeight()) / 2, 0);
         view.a(g, -1, 1);
         if (d.c(262144)) {
            c.H = null;
            c.M[5] = 6;
            c.M[8] = 0;
            c.M[25] = 0;
         }
         break;
      }
      case 4: {
         a view = this.screen;
         view.o(g);
         // c.memberStage 1 and 2 pick the message; the reply's second element is drawn twice, one
         // pixel right and down in dark grey, then in white.
         if (c.memberStage == 1) {
            view.a(g, "會員認證中...", c.M[3] / 2, 120, true, 255, 255, 255, 64, 64, 64);
         } else if (c.memberStage == 2 && c.memberReply != null) {
            g.setColor(64, 64, 64);
            a.a(g, c.memberReply[1], c.M[3] / 2 + 1, 101, 200, true);
            g.setColor(255, 255, 255);
            a.a(g, c.memberReply[1], c.M[3] / 2, 100, 200, true);
         }

         // The screen switches to 6 in the same frame, so screen 4 lasts a single paint.
         c.M[5] = 6;
         c.M[8] = 0;
         c.M[25] = 0;
         break;
      }
      case 6: {
         a view = this.screen;
         view.a = new d();
         view.b = new Resources();
         if (c.M[8] == 0) {
            // c.cd ends true only if one of the calls before the comparison changes c.M[5]; then
            // c.ar starts at 5 instead of 1 and the entry animation is skipped.
            int previousState = c.M[5];
            d.a();
            c.M[16] = -1;

            // Empties slots 0 to 14; c.C[15] is kept.
            for(int i = 0; i < 16; ++i) {
               if (c.C[i] != null && i != 15) {
                  c.C[i] = null;
               }
            }

            try {
               view.a.a("9999", 0);
               view.a.a("10003", 1);
               view.a.a("10004", 2);
               view.a.a("10005", 3);
               view.a.a("10006", 4);
            } catch (Throwable t) {
               t.printStackTrace();
            }

            c.cd = false;
            if (previousState != c.M[5]) {
               c.cd = true;
            }

            c.M[5] = 6;
            c.M[8] = 1;
            c.M[19] = 0;
            c.M[24] = 0;
            c.eventShown = 0;
            c.eventCount = 0;
            c.ar = 1;
            if (c.cd) {
               c.ar = 5;
            }

            c.as = 0;
         }

         view.o(g);
         view.a(g, 0, 2);
         // c.ar is the phase: 1 waits for confirm, 2 slides pictures out, 3 slides the four menu
         // strips in, 4 is the strip menu and 5 the text menu. Selection input is read only in
         // phases 4 and 5.
         if (c.ar == 1) {
            if (c.C[0] != null) {
               a.a(g, c.C[0], 88, 0, false);
            }

            if (c.C[1] != null) {
               a.a(g, c.C[1], 2, 66, false);
            }

            if (c.C[2] != null) {
               a.a(g, c.C[2], 21, 143, false);
            }

            if (d.c(65568)) {
               c.ar = 2;
               c.at = 0;
               view.a(g, 0, 2);
               c.M[25] = 0;
            }
         } else if (c.ar == 2 || c.ar == 3 || c.ar == 4) {
            if (c.C[0] != null) {
               a.a(g, c.C[0], 88, 0, false);
            }

            if (c.at < 10 && c.ar == 2) {
               if (c.C[1] != null) {
                  // In phase 2 the pictures move left by c.at squared, e.g. c.at 9 gives 81 px;
                  // after ten frames c.at is pinned at 10 and phase 3 begins.
                  a.a(g, c.C[1], 2 - c.at * c.at, 66, false);
               }

               if (c.C[2] != null) {
                  a.a(g, c.C[2], 21 - c.at * c.at, 143, false);
               }

               ++c.at;
            } else {
               int i;
               if (c.at < 20 && c.ar == 3) {
                  // In phase 3 c.at counts down from 10 and strip i is drawn at x = -(c.at + i *
                  // c.at) squared, so at c.at 10 strip 2 starts at -900; every strip reaches x 0
                  // when c.at hits 0 and the phase becomes 4. Unselected strips use 28-pixel
                  // source rows of c.C[3], the selected one 36-pixel rows of c.C[4].
                  for(i = 0; i < 4; ++i) {
                     if (c.M[19] != i) {
                        a.a(g, c.C[3], 0 - (c.at + i * c.at) * (c.at + i * c.at), 42 + i * 40, 0, i * 28, c.C[3].getWidth(), c.C[3].getHeight() / 4, false);
                     }
                  }

                  for(i = 0; i < 4; ++i) {
                     if (c.M[19] == i) {
                        a.a(g, c.C[4], 0 - (c.at + i * c.at) * (c.at + i * c.at), 38 + i * 40, 0, i * 36, c.C[4].getWidth(), c.C[4].getHeight() / 4, false);
                     }
                  }

                  --c.at;
                  if (c.at <= 0) {
                     c.at = 0;
                     c.ar = 4;
                  }
               } else if (c.ar == 4) {
                  for(i = 0; i < 4; ++i) {
                     if (c.M[19] != i) {
                        a.a(g, c.C[3], 0, 42 + i * 40, 0, i * 28, c.C[3].getWidth(), c.C[3].getHeight() / 4, false);
                     }
                  }

                  // In phase 4 only the selected strip moves: each selection change sets c.at to
                  // 5, so it is drawn at -25, -16, -9, -4, -1 and then 0.
                  a.a(g, c.C[4], 0 - c.at * c.at, 38 + 40 * c.M[19], 0, 36 * c.M[19], c.C[4].getWidth(), c.C[4].getHeight() / 4, false);
                  --c.at;
                  if (c.at <= 0) {
                     c.at = 0;
                  }
               }
            }

            if (c.ar == 2 && c.at >= 10) {
               c.at = 10;
               c.ar = 3;
            }
         }

         if (c.ar == 5) {
            a.a(g, c.C[0], 0, (c.L - c.C[0].getHeight() - 60 - (c.a.getHeight() << 2)) / 2 - 100, false);
            // c.bY is the top of the first text row and is what pointerPressed uses for this
            // screen; each row sits one line plus 30 px below the previous one, and the selected
            // row gets colour values 255 and 64, the others 128 and 0.
            c.bY = (c.L - c.C[0].getHeight() - 60 - (c.a.getHeight() << 2)) / 2 + c.C[0].getHeight();
            view.a(g, "開新遊戲", c.M[3] / 2, c.bY, true, c.M[19] == 0 ? 255 : 128, c.M[19] == 0 ? 255 : 128, c.M[19] == 0 ? 255 : 128, c.M[19] == 0 ? 64 : 0, c.M[19] == 0 ? 64 : 0, c.M[19] == 0 ? 64 : 0);
            view.a(g, "繼續遊戲", c.M[3] / 2, c.bY + (c.a.getHeight() + 30), true, c.M[19] == 1 ? 255 : 128, c.M[19] == 1 ? 255 : 128, c.M[19] == 1 ? 255 : 128, c.M[19] == 1 ? 64 : 0, c.M[19] == 1 ? 64 : 0, c.M[19] == 1 ? 64 : 0);
            view.a(g, "前往官方", c.M[3] / 2, c.bY + (c.a.getHeight() + 30 << 1), true, c.M[19] == 2 ? 255 : 128, c.M[19] == 2 ? 255 : 128, c.M[19] == 2 ? 255 : 128, c.M[19] == 2 ? 64 : 0, c.M[19] == 2 ? 64 : 0, c.M[19] == 2 ? 64 : 0);
            view.a(g, "關　　於", c.M[3] / 2, c.bY + (c.a.getHeight() + 30) * 3, true, c.M[19] == 3 ? 255 : 128, c.M[19] == 3 ? 255 : 128, c.M[19] == 3 ? 255 : 128, c.M[19] == 3 ? 64 : 0, c.M[19] == 3 ? 64 : 0, c.M[19] == 3 ? 64 : 0);
         }

         if ((c.ar == 4 || c.ar == 5) && c.M[8] == 1) {
            if (d.c(4096)) {
               --c.M[19];
               if (c.M[19] < 0) {
                  c.M[19] = 3;
               }

               if (c.ar == 4) {
                  c.at = 5;
               }

               c.M[25] = 0;
            }

            if (d.c(32768)) {
               ++c.M[19];
               if (c.M[19] > 3) {
                  c.M[19] = 0;
               }

               if (c.ar == 4) {
                  c.at = 5;
               }

               c.M[25] = 0;
            }

            // Confirm: 0 starts a new game from the default pack and goes to screen 13; 1 goes to
            // screen 22 only when view.a.a(true) returns true, keeping the current screen in
            // c.M[6]; 2 asks Renai_MIDlet to open a fixed URL; 3 shows screen 3.
            if (d.c(65568)) {
               if (c.M[19] == 0) {
                  c.packName = "s101_1.pck";
                  view.b.a(false);
                  if (!view.a.b()) {
                     view.b.a(true);
                     view.a.b();
                  }

                  c.M[5] = 13;
                  c.M[8] = 0;
                  view.a.c();
               } else if (c.M[19] == 1) {
                  if (view.a.a(true)) {
                     view.b.a(false);
                     if (!view.a.b()) {
                        view.b.a(true);
                        view.a.b();
                     }

                     c.M[6] = c.M[5];
                     c.M[8] = 0;
                     c.M[5] = 22;
                  }
               } else if (c.M[19] == 2) {
                  Renai_MIDlet.openUrl("http://studio.example");
               } else if (c.M[19] == 3) {
                  c.M[5] = 3;
                  c.M[8] = 0;
               }

               c.M[25] = 0;
            }
         }

         // Before opening screen 20, the selection and screen are kept in c.M[20] and c.M[7];
         // going back from screen 20 restores both.
         if (d.c(131072)) {
            c.M[20] = c.M[19];
            c.M[7] = c.M[5];
            c.M[5] = 20;
            c.M[8] = 0;
            c.M[25] = 0;
         }

         if (d.c(262144)) {
            Renai_MIDlet.exit();
         }
         break;
      }
      case 9:
         this.screen.h(g);
         break;
      case 10:
         this.screen.a(g);
         break;
      case 11:
         this.screen.f(g);
         break;
      case 12:
         this.screen.g(g);
         break;
      case 13:
         this.screen.j(g);
         break;
      case 14:
         this.screen.b(g);
         break;
      case 15:
         this.screen.c(g);
         break;
      case 16:
         this.screen.e(g);
         break;
      case 17:
         this.screen.a();
         break;
      case 19:
         this.screen.d(g);
         break;
      case 20: {
         a view = this.screen;
         view.a = new d();
         // Indexed by the volume c.M[30], which must stay in 0 to 5; entry 0 has no bars and each
         // step adds one.
         String[] volumeLabels = new String[]{"關   ", ")    ", "))   ", ")))  ", ")))) ", "))))) "};
         view.o(g);

         // 23 tiles 16 px wide cover 368 px, enough for the 360-pixel layout.
         for(int i = 0; i < 23; ++i) {
            a.a(g, c.C[15], i * 16, 0, 144, 0, 16, 28, false);
         }

         view.a(g, 1, 64, 180, -1, c.M[19] == 0);
         view.a(g, 1, 64, 240, -1, c.M[19] == 1);
         view.a(g, 1, 64, 300, -1, c.M[19] == 2);
         a.a(g, c.C[15], 25 + (c.K - 94 - 94 - 20) / 2, 140, 92, 28, 94, 8, false);
         a.a(g, c.C[15], 25 + (c.K - 94 - 20) / 2, 140, 92, 36, 94, 8, false);
         a.a(g, c.C[15], 25 + (c.K + 94 - 20) / 2, 140, 92, 44, 20, 8, false);
         view.a(g, "遊戲選單", c.M[3] / 2, 1, true, 255, 255, 255, 0, 0, 0);
         g.setColor(0, 0, 0);
         a.a(g, "查看事件  ", c.K / 2, 175, true);
         a.a(g, "音量 " + volumeLabels[c.M[30]], c.K / 2, 235, true);
         if (c.M[31] == 1) {
            a.a(g, "震動 開   ", c.K / 2, 295, true);
         } else {
            a.a(g, "震動 關   ", c.K / 2, 295, true);
         }

         view.a(g, -1, 3);
         if (c.M[8] == 0) {
            c.M[8] = 1;
            c.M[19] = 0;
         } else if (c.M[8] == 1) {
            if (d.c(4096)) {
               --c.M[19];
               if (c.M[19] < 0) {
                  c.M[19] = 2;
               }

               c.M[25] = 0;
            }

            if (d.c(32768)) {
               ++c.M[19];
               if (c.M[19] > 2) {
                  c.M[19] = 0;
               }

               c.M[25] = 0;
            }

            // Right (16384) raises the volume with a wrap from 5 to 0 and left (8192) lowers it
            // with a wrap from 0 to 5; on the vibration row both keys toggle c.M[31] between 0 and
            // 1, and switching it on calls vibrate(true, 5).
            if (d.c(16384)) {
               if (c.M[19] == 1) {
                  ++c.M[30];
                  if (c.M[30] > 5) {
                     c.M[30] = 0;
                  }

                  d.setVolume(c.M[30]);
               }

               if (c.M[19] == 2) {
                  ++c.M[31];
                  c.M[31] %= 2;
                  if (c.M[31] == 1) {
                     d.vibrate(true, 5);
                  } else if (c.M[31] == 0) {
                     d.vibrate(false, 0);
                  }
               }

               c.M[25] = 0;
            }

            if (d.c(8192)) {
               if (c.M[19] == 1) {
                  --c.M[30];
                  if (c.M[30] < 0) {
                     c.M[30] = 5;
                  }

                  d.setVolume(c.M[30]);
               }

               if (c.M[19] == 2) {
                  ++c.M[31];
                  c.M[31] %= 2;
                  if (c.M[31] == 1) {
                     d.vibrate(true, 5);
                  } else if (c.M[31] == 0) {
                     d.vibrate(false, 0);
                  }
               }

               c.M[25] = 0;
            }

            // Confirm on row 0 opens screen 21 at the newest event, c.eventCount - 1, which is -1
            // when the count is 0; on rows 1 and 2 it acts like the right key.
            if (d.c(65568)) {
               if (c.M[19] == 0) {
                  c.M[5] = 21;
                  c.eventShown = c.eventCount - 1;
                  c.bq = 0;
                  c.M[8] = 0;
               } else if (c.M[19] == 1) {
                  ++c.M[30];
                  if (c.M[30] > 5) {
                     c.M[30] = 0;
                  }

                  d.setVolume(c.M[30]);
               } else if (c.M[19] == 2) {
                  ++c.M[31];
                  c.M[31] %= 2;
                  if (c.M[31] == 1) {
                     d.vibrate(true, 5);
                  } else if (c.M[31] == 0) {
                     d.vibrate(false, 0);
                  }
               }

               c.M[25] = 0;
            }

            if (d.c(262144)) {
               c.M[5] = c.M[7];
               c.M[19] = c.M[20];
               c.M[8] = 0;
               d.writeInt(c.record, 0, c.M[30]);
               // Volume, vibration and c.packName are written at the same offsets the constructor
               // reads, and the buffer is stored under "renaidata". This happens only when this
               // menu is left.
               d.writeInt(c.record, 4, c.M[31]);
               d.writeString(c.record, 80, c.packName);
               d.writeRecord(c.record, 128, "renaidata");
               c.M[25] = 0;
            }
         }
         break;
      }
      case 21:
         this.screen.l(g);
         break;
      case 22:
         this.screen.m(g);
         break;
      case 24:
         this.screen.k(g);
         break;
      case 25:
         this.screen.i(g);
         break;
      case 26:
         Renai_MIDlet.exit();
         break;
      case 27: {
         a view = this.screen;
         view.a = new d();
         g.setColor(0, 0, 0);
         a.a(g, 0, 0, 240, 256, 2);
         g.setColor(255, 255, 255);
         a.a(g, "發生錯誤。(" + c.error + ")", 10, 10, 200, false);
         if (d.c(65536)) {
            Renai_MIDlet.exit();
         }
         break;
      }
      case 28:
         this.screen.n(g);
         break;
      case 29:
         // The same load with one retry as at startup, then screen 13 and store.c(), like the
         // new-game path of the title menu.
         this.resources.a(false);
         if (!this.store.b()) {
            this.resources.a(true);
            this.store.b();
         }

         c.M[5] = 13;
         c.M[8] = 0;
         this.store.c();
      }

      g.setColor(0, 0, 0);
      // The band from the layout height c.M[4] down to the real height c.M[1] is passed to a.a in
      // black, shifted by -c.M[10] and -c.M[11]; with a real height of 800 the band is 160 px
      // tall.
      a.a(g, 0 - c.M[10], 0 - c.M[11] + c.M[4], c.M[0], c.M[1] - c.M[4], 2);
      ++c.M[17];
      // c.vibrationFrames counts down each frame. Set to N, it makes the call that turns vibration
      // off on the Nth paint, then rests at 0.
      if (c.vibrationFrames == 1) {
         d.vibrate(false, 0);
         c.vibrationFrames = 0;
      } else if (c.vibrationFrames > 0) {
         --c.vibrationFrames;
      }

   }

   /**
    * Reads the whole response into memory in 10 KB chunks and returns it. On any Throwable it
    * closes what was opened and returns null, and c.downloadInfo gets the count of bytes read.
    */
   public static byte[] download(String url) {
      HttpConnection connection = null;
      InputStream in = null;
      ByteArrayOutputStream out = null;
      byte[] buffer = new byte[10240];

      try {
         // true asks for timeout exceptions.
         connection = (HttpConnection)Connector.open(url, Connector.READ, true);
         connection.setRequestMethod("GET");
         // When c.M[22] is 1 the declared length is recorded; HttpConnection.getLength gives -1
         // when the server sends none.
         if (c.M[22] == 1) {
            c.downloadInfo = "length:" + (int)connection.getLength();
         }

         in = connection.openInputStream();
         out = new ByteArrayOutputStream();

         int read;
         // read returns -1 only at end of stream, so each chunk of up to 10240 bytes is appended
         // until then.
         while((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
         }

         // A Throwable while closing here also lands in the catch, which then returns null
         // although every byte was read.
         out.close();
         if (in != null) {
            in.close();
         }

         if (connection != null) {
            connection.close();
         }
      } catch (Throwable t) {
         t.printStackTrace();

         try {
            if (in != null) {
               in.close();
            }

            if (connection != null) {
               connection.close();
            }

            if (out != null) {
               out.close();
            }
         } catch (Throwable closeError) {
            closeError.printStackTrace();
         }

         // Records how many bytes had arrived, or 0 when the failure came before the output stream
         // existed; toByteArray still works on a closed ByteArrayOutputStream.
         c.downloadInfo = "" + (out != null ? out.toByteArray().length : 0);
         return null;
      }

      // Returns every byte read, as one array.
      return out.toByteArray();
   }
}
