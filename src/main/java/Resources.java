import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

final class Resources {
   // Record 1 of store name, len bytes (len < 0: the whole record); null when there is none.
   static byte[] readRecord(int len, String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         byte[] data = new byte[len < 0 ? store.getRecordSize(1) : len];
         store.getRecord(1, data, 0);
         store.closeRecordStore();
         return data;
      } catch (Exception ex) {
         return null;
      }
   }

   // Loads pack c.packName into c.packData: from the record store of that name when stored, else
   // from the jar.
   final void a(boolean stored) {
      c.packData = null;
      if (stored) {
         c.packData = readRecord(-1, c.packName);
         return;
      }

      InputStream in = this.getClass().getResourceAsStream("/" + c.packName);
      if (in != null) {
         try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for(int read; (read = in.read(buffer)) >= 0; out.write(buffer, 0, read)) {
            }

            in.close();
            c.packData = out.toByteArray();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }
}
