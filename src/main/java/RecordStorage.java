/*
 * Saves and loads one byte array per numbered record slot in a named RMS record store, opening and
 * closing the store on every call. Both methods keep the open store in one shared field. They
 * return false or null when the store can't be opened.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{

    public RecordStorage()
    {
    }

    public final boolean saveRecord(String s, int i, byte data[])
    {
        boolean saved = true;
        try
        {
            recordStore = RecordStore.openRecordStore(s, true);
        }
       catch(RecordStoreException e) { recordStore = null; }

        if(recordStore == null)
            return false;
        try
        {
            int j = recordStore.getNumRecords();
            // Missing slots are filled with empty records first: with 2 records and i = 4, records
            // 3 and 4 are added, then record 4 is overwritten.
            if(i > j)
            {
                for(int k = j; k < i; k++)
                    recordStore.addRecord(null, 0, 0);

            }
           // Record ids are matched from 1 upward against i, so an i below 1 writes nothing and
           // still returns true.
           for(j = 1; j <= recordStore.getNumRecords(); j++)
                if(j == i)
                    recordStore.setRecord(j, data, 0, data.length);

        }

        catch(RecordStoreException e)
        {
            saved = false;
       }

            try
            {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        // Returns false when a write failed with a caught exception.
        return saved;
    }

    public final byte[] loadRecord(String s, int i)
    {
        boolean found = false;
        try
        {
            // Passing false means a missing store is not created, and the method then returns
            // null.
            recordStore = RecordStore.openRecordStore(s, false);
        }
       catch(RecordStoreException e) { recordStore = null; }

        if(recordStore == null)
            return null;
        byte data[] = null;
        try
        {
           for(int j = 1; j <= recordStore.getNumRecords(); j++)
                if(j == i)
                {
                    data = recordStore.getRecord(j);
                    found = true;
                }
        }

       catch(RecordStoreException e) { }

            try
            {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        // null covers a missing store, an index with no record and a failed read.
        if(found)
            return data;
        else
            return null;

    }

    private RecordStore recordStore;
}
