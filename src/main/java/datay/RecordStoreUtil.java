package datay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Wraps one shared static RecordStore. Every method works on whatever openStore last opened, and
 * errors are printed rather than thrown.
 */
public final class RecordStoreUtil {
	
	public static RecordStore store;
	
    /**
     * Open a RecordStore. <BR>
     * The recordStoreName can't be <B>null<B/>.
     */
	public static final void openStore(String recordStoreName, boolean createIfNecessary) {
		// On failure store keeps its previous value, which may be null.
		try {
			store = RecordStore.openRecordStore(recordStoreName, createIfNecessary); 
		} catch (Exception e) {
			System.out.println("open " + recordStoreName + " record store error: " + e.getMessage());
		}
	}
	
	/** Returns whether the opened record store contains any records or not. */
    public static final boolean isEmpty()
    {
        boolean result = true;
        // Any exception, including a null store, reports empty.
        try{
	        if (store.getNumRecords() < 1)
	            result = true;
	        else
	            result = false;
        }catch (Exception e) { }
        return result;
    }

    /** Closes the RecordStore. */
    public static final void closeStore()
    {
        // store is cleared only when closing succeeds.
        try{
        	store.closeRecordStore();
        	store = null;
        } catch (Exception ex) {
        	System.out.println("close record store error: " + ex.getMessage());
        }
    }
    
    /** Write a record in a specific position in the RecordStore. */
    public static final void writeRecord(int id, byte[] data)
    {
        try
        {
        	// Ids past the record count are appended and the store assigns the new id, so callers
        	// should write ids in order from 1 for it to match id.
        	if (id > store.getNumRecords())
        		store.addRecord(data, 0, data.length);
        	else
        		store.setRecord(id, data, 0, data.length);
        }
        catch(Exception e) {
        	System.out.println("add " + id + " record error: " + e.getMessage());
        }
    }

    /** Write a list of int values in a specific position in the RecordStore. */
    public static final void writeInts(int id, int[] data)
    {
    	// Each int becomes 4 big-endian bytes, so 3 ints give a 12-byte record.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream outDis = new DataOutputStream(out);
        for(int i = 0, l = data.length; i < l; ++i) {
        	try {
            	outDis.writeInt(data[i]);
            }
            catch(Exception ex) {
            	System.out.println("write data[" + i + "] int error: " + ex.getMessage());
            }
        }
        
        byte[] dataOut = out.toByteArray();
        writeRecord(id, dataOut);
    }
    
    /** Read a list of int values in a specific position in the RecordStore. */
    public static final void readInts(int id, int[] data)
    {
        byte[] tmp;
        // A missing record leaves data untouched. A short record leaves the unread elements as
        // they were, since each failed readInt is caught on its own.
        if ((tmp = readRecord(id)) != null) {
	        ByteArrayInputStream in = new ByteArrayInputStream(tmp);
	        DataInputStream inDis = new DataInputStream(in);
	        for(int i = 0, l = data.length; i < l; ++i) {
	        	try {
	            	data[i] = inDis.readInt();
	            }
	            catch(Exception ex) {
	            	System.out.println("read data[" + i + "] int error: " + ex.getMessage());
	            }
	        }
        }
    }
    
    /** Read a record from RecordStore. */
    public static final byte[] readRecord(int position)
    {
    	// Null on any failure, such as an unknown id or a closed store.
    	byte[] data = null;
        try
        {
            data = store.getRecord(position);
        }
        catch(Exception e) {
        	System.out.println("get record byte[] error: " + e.getMessage());
        }
        return data;
    }
}
