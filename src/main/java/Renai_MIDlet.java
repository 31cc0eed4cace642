import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Renai_MIDlet extends MIDlet {
   static Renai_MIDlet a;
   private GameView b;

   public Renai_MIDlet() {
      a = this;
   }

   protected final void startApp() {
      if (this.b == null) {
         this.b = new GameView(true);
      }

      Display.getDisplay(this).setCurrent(this.b);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   static void a() {
      a.notifyDestroyed();
   }

   static void a(String url) {
      try {
         a.platformRequest(url);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
