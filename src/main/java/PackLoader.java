// The loader thread: after each yes to the network question it runs the member check and downloads
// the pack that was missing.
final class PackLoader extends Thread {
   PackLoader(GameView view) {
   }

   public final void run() {
      while(true) {
         try {
            // Polls every 100 ms. A download is asked for by 26 in M[6], which is cleared at once
            // so one request runs one pass.
            Thread.sleep(100L);
            if (c.M[6] != 26) {
               continue;
            }

            c.M[6] = 0;
            c.memberStage = 1;
            String url = Renai_MIDlet.instance.getAppProperty("Renai-Url");
            // The member check sends the pack name as query p. If the reply's first line is not
            // "1", its second line becomes the error and state 27 is set.
            byte[] data = GameView.download(url + "?p=" + c.packName);
            if (data != null) {
               c.memberReply = d.lines(data);
               c.memberStage = 2;
               if (!c.memberReply[0].equals("1")) {
                  c.error = c.memberReply[1];
                  c.M[5] = 27;
                  continue;
               }

               // The pack itself comes from the base URL followed by the pack name.
               data = GameView.download(url + c.packName);
            }

            // A null from either download shows downloadInfo as the error. Otherwise the pack is
            // stored under its own name and state 29 follows.
            if (data == null) {
               c.error = c.downloadInfo;
               c.M[5] = 27;
            } else {
               d.writeRecord(data, data.length, c.packName);
               c.M[5] = 29;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }
}
