/*
 * Runs the game end to end against a local HTTP server that answers the member check and serves
 * the next pack. A temporary JAD points Renai-Url at that server. Tests post key codes or taps to
 * the display's serial queue, then poll the shared static state in c until the expected state
 * appears, for up to 20 seconds. restart reinitialises the MIDlet and waits for a new GameView.
 * The save record, downloads and stored packs are checked directly through d and Resources.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

// Drives the real MIDlet in MicroEmulator's Headless, in this VM: keys and taps go through the
// host's event thread, and the game's own loop paints. Each nested class is one test in a VM of its
// own, since every GameView keeps its frame thread for the life of the VM.
public abstract class GameViewTest {
   /**
    * The view of the current start, replaced by restart.
    */
   static GameView view;
   /**
    * Picks the member-check reply: true gives "1", false gives "0" and a refusal line.
    */
   static boolean member;
   /**
    * The last request URI, so a test can check the query that was sent.
    */
   static String request = "";
   static String message = "";

   @BeforeClass
   public static void host() throws Exception {
      // Port 0 lets the system choose a free port, which is then written into the JAD.
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      server.createContext("/", exchange -> {
         request = exchange.getRequestURI().toString();
         // Paths containing ?p= are member checks; any other path gets the one-line second pack.
         String body = request.contains("?p=") ? (member ? "1\nok\n" : "0\n不是會員\n") : "第二章開始了。\n";
         byte[] reply = body.getBytes("UTF-8");
         exchange.sendResponseHeaders(200, reply.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
         }
      });
      server.start();
      File jad = File.createTempFile("renai", ".jad");
      try (FileWriter out = new FileWriter(jad)) {
         out.write("Renai-Url: http://localhost:" + server.getAddress().getPort() + "/\n");
      }
      // Gathers every emulator message, where the platform request of the title test shows up.
      Message.addListener((level, title, text, error) -> message += text);
      // The device is 360 by 640, the same size as the layout in c.
      Headless.main(new String[]{"--resizableDevice", "360", "640", "--appclassloader", "system", "Renai_MIDlet", "--propertiesjad", jad.getPath()});
   }

   // Each test begins at the title of a first run: its VM's record stores are new and empty.
   @Before
   public void title() throws Exception {
      // Waits for state 1, taps the first-run prompt, then waits for the title (state 6) with its
      // entry step done and ar at 5.
      started(null);
      tap(230, 335);
      until(() -> c.M[5] == 6 && c.M[8] == 1 && c.ar == 5);
   }

   static void restart() throws Exception {
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      started(view);
   }

   static void started(GameView old) throws Exception {
      // current() is null while another MIDlet, or none, is running.
      until(() -> current() instanceof GameView && current() != old);
      view = (GameView)current();
      until(() -> c.M[5] == 1);
   }

   static Object current() {
      return MIDletBridge.getCurrentMIDlet() instanceof Renai_MIDlet ? Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() : null;
   }

   static void until(BooleanSupplier ok) throws InterruptedException {
      // Polls every 10 ms and fails after 20 s, reporting the state in M[5].
      for (long end = System.currentTimeMillis() + 20000; !ok.getAsBoolean(); Thread.sleep(10)) {
         assertTrue("timed out in state " + c.M[5], System.currentTimeMillis() < end);
      }
   }

   static void key(int code, BooleanSupplier then) throws InterruptedException {
      // Copies view so the posted lambda targets the view of this call even if restart replaces
      // it.
      GameView target = view;
      // callSerially delivers the key on the display's event thread, the same thread that real key
      // events use.
      Display.getDisplay(Renai_MIDlet.instance).callSerially(() -> target.keyPressed(code));
      until(then);
   }

   static void tap(int x, int y) {
      GameView target = view;
      Display.getDisplay(Renai_MIDlet.instance).callSerially(() -> target.pointerPressed(x, y));
   }

   static String page() {
      // Non-empty only after the play screen has run its entry step and stopped on a page or a
      // choice.
      return c.M[5] == 13 && c.M[8] == 1 && c.M[9] != 0 ? c.packLines[c.M[33]] : "";
   }

   static void paint() {
      // Paints once on an off-screen image so the current screen's drawing code runs.
      view.paint(Image.createImage(360, 640).getGraphics());
   }

   static void newGameToChoice() throws InterruptedException {
      // Three confirms step through three pages, and the fourth stops on the question.
      key(-5, () -> page().equals("放學後的教室裡，只剩下我一個人。"));
      key(-5, () -> page().equals("窗外傳來社團練習的聲音。"));
      key(-5, () -> page().startsWith("學姊推開門"));
      key(-5, () -> c.M[9] == 1 && page().equals("?要怎麼回答？"));
   }

   public static final class FirstStartWritesDefaultsAndNextStartReadsThem extends GameViewTest {
      @Test
      public void run() throws Exception {
         byte[] data = Resources.readRecord(128, "renaidata");
         // A first start writes volume 3 at offset 0, vibration 1 at 4, no saved line (-1) at 8,
         // and the first pack name.
         assertEquals(3, d.readInt(data, 0));
         assertEquals(1, d.readInt(data, 4));
         assertEquals(-1, d.readInt(data, 8));
         assertEquals("s101_1.pck", d.readString(data, 80, 48));
         // Writes different settings so the restart shows they are read back rather than
         // defaulted.
         d.writeInt(data, 0, 5);
         d.writeInt(data, 4, 0);
         d.writeRecord(data, 128, "renaidata");
         restart();
         assertEquals(5, c.M[30]);
         assertEquals(0, c.M[31]);
      }
   }

   public static final class SoundPromptTapsSetTheVolumeAndTheFadeReachesTheTitle extends GameViewTest {
      @Test
      public void run() throws Exception {
         assertEquals(3, c.M[30]);
         restart();
         // Waits for E to reach 50 before tapping the other answer of the prompt, which sets
         // volume 0 before the title.
         until(() -> c.E == 50);
         tap(290, 335);
         until(() -> c.G == 1);
         assertEquals(0, c.M[30]);
         until(() -> c.M[5] == 6);
      }
   }

   public static final class TitleKeysReachAboutAndBackAndTheSiteIsRequested extends GameViewTest {
      @Test
      public void run() throws Exception {
         // Moves the title selection, opens state 3 and returns. Code 53 on item 2 then makes a
         // platform request, which shows in the messages.
         key(-1, () -> c.M[19] == 3);
         key(-5, () -> c.M[5] == 3);
         paint();
         key(-7, () -> c.M[5] == 6 && c.M[8] == 1);
         key(-1, () -> c.M[19] == 3);
         key(-1, () -> c.M[19] == 2);
         key(53, () -> message.contains("http://studio.example"));
      }
   }

   public static final class GameMenuChangesVolumeAndVibrationAndWritesThem extends GameViewTest {
      @Test
      public void run() throws Exception {
         // Opens the menu, then changes the volume and toggles vibration. Switching vibration to 1
         // starts a vibration whose frame count falls back to zero.
         key(-6, () -> c.M[5] == 20 && c.M[8] == 1);
         key(-2, () -> c.M[19] == 1);
         key(-4, () -> c.M[30] == 4);
         key(-3, () -> c.M[30] == 3);
         key(-3, () -> c.M[30] == 2);
         key(-2, () -> c.M[19] == 2);
         key(-5, () -> c.M[31] == 0);
         key(-5, () -> c.M[31] == 1 && c.vibrationFrames > 0);
         until(() -> c.vibrationFrames == 0);
         key(-7, () -> c.M[5] == 6 && c.M[8] == 1);
         // Leaving the menu has written volume 2 and vibration 1 to the record.
         byte[] data = Resources.readRecord(128, "renaidata");
         assertEquals(2, d.readInt(data, 0));
         assertEquals(1, d.readInt(data, 4));
      }
   }

   public static final class NewGameTakesTheSecondBranchWithKeys extends GameViewTest {
      @Test
      public void run() throws Exception {
         newGameToChoice();
         // The opening pages set background 100 through a '#' line.
         assertEquals(100, c.M[34]);
         key(-2, () -> c.M[19] == 1);
         key(-5, () -> page().startsWith("學姊笑了笑"));
         // The chosen branch records one event through a '!' line.
         assertEquals(1, c.eventCount);
      }
   }

   public static final class TapsChooseAndTheEventsShowInTheViewer extends GameViewTest {
      @Test
      public void run() throws Exception {
         newGameToChoice();
         // Taps at y 100 flip the selection, and a tap at boxTop picks the choice.
         tap(180, 100);
         until(() -> c.M[19] == 1);
         tap(180, 100);
         until(() -> c.M[19] == 0);
         tap(180, c.boxTop);
         until(() -> page().startsWith("我們並肩"));
         key(-6, () -> c.M[5] == 20 && c.M[8] == 1);
         key(-5, () -> c.M[5] == 21);
         // The viewer shows the branch's event text.
         assertEquals("和學姊一起回家", c.events[c.eventShown]);
         key(-1, () -> c.eventShown == 0);
         paint();
         key(-7, () -> c.M[5] == 20);
         // Two backs return through the menu to the same page of play.
         key(-7, () -> page().startsWith("我們並肩"));
      }
   }

   public static final class TheViewerSaysWhenThereIsNoEvent extends GameViewTest {
      @Test
      public void run() throws Exception {
         key(-6, () -> c.M[5] == 20 && c.M[8] == 1);
         key(-5, () -> c.M[5] == 21);
         assertEquals(0, c.eventCount);
         paint();
      }
   }

   public static final class AMissingBackgroundEndsOnTheErrorScreenAndFiveExits extends GameViewTest {
      @Test
      public void run() throws Exception {
         // Forces a pack with no local file through state 29. Its missing background leaves the
         // image id 404 as the error, and key 53 then ends the MIDlet.
         c.packName = "e.pck";
         c.M[5] = 29;
         until(() -> c.M[5] == 27);
         assertEquals("404", c.error);
         key(53, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Renai_MIDlet));
      }
   }

   public static final class ASaveContinuesOnTheSamePageAfterARestart extends GameViewTest {
      @Test
      public void run() throws Exception {
         newGameToChoice();
         key(-5, () -> page().startsWith("我們並肩"));
         // Saving from play writes the record. After a restart, the title's second item and a yes
         // resume on the same page with background 100.
         key(-7, () -> c.M[5] == 24 && c.M[8] == 1);
         key(-5, () -> c.M[5] == 6);
         restart();
         tap(230, 335);
         until(() -> c.M[5] == 6 && c.M[8] == 1 && c.ar == 5);
         key(-2, () -> c.M[19] == 1);
         key(-5, () -> c.M[5] == 22 && c.M[8] == 1);
         key(-5, () -> page().startsWith("我們並肩"));
         assertEquals(100, c.M[34]);
      }
   }

   public static final class ContinueWithNoSaveStaysAndNoGoesBack extends GameViewTest {
      @Test
      public void run() throws Exception {
         key(-2, () -> c.M[19] == 1);
         // With no save, continuing stays on the title while frames counted in M[17] pass.
         int frame = c.M[17];
         key(-5, () -> c.M[17] > frame + 2);
         assertEquals(6, c.M[5]);
         key(-1, () -> c.M[19] == 0);
         key(-5, () -> page().startsWith("放學後"));
         // Answering no in state 24 returns to the same page, and yes returns to the title. Then
         // no at the continue question goes back to state 6.
         key(-7, () -> c.M[5] == 24 && c.M[8] == 1);
         key(-2, () -> c.M[19] == 1);
         key(-5, () -> page().startsWith("放學後"));
         key(-7, () -> c.M[5] == 24 && c.M[8] == 1);
         key(-5, () -> c.M[5] == 6 && c.M[8] == 1);
         key(-2, () -> c.M[19] == 1);
         key(-5, () -> c.M[5] == 22 && c.M[8] == 1);
         key(-2, () -> c.M[19] == 1);
         key(-5, () -> c.M[5] == 6);
      }
   }

   public static final class DownloadReturnsTheBytesOrNullWithTheCount extends GameViewTest {
      @Test
      public void run() throws Exception {
         // download returns the body bytes. A refused connection gives null and leaves "0" in
         // downloadInfo.
         byte[] pack = GameView.download(Renai_MIDlet.instance.getAppProperty("Renai-Url") + "s101_2.pck");
         assertArrayEquals("第二章開始了。\n".getBytes("UTF-8"), pack);
         assertNull(GameView.download("http://localhost:1/"));
         assertEquals("0", c.downloadInfo);
      }
   }

   public static final class TheEndOfThePackAsksForTheNetworkAndARefusalIsShown extends GameViewTest {
      @Test
      public void run() throws Exception {
         // Without membership, the end of the pack names the next pack and asks in state 2.
         // Confirming sends the check, whose refusal line becomes the error.
         member = false;
         newGameToChoice();
         key(-5, () -> page().startsWith("我們並肩"));
         key(-5, () -> page().startsWith("這一天"));
         key(-5, () -> c.M[5] == 2);
         assertEquals("s101_2.pck", c.packName);
         key(-5, () -> c.M[5] == 27);
         assertEquals("/?p=s101_2.pck", request);
         assertEquals("不是會員", c.error);
      }
   }

   public static final class AMemberGetsTheNextPackStoredAndPlayed extends GameViewTest {
      @Test
      public void run() throws Exception {
         member = true;
         // A member's download is stored in a record store named after the pack, then played from
         // its first line.
         c.packName = "s101_2.pck";
         c.M[5] = 29;
         until(() -> c.M[5] == 2);
         key(-5, () -> page().equals("第二章開始了。"));
         assertEquals("第二章開始了。\n", new String(Resources.readRecord(-1, "s101_2.pck"), "UTF-8"));
      }
   }

   public static final class PauseStopsAndResumeRestartsTheMusic extends GameViewTest {
      @Test
      public void run() throws Exception {
         // hideNotify leaves the player prefetched, and showNotify starts tune 1 again. The lambda
         // reads c.player once because it may be replaced meanwhile.
         view.hideNotify();
         assertEquals(Player.PREFETCHED, c.player.getState());
         view.showNotify();
         until(() -> {
            Player music = c.player;
            return c.M[16] == 1 && music != null && music.getState() == Player.STARTED;
         });
      }
   }
}
