import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class c {
   static Font a;
   static Player player;
   static byte[] record;
   // The loaded pack: its bytes and its lines.
   static byte[] packData;
   static Image i;
   static Image H;
   static String packName = "";
   static String p;
   static String av;
   static String[] m;
   static String[] packLines;
   static String[] s;
   static Image[] C;
   static Image[] I;
   static Image[] J;
   static int[] M;
   static int E, F, G, K, L, aj, ak, am, ap, aq, ar, as, at, bN, bQ, bY, bq, vibrationFrames;
   static boolean cc, cd;
   static long ck;

   // Sets every field anew, so that a second start in the same VM begins clean.
   c() {
      a = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      player = null;
      record = packData = null;
      i = H = null;
      packName = "";
      p = av = null;
      m = new String[101];
      packLines = s = null;
      C = new Image[16];
      I = new Image[2];
      J = new Image[2];
      M = new int[36];
      E = F = G = aj = ak = am = ap = aq = ar = as = at = bN = bQ = bY = bq = vibrationFrames = 0;
      K = 360;
      L = 640;
      cc = cd = false;
      ck = 0L;
   }
}
