/*
 * Checks that RecordData stores ints big-endian, with -2 as FF FF FF FE, and strings as two bytes
 * per char, so four chars take 8 bytes; null writes nothing.
 */
package branora.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordDataTest {
	@Test
	public void packsBigEndianIntAndTwoByteChars() {
		Phone.boot();
		RecordData rd = new RecordData("ShOptns");
		byte[] data = new byte[12];
		rd.setInt(-2, data, 0);
		assertArrayEquals(new byte[] {-1, -1, -1, -2}, new byte[] {data[0], data[1], data[2], data[3]});
		assertEquals(-2, rd.getInt(data, 0));
		assertEquals(8, rd.setString("A\u00e9\u0416!", data, 4));
		assertEquals("A\u00e9\u0416!", rd.getString(data, 4, 8));
		assertEquals(0, rd.setString(null, data, 4));
	}
}
