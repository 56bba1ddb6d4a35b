/*
 * Persists month 9's notes, as chosen by NoteForm, as a single UTF string in record 1 of record
 * store "CalendarA9", and keeps it in a static cache. loadText triggers one open that reads or
 * seeds the record before closing; saveText overwrites record 1, bracketing the write with open
 * and close if the store is not already open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class CalendarStore9 {

  private static RecordStore store = null;
  private static boolean opened = false;
  /**
   * null until a read, seed or save assigns it.
   */
  private static String cache;

  private CalendarStore9() {
  }

  private static void openStore() {
    try {
      store = RecordStore.openRecordStore("CalendarA9", true);
      if (!opened) {
        if (store.getNumRecords() == 0) {
          ByteArrayOutputStream bas = null;
          DataOutputStream ds = null;
          byte[] rec = null;
          bas = new ByteArrayOutputStream();
          ds = new DataOutputStream(bas);
          try {
            try {
              // Stored before the write, so the default reaches cache even if adding the record
              // fails.
              cache = "|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~";
              ds.writeUTF("|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~");
              rec = bas.toByteArray();
              ds.close();
            } catch (IOException e) {
              throw new RecordStoreException();
            }
            // A new store gives its first record ID 1, matching the fixed ID used elsewhere.
            store.addRecord(rec, 0, rec.length);
          } catch (RecordStoreException e) {
            closeStore();
          }
        } else {
          byte[] rec = null;
          ByteArrayInputStream bas;
          DataInputStream ds;
          rec = store.getRecord(1);//should be only one record in the database
          if (rec != null) {
            try {
              bas = new ByteArrayInputStream(rec);
              ds = new DataInputStream(bas);
              cache = ds.readUTF();
              ds.close();
              // Empty stored text is replaced by a default and saved while the store is open, so
              // saveText writes directly.
              if (cache.equals("")) {
		cache = "|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~~~";
                saveText("|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~~~");
              }
            } catch (IOException e) {
	    }
	  }
	}
        // Set after a failed seed too; a throwing getRecord skips it, so the next load retries.
        opened = true;
      }
    } catch (RecordStoreException e) {
      System.out.println(e);
    }
  }

  private static void closeStore() {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (RecordStoreException e) {
         
      }
      store = null;
    }
  }

  static void saveText(String text) {
    try {
      byte[] rec = null;
      try {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bas);
        ds.writeUTF(text);
        rec = bas.toByteArray();
        ds.close();
      } catch (IOException e) {
        throw new RecordStoreException();
      }
      // Store closed, as after loadText: open it, write, close it again; a failed open abandons
      // the save.
      if (store == null) {
        openStore();
        if (store == null) throw new RecordStoreException();
        store.setRecord(1, rec, 0, rec.length);
        closeStore();
      } else {
        store.setRecord(1, rec, 0, rec.length);
      }
    } catch (RecordStoreException e) {
       
    }
   // Updated even when the save was abandoned.
   cache = text; 
  }

   static String loadText() {
    if (!opened) {
      openStore();
      closeStore();
    }
    return cache;
  }

}
