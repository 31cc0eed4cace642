/*
 * Static state shared by the whole game: the font, music player, save record, pack bytes and
 * lines, images, error text, and the int array M. M's slots hold the state, entry step, key bits,
 * selection, settings and layout offsets. The constructor resets every field.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class c {
   static Font a;
   static Player player;
   static byte[] record;
   static byte[] packData;
   static Image background;
   static Image H;
   static String packName = "";
   static String downloadInfo;
   static String error;
   static String[] events;
   static String[] packLines;
   static String[] memberReply;
   static Image[] C;
   static Image[] I;
   static Image[] J;
   static int[] M;
   static int E, F, G, K, L, aj, ak, memberStage, eventShown, eventCount, ar, as, at, boxTop, optionCount;
   static int bY, bq, vibrationFrames;
   static boolean keyDown, cd;
   static long frameTime;

   // Sets every field anew, so that a second start in the same VM begins clean.
   c() {
      a = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      player = null;
      record = packData = null;
      background = H = null;
      packName = "";
      downloadInfo = error = null;
      // Room for 101 events, the limit runPack checks before recording one.
      events = new String[101];
      packLines = memberReply = null;
      C = new Image[16];
      I = new Image[2];
      J = new Image[2];
      // The indexes used in M run up to 35.
      M = new int[36];
      E = F = G = aj = ak = memberStage = eventShown = eventCount = ar = as = at = boxTop = optionCount = 0;
      bY = bq = vibrationFrames = 0;
      // K by L is the 360 by 640 layout that the drawing code uses for box widths and the soft-key
      // row.
      K = 360;
      L = 640;
      keyDown = cd = false;
      frameTime = 0L;
   }
}
