/*
 * Static helpers for the save record (big-endian ints and zero-ended UTF-8 strings), record
 * stores, images, music, key bits and vibration. The instance side runs the story pack. b splits
 * packData into packLines, c resets the play position, and runPack carries out the lines from
 * M[33] by their first character. a(boolean) loads or saves the line, background id, music number
 * and pack name in the record.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class d {
   static int readInt(byte[] data, int off) {
      // The first byte keeps its sign, which becomes the int's sign; the other three are masked to
      // 0..255. Bytes 00 00 01 2C give 300.
      return data[off] << 24 | (data[off + 1] & 255) << 16 | (data[off + 2] & 255) << 8 | data[off + 3] & 255;
   }

   static void writeInt(byte[] data, int off, int v) {
      for(int i = 0; i < 4; ++i) {
         // Writes the most significant byte first, shifting by 24, 16, 8 and 0, so readInt reads
         // the same value back.
         data[off + i] = (byte)(v >> 24 - i * 8);
      }
   }

   static String readString(byte[] data, int off, int len) {
      int end = off;
      // Stops at the first zero byte or after len bytes, so a field filled to its end still reads.
      while(end < off + len && data[end] != 0) {
         ++end;
      }

      try {
         return end == off ? "" : new String(data, off, end - off, "UTF-8");
      } catch (IOException ex) {
         return "";
      }
   }

   static void writeString(byte[] data, int off, String s) {
      try {
         byte[] text = s.getBytes("UTF-8");
         // Text longer than the room left is cut at the array's end, and a zero follows only when
         // there is room.
         int len = Math.min(text.length, data.length - off);
         System.arraycopy(text, 0, data, off, len);
         if (off + len < data.length) {
            data[off + len] = 0;
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   static void writeRecord(byte[] data, int len, String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         // One record per store: the first write adds record 1 and later writes replace it,
         // matching readRecord, which reads record 1.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, len);
         } else {
            store.setRecord(1, data, 0, len);
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   static void setVolume(int v) {
      try {
         // The level is the step times 20 on VolumeControl's 0 to 100 scale, so step 3 gives 60.
         if (c.player != null) {
            ((VolumeControl)c.player.getControl("VolumeControl")).setLevel(v * 20);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   static Image loadPng(String name) {
      return loadImage(name + ".png");
   }

   static Image loadImage(String file) {
      try {
         return Image.createImage("/" + file);
      } catch (IOException ex) {
         return null;
      }
   }

   static void a() {
      // Clears every key bit and the key-down flag.
      c.M[25] = 0;
      c.keyDown = false;
   }

   static void a(int mask, boolean down) {
      // Sets or clears the bits of mask in M[25]. The screens test these bits with c(mask) and
      // clear them at the end of each frame.
      c.M[25] = down ? c.M[25] | mask : c.M[25] & ~mask;
   }

   static boolean c(int mask) {
      return (c.M[25] & mask) != 0;
   }

   static void vibrate(boolean on, int frames) {
      Display display = Display.getDisplay(Renai_MIDlet.instance);
      if (!on) {
         display.vibrate(0);
      } else if (c.M[31] == 1) {
         display.vibrate(frames * 100);
         c.vibrationFrames = frames;
      }
   }

   // Splits UTF-8 text into its lines.
   static String[] lines(byte[] data) {
      Vector lines = new Vector();
      // Decodes up to the first zero byte and trims each line, which also drops a carriage return.
      // The text after the last newline is always added, so "1\nok\n" gives "1", "ok" and an empty
      // line.
      String text = readString(data, 0, data.length);
      int start = 0;
      for(int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
         lines.addElement(text.substring(start, end).trim());
      }

      lines.addElement(text.substring(start).trim());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   final void a(String id, int slot) {
      c.C[slot] = loadPng(id);
      // A missing image stores its id as the error and switches to state 27.
      if (c.C[slot] == null) {
         c.error = id;
         c.M[5] = 27;
      }
   }

   final boolean b() {
      // Null pack bytes leave packLines null, which c() turns into state 2.
      c.packLines = c.packData == null ? null : lines(c.packData);
      return c.packLines != null;
   }

   final void c() {
      if (c.packLines == null) {
         c.M[5] = 2;
         return;
      }

      c.C[5] = null;
      c.M[33] = 0;
      c.M[34] = -1;
      c.M[35] = 0;
      c.M[9] = 0;
   }

   final boolean a(boolean load) {
      if (load) {
         // Record layout: ints at 8, 12 and 16 hold line, background and tune, and the pack name
         // takes 48 bytes at 80. A negative line means there is no save.
         c.packName = readString(c.record, 80, 48);
         c.M[33] = readInt(c.record, 8);
         c.M[34] = readInt(c.record, 12);
         c.M[35] = readInt(c.record, 16);
         return c.M[33] >= 0;
      }

      writeInt(c.record, 8, c.M[33]);
      writeInt(c.record, 12, c.M[34]);
      writeInt(c.record, 16, c.M[35]);
      writeString(c.record, 80, c.packName);
      // Only the first 128 bytes are stored, in the store renaidata.
      writeRecord(c.record, 128, "renaidata");
      return true;
   }

   final void playMusic(int n) {
      // Asking for the tune already chosen in M[16] leaves it playing.
      if (c.M[16] == n) {
         return;
      }

      try {
         if (c.player != null) {
            c.player.close();
         }

         c.player = null;
         c.M[16] = n;
         // The tune comes from the resource /n.mid, loops without end, and plays at the saved
         // volume step.
         c.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + n + ".mid"), "audio/midi");
         c.player.setLoopCount(-1);
         setVolume(c.M[30]);
         c.player.start();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // Runs the pack's commands from line M[33] until a page, a choice, the next pack or the end.
   final void runPack() {
      // Commands by first character: '!' records an event and falls through; '*', ':' and empty
      // lines are skipped; '#' sets the background; '>' jumps; '?' stops on a choice (M[9] 1); '@'
      // names the next pack and goes to state 29; '~' plays a tune. Anything else is a page, which
      // stops with M[9] 2.
      for(; c.M[33] < c.packLines.length; ++c.M[33]) {
         String line = c.packLines[c.M[33]];
         String arg = line.length() > 0 ? line.substring(1) : "";
         switch(line.length() > 0 ? line.charAt(0) : ':') {
         case '!':
            // Events beyond 101 are dropped.
            if (c.eventCount < 101) {
               c.events[c.eventCount++] = arg;
            }
         case '*':
         case ':':
            break;
         case '#':
            c.M[34] = Integer.parseInt(arg);
            this.a(arg, 5);
            if (c.M[5] == 27) {
               return;
            }
            break;
         case '>':
            // The jump lands on the label's line, and the loop's increment then moves past it.
            c.M[33] = this.labelLine(arg);
            break;
         case '?':
            c.M[9] = 1;
            c.M[19] = 0;
            return;
         case '@':
            c.packName = arg;
            c.M[5] = 29;
            c.M[8] = 0;
            return;
         case '~':
            c.M[35] = Integer.parseInt(arg);
            this.playMusic(c.M[35]);
            break;
         default:
            c.M[9] = 2;
            return;
         }
      }

      // Running past the last line goes to the title state 6 with its entry step reset.
      c.M[5] = 6;
      c.M[8] = 0;
   }

   // The line of label name.
   final int labelLine(String name) {
      int i = 0;
      // Returns the first line that matches, so with duplicate labels the earliest wins.
      while(!c.packLines[i].equals(":" + name)) {
         ++i;
      }

      return i;
   }
}
