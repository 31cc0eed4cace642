/*
 * Draws the screens of the game states that the view hands over, using static helpers that shift
 * every coordinate by the layout offset. Each screen runs once per frame. An entry step guarded by
 * M[8] sets things up, then the screen paints and reads the key bits in M[25] through d.c. It then
 * moves the selection in M[19] or changes the state in M[5], and finally clears the key bits so
 * that one press acts once. The play screen j drives the pack through the d held in field a and
 * shows either a page or a question with its options.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing helpers in layout coordinates (offset by c.M[10], c.M[11]) and the screens GameView
// hands over. Inside this class the field a hides the class name, so the helpers are called
// unqualified.
final class a {
   /**
    * Runs the pack and loads backgrounds, music and the save position for the screens.
    */
   d a;
   Resources b;
   // The Graphics of the paint in progress, for the overlay, which takes none.
   private static Graphics graphics;

   static void a(Graphics g, int x, int y, int w, int h, int mode) {
      // Keeps g for the overlay helper, which draws with the last Graphics passed here.
      graphics = g;
      g.fillRect(x + c.M[10], y + c.M[11], w, h);
   }

   // Lays (r, gr, b) over the area at an opacity equal to its brightness.
   static void a(int x, int y, int w, int h, int r, int gr, int b, int mode) {
      int[] pixels = new int[w * h];
      for(int i = 0; i < pixels.length; ++i) {
         // Alpha is the mean of the three channels, so (255, 255, 255) is opaque and (0, 0, 60)
         // has alpha 20.
         pixels[i] = (r + gr + b) / 3 << 24 | r << 16 | gr << 8 | b;
      }

      graphics.drawImage(Image.createRGBImage(pixels, w, h, true), x + c.M[10], y + c.M[11], Graphics.TOP | Graphics.LEFT);
   }

   static void a(Graphics g, Image img, int x, int y, boolean centred) {
      a(g, img, x, y, 0, 0, img.getWidth(), img.getHeight(), centred);
   }

   static void a(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, boolean centred) {
      // A centred image shifts left by half its width. The clip limits drawing to the w by h
      // window, and the image is moved by (sx, sy) so that region lands in it. The clip then
      // returns to the screen size in M[0], M[1].
      x += c.M[10] - (centred ? w / 2 : 0);
      y += c.M[11];
      g.setClip(x, y, w, h);
      g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, c.M[0], c.M[1]);
   }

   static void a(Graphics g, String s, int x, int y, boolean centred) {
      g.drawString(s, x + c.M[10], y + c.M[11], Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT));
   }

   // Wraps s by character to width w at line height M[12]; with no Graphics it only counts the
   // lines.
   static int a(Graphics g, String s, int x, int y, int w, boolean centred) {
      int lines = 0;
      // Each line grows one character at a time while one more still fits in w, and always takes
      // at least one, so the loop always advances. With 20-pixel characters a 100-pixel width
      // holds 5, so 12 characters give lines of 5, 5 and 2.
      for(int start = 0, end; start < s.length(); start = end, ++lines) {
         end = start + 1;
         while(end < s.length() && c.a.substringWidth(s, start, end + 1 - start) <= w) {
            ++end;
         }

         if (g != null) {
            a(g, s.substring(start, end), x, y + lines * c.M[12], centred);
         }
      }

      return lines;
   }

   final void a(Graphics g, String s, int x, int y, boolean centred, int r, int gr, int b, int r2, int g2, int b2) {
      // The outline colour goes at the four one-pixel offsets first, then the text colour on top.
      g.setColor(r2, g2, b2);
      a(g, s, x - 1, y, centred);
      a(g, s, x + 1, y, centred);
      a(g, s, x, y - 1, centred);
      a(g, s, x, y + 1, centred);
      g.setColor(r, gr, b);
      a(g, s, x, y, centred);
   }

   final void a(Graphics g, int left, int right) {
      // The indexes are 0 to 4; a negative index leaves that side blank.
      String[] labels = new String[]{"選單", "返回", "離開", "完成", "存檔"};
      g.setColor(255, 255, 255);
      if (left >= 0) {
         // The left label sits bottom-left and the right label bottom-right of the K by L layout,
         // 4 px in.
         g.drawString(labels[left], c.M[10] + 4, c.M[11] + c.L - 4, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (right >= 0) {
         g.drawString(labels[right], c.M[10] + c.K - 4, c.M[11] + c.L - 4, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }

   final void a(Graphics g, int type, int x, int y, int w, boolean selected) {
      g.setColor(selected ? 16777215 : 8421504);
      // A negative width spans the layout less x on both sides; x 20 gives 360 - 40 = 320.
      a(g, x, y, w < 0 ? c.K - 2 * x : w, 30, 2);
   }

   // The answers 是 and 否 in 72 px boxes centred on x, at y and y + 52.
   final void a(Graphics g, int x, int y, int sel) {
      for(int i = 0; i < 2; ++i) {
         g.setColor(sel == i ? 16777215 : 8421504);
         a(g, x - 36, y + i * 52, 72, 32, 2);
         g.setColor(0);
         // Text is lowered by half the gap between the 32-pixel box and the font height, centring
         // it vertically.
         a(g, i == 0 ? "是" : "否", x, y + i * 52 + (32 - c.a.getHeight()) / 2, true);
      }
   }

   final void o(Graphics g) {
      g.setColor(0);
      a(g, 0, 0, c.M[3], c.M[4], 2);
      if (c.background != null) {
         a(g, c.background, 0, 0, false);
      }
   }

   // A yes/no question: -1 while unanswered, else the answer (0 yes, 1 no).
   private int ask(Graphics g, String question) {
      // The entry step runs once per question and starts the selection on the first answer.
      if (c.M[8] == 0) {
         c.M[8] = 1;
         c.M[19] = 0;
      }

      this.o(g);
      this.a(g, question, c.M[3] / 2, 60, true, 255, 255, 255, 64, 64, 64);
      this.a(g, c.M[3] / 2, c.M[4] / 2, c.M[19]);
      // Either mask flips between the two answers.
      if (d.c(4096 | 32768)) {
         c.M[19] ^= 1;
      }

      int answer = -1;
      // Confirming returns the selection and resets the entry step, so the next question starts on
      // the first answer again.
      if (d.c(65568)) {
         answer = c.M[19];
         c.M[8] = 0;
      }

      // Key bits are cleared each frame so a press is seen in one frame only.
      c.M[25] = 0;
      return answer;
   }

   // State 13: play.
   final void j(Graphics g) {
      // The pack runs only when no page or choice is pending (M[9] 0). runPack may leave play for
      // an error, the next pack or the end, and then nothing is drawn.
      if (c.M[8] == 0) {
         c.M[8] = 1;
         if (c.M[9] == 0) {
            this.a.runPack();
         }

         if (c.M[5] != 13) {
            return;
         }
      }

      this.o(g);
      if (c.C[5] != null) {
         a(g, c.C[5], c.M[3] / 2, 0, true);
      }

      // M[33] is the line runPack stopped on: either a page (M[9] 2) or a question starting with
      // '?', followed by its option lines starting with '*'.
      String line = c.packLines[c.M[33]];
      if (c.M[9] == 2) {
         g.setColor(32, 32, 64);
         a(g, 10, c.L - 60 - c.M[12] * 6, c.K - 20, c.M[12] * 6 + 10, 2);
         g.setColor(255, 255, 255);
         a(g, line, 20, c.L - 55 - c.M[12] * 6, c.K - 40, false);
      } else {
         c.optionCount = 0;
         while(c.M[33] + c.optionCount + 1 < c.packLines.length && c.packLines[c.M[33] + c.optionCount + 1].startsWith("*")) {
            ++c.optionCount;
         }

         // The question is measured without drawing, then the box is placed so question and
         // options end 60 px above the bottom. With L 640, line height 20, 2 question lines and 2
         // options, the top is 640 - 60 - 80 = 500.
         c.bY = a(null, line.substring(1), 20, 0, c.K - 40, false);
         c.boxTop = c.L - 60 - c.M[12] * (c.optionCount + c.bY);
         g.setColor(32, 32, 64);
         a(g, 10, c.boxTop - 4, c.K - 20, 7 + c.M[12] * (c.optionCount + c.bY), 2);
         g.setColor(255, 255, 255);
         a(g, line.substring(1), 20, c.boxTop, c.K - 40, false);
         for(int i = 0; i < c.optionCount; ++i) {
            String option = c.packLines[c.M[33] + 1 + i];
            g.setColor(c.M[19] == i ? 16776960 : 10526880);
            // An option reads '*text>label': the text between '*' and '>' is shown, and the label
            // after '>' is where it jumps.
            a(g, (c.M[19] == i ? "▶ " : "　") + option.substring(1, option.indexOf('>')), 30, c.boxTop + c.M[12] * (c.bY + i), false);
         }

         if (d.c(4096)) {
            // Adding optionCount - 1 steps back with wrap-around and no negative remainder: with 3
            // options, 0 becomes 2.
            c.M[19] = (c.M[19] + c.optionCount - 1) % c.optionCount;
         }

         if (d.c(32768)) {
            c.M[19] = (c.M[19] + 1) % c.optionCount;
         }
      }

      this.a(g, 0, 4);
      // A confirmed choice jumps to its label's line, which runPack then passes over. A confirmed
      // page moves to the next line. Either way the entry step runs the pack again.
      if (d.c(65568)) {
         if (c.M[9] == 1) {
            line = c.packLines[c.M[33] + 1 + c.M[19]];
            c.M[33] = this.a.labelLine(line.substring(line.indexOf('>') + 1));
         } else {
            ++c.M[33];
         }

         c.M[9] = 0;
         c.M[8] = 0;
      }

      // Opens state 20, keeping the selection in M[20] and the state to come back to in M[7].
      if (d.c(131072)) {
         c.M[20] = c.M[19];
         c.M[7] = c.M[5];
         c.M[5] = 20;
         c.M[8] = 0;
      }

      if (d.c(262144)) {
         c.M[5] = 24;
         c.M[8] = 0;
      }

      c.M[25] = 0;
   }

   // State 24: save and go to the title.
   final void k(Graphics g) {
      int answer = this.ask(g, "儲存進度並回到標題？");
      if (answer == 0) {
         // Yes writes the position to the save record and goes to the title (state 6); no returns
         // to play.
         this.a.a(false);
      }

      if (answer >= 0) {
         c.M[5] = answer == 0 ? 6 : 13;
      }
   }

   // State 22: continue from the loaded place.
   final void m(Graphics g) {
      int answer = this.ask(g, "繼續上次的進度？");
      if (answer == 0) {
         // Yes resumes play on the loaded line with nothing pending, loads the saved background
         // into slot 5 and restarts the saved tune. No returns to the state held in M[6].
         c.M[9] = 0;
         c.M[5] = 13;
         if (c.M[34] >= 0) {
            this.a.a("" + c.M[34], 5);
         }

         if (c.M[35] > 0) {
            this.a.playMusic(c.M[35]);
         }
      } else if (answer == 1) {
         c.M[5] = c.M[6];
      }
   }

   // State 21: the events recorded in play, one at a time.
   final void l(Graphics g) {
      this.o(g);
      this.a(g, "查看事件", c.M[3] / 2, 1, true, 255, 255, 255, 0, 0, 0);
      g.setColor(255, 255, 255);
      if (c.eventCount == 0) {
         a(g, "沒有事件", c.M[3] / 2, 100, true);
      } else {
         // Shows the position over the count, counting from 1.
         a(g, c.eventShown + 1 + "/" + c.eventCount, c.M[3] / 2, 60, true);
         a(g, c.events[c.eventShown], 20, 100, c.M[3] - 40, false);
      }

      this.a(g, -1, 1);
      // Each mask steps one event, held within 0 to eventCount - 1.
      if (d.c(4096) && c.eventShown > 0) {
         --c.eventShown;
      }

      if (d.c(32768) && c.eventShown < c.eventCount - 1) {
         ++c.eventShown;
      }

      // Returns to state 20 with its entry step run again.
      if (d.c(262144)) {
         c.M[5] = 20;
         c.M[8] = 0;
      }

      c.M[25] = 0;
   }

   // States 9, 10, 11, 12, 14, 15, 16, 17, 19, 25 and 28: nothing in the program enters them and
   // nothing tells what they show.
   final void h(Graphics g) {
   }

   final void a(Graphics g) {
   }

   final void f(Graphics g) {
   }

   final void g(Graphics g) {
   }

   final void b(Graphics g) {
   }

   final void c(Graphics g) {
   }

   final void e(Graphics g) {
   }

   final void a() {
   }

   final void d(Graphics g) {
   }

   final void i(Graphics g) {
   }

   final void n(Graphics g) {
   }
}
