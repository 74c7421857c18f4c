/*
 * Checks the 16.16 fixed-point helpers: getInt floors, so 3.5 gives 3 and -3.5 gives -4, and Div
 * truncates 52/40 = 1.3 to 0x14CCC.
 */
package branora.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class PNFixedTest {
	@Test
	public void sixteenDotSixteenArithmetic() {
		assertEquals(3, PNFixed.getInt(0x38000));
		assertEquals(-4, PNFixed.getInt(-0x38000));
		// The raw product of two 300.0 values needs more than 32 bits before it is shifted back.
		assertEquals(PNFixed.getFixed(90000), PNFixed.Mul(PNFixed.getFixed(300), PNFixed.getFixed(300)));
		assertEquals(0x14CCC, PNFixed.Div(PNFixed.getFixed(52), PNFixed.getFixed(40)));
	}
}
