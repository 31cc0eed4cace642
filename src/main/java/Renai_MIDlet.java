/*
 * Keeps the running MIDlet in a static so other code can reach its properties, display, exit and
 * platform requests. startApp builds one GameView on the first start and shows it on every start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Renai_MIDlet extends MIDlet {
   static Renai_MIDlet instance;
   private GameView view;

   public Renai_MIDlet() {
      instance = this;
   }

   protected final void startApp() {
      if (this.view == null) {
         this.view = new GameView(true);
      }

      Display.getDisplay(this).setCurrent(this.view);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   static void exit() {
      instance.notifyDestroyed();
   }

   static void openUrl(String url) {
      try {
         instance.platformRequest(url);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
