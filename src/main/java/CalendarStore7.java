/*
 * Keeps one string in record 1 of the record store "CalendarA7" and caches it in static fields.
 * loadText reads it once, seeding a default text when the store is empty or the record holds an
 * empty string, then serves the cache. saveText writes the string with writeUTF, opening and
 * closing the store itself when no handle is open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class CalendarStore7 
{

    private static RecordStore store;
    /**
     * Once set, openStore only reopens the store, and loadText returns the cache without reading
     * the record.
     */
    private static boolean loaded = false;
    private static String text;

    private CalendarStore7() {
    }

    private static void openStore() 
    {
        try 
        {
                store = RecordStore.openRecordStore("CalendarA7", true);
                // When already loaded, the store stays open for saveText to write and close, and
                // the record is not read again.
                if (loaded) return;

                // Empty store: add the default record
                if (store.getNumRecords() == 0) {
                	// The first record added to a new store gets id 1, the id that getRecord and
                	// setRecord use later.
                	String _text = "|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~";
            ByteArrayOutputStream i = new ByteArrayOutputStream();               
            DataOutputStream j = new DataOutputStream(i); 
            byte[] b;
            try {
            try {            
                text = _text;
                j.writeUTF(_text);                
                b = i.toByteArray();
                j.close();
                } catch(IOException e) {                
                throw new RecordStoreException();
            }
            
            // save this object 
            store.addRecord(b, 0, b.length);
            } catch(RecordStoreException e) {
                // writing the default record failed: close the store
                closeStore();
            }
                } else {
                    byte[] b;                    
                    ByteArrayInputStream j;
                    DataInputStream s;
                    
                    // read the stored object
                    
                    if ((b = store.getRecord(1)) != null) {    
                        try {                    
                            j = new ByteArrayInputStream(b);
                            s = new DataInputStream(j);
                            text = s.readUTF();
                            s.close();
                            // An empty stored string is replaced and written back; store is open
                            // here, so saveText writes through it without closing it.
                            if (text.equals("")) {
                                text = "|1~~|2~~|3~~|4~~|5~~|6~~|7~~|8~~|9~~|10~~|11~~|12~~|13~~|14~~|15~~|16~~|17~~|18~~|19~~|20~~|21~~|22~~|23~~|24~~|25~~|26~~|27~~|28~~|29~~|30~~|31~~~~";
                                saveText(text);
                                
                            }
                        } catch(IOException e) { }
                    }
                }
            
            loaded = true;
        } catch(RecordStoreException e) { System.out.println(e); }
    }

    private static void closeStore() 
    {
        if (store != null)
        {
                try {
                    store.closeRecordStore();
                } catch(RecordStoreException e) { }
                store = null;
        }

    }

    /**
     * Encoding or store failures are swallowed; writeUTF fails for text over 65535 encoded bytes.
     */
    static void saveText(String s) {
        byte[] b;   
        
        ByteArrayOutputStream i;
        DataOutputStream j;
        try {
            try {
                i = new ByteArrayOutputStream();               
                j = new DataOutputStream(i); 
                j.writeUTF(s);
                b = i.toByteArray();   
                j.close();
            } catch(IOException e) {
                throw new RecordStoreException();
            } 
        
            // If not yet loaded, openStore seeds or reads the record first; this write then
            // replaces it, and the store is closed again.
            if (store == null) {   
                openStore();
                if (store == null) throw new RecordStoreException();
                store.setRecord(1, b, 0, b.length);
                closeStore();        
            } else {
                store.setRecord(1, b, 0, b.length);
            }
        } catch(RecordStoreException e) { }
      // Set even when the write failed, so the cache can differ from the stored record.
      text = s;
    }

 

    /**
     * Opening then closing forces one read into the cache; after that, only saveText changes what
     * is returned.
     */
    static String loadText() {
        if (!loaded)
        {
                openStore();
                closeStore();
        }
        return text;
    }
}
