package branora.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * some helps to process RMS data
 */
class RecordData {
	/**
	 * opened record store
	 */
	protected RecordStore record;
	/**
	 * Kept so the store name is known after opening; the constructor sets it before opening the
	 * store.
	 */
	protected String rName;
	
	public RecordData (String _rName) 
	{
		try
		{
			rName = _rName;
			// Creates the store if absent. If opening fails, the error is swallowed, record stays
			// null and the calls below act as on an empty store that keeps nothing.
			record = RecordStore.openRecordStore(rName, true);
		}
		catch (RecordStoreFullException reexpt) {}
		catch (RecordStoreException expt1) { }
	} 
	
	/**
	 * Returns 0 when the store reports an error, so callers read an error as an empty store.
	 */
	public int getNumRecords (){
		int ret = 0;
		try	{ if (record != null) ret = record.getNumRecords(); }
		catch (RecordStoreException expt)  { }
		
		return ret;		
	}
		
	/**
	 * Record ids start at 1. Returns null on an error, so callers must check before indexing.
	 */
	public byte[] getRecord (int id){
		byte[] ret = null;
		
		try	{ if (record != null) ret = record.getRecord(id); } 
		catch (RecordStoreFullException reexpt) {}
		catch (RecordStoreException expt) {}
		
		return ret;		
	}

	public void setRecord (int id, byte[] data, int offset, int l) {
		try {
			if (record != null) record.setRecord(id, data,offset,l);
		}
		catch (RecordStoreFullException reexpt) {}
		catch (RecordStoreException expt) {}
	}	

	/**
	 * Returns the new record id, or 0 if the add failed. A valid id is never 0.
	 */
	public int addRecord  (byte[] data, int offset, int l) 
	{
		int ret = 0;
		
		try 
		{
			if (record != null) ret = record.addRecord(data, offset, l);
		}
		catch (RecordStoreFullException reexpt) {}
		catch (RecordStoreException expt) {}
		
		return ret;
	}
	
	/**
	 * reads a big-endian int
	 */
	public int getInt(byte[] data, int offset) 
	{
		// Masking with 0xff stops sign extension of negative bytes. For example, bytes 00 00 01 2C
		// read as 300.
		return (((0xff & data[offset]) << 24) | 
				((0xff & data[offset+1]) << 16) | 
				((0xff & data[offset+2]) << 8) | 
				((0xff & data[offset+3])));
	}
	

	/**
	 * writes a big-endian int
	 */
	public void setInt(int v, byte[] data, int offset)
	{
		// The top byte is shifted right with sign. The byte cast keeps only the low 8 bits, so the
		// result is still correct.
		data[offset + 0] = (byte)(( v & 0xff000000) >> 24);
		data[offset + 1] = (byte)(( v & 0x00ff0000) >> 16);
		data[offset + 2] = (byte)(( v & 0x0000ff00) >> 8);
		data[offset + 3] = (byte)(  v & 0x000000ff);
	}
		
	/**
	 * reads l bytes as 2-byte chars
	 */
	public String getString(byte[] data, int offset, int l) 
	{
		// An odd l drops the last byte. For example, l=5 reads two chars.
		char[] list = new char[l/2];
		
		for (int i=0;i<list.length;i++) {
			char a = (char) (0xff & data[offset + i*2]);
			char b = (char) (0xff & data[offset + i*2+1]);
			list[i] = (char)((a<<8)|b);
		}

		return new String ( list );		
	}
	
	/**
	 * writes the string as 2-byte chars, returns the number of bytes written
	 */
	public int setString (String s, byte[] data, int offset)
	{
		int ret = 0;
		
		// A null or empty string writes nothing and returns 0. Otherwise data needs 2*length bytes
		// from offset.
		if ((s == null) || (s.length() < 1) ) return 0;

		for (int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			byte a = (byte)((c & 0xff00)>>8);
			byte b = (byte)(c & 0xff);
			
			data[offset + i*2] = a;
			data[offset + i*2+1] = b;

			ret+=2;
		}
		
		return ret;
	}
}
